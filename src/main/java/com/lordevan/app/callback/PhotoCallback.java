package com.lordevan.app.callback;

/**
 * Any type value other than 1 or 2 is undefined here.
 */
public interface PhotoCallback {
    /**
     * @param type 1 拍照, 2 相册
     */
    void selectPhoto(int type);
}
