/*
 * Maps a file to a content Uri under the app's fileprovider authority. Any exception, such as a
 * file outside the provider's configured paths, gives null instead.
 */
package com.lordevan.app.util;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public final class UriUtils {

    /**
     * 通过 UpdateFileProvider 取文件的 content uri, 失败返回 null
     */
    public static Uri getUriForFile(File file) {
        try {
            return FileProvider.getUriForFile(Utils.getApp(), "com.lordevan.app.fileprovider", file);
        } catch (Exception e) {
            return null;
        }
    }
}
