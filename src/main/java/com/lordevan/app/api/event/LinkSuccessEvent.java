/*
 * An event built either from a type alone or with data, offering two distinct type codes.
 */
package com.lordevan.app.api.event;

public class LinkSuccessEvent extends Event {

    public LinkSuccessEvent(int type) {

        super(type);

    }

    public LinkSuccessEvent(int type, Object data) {
        super(type, data);
    }

    public static final int LINK_SUCCESS = 0x37;

    //同步数据
    public static final int SYNCHRONIZATION_DATA = 0x38;

}
