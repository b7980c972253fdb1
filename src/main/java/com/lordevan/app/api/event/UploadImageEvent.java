/*
 * An event carrying a type and data, with one upload code.
 */
package com.lordevan.app.api.event;

public class UploadImageEvent extends Event {
    public static final int UPLOAD_IMAGE = 0x3C8;

    public UploadImageEvent(int type, Object data) {
        super(type, data);
    }
}
