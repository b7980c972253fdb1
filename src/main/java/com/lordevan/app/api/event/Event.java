/*
 * Event value with an int type and an optional payload, set only through the constructors; data
 * stays null with the one-argument constructor.
 */
package com.lordevan.app.api.event;

/**
 * EventBus 事件基类: type 区分事件, data 为附带数据
 */
public class Event {

    private int type;
    private Object data;

    public Event(int type) {
        this.type = type;
    }

    public Event(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
