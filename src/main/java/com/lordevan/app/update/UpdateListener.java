/*
 * Receives a download's outcome from UpdateAPK: percent progress, saved file or failure.
 */
package com.lordevan.app.update;

import java.io.File;

public interface UpdateListener {
    void success(File file);

    void progress(long total, long progress);

    void failed();
}
