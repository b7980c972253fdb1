/*
 * An event with a type and data, offering two distinct result codes.
 */
package com.lordevan.app.api.event;

public class BleEvent extends Event {
    public BleEvent(int type, Object data) {
        super(type, data);
    }

    public static final int BLE_SUCCESS = 0x42;

    public static final int BLE_FAILED = 0x4d;

}
