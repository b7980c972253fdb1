/*
 * Told by Update's dialog which button was pressed: update or postpone.
 */
package com.lordevan.app.update;

public interface UpdateDialogClickCallback {
    /**
     * 确定
     */
    void confirm();

    /**
     * 取消
     */
    void cancel();
}
