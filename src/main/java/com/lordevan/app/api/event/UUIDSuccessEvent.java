/*
 * An event taking only a type, with one type code.
 */
package com.lordevan.app.api.event;

public class UUIDSuccessEvent extends Event {

    public UUIDSuccessEvent(int type) {
        super(type);
    }

    public static final int UUID_SUCCESS = 0x3E7;

}
