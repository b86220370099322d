package com.valnelor.earphonesetup.model;

/**
 * One EventBus event: a code and, depending on the code, a text (usually a MAC address), a number
 * and an object.
 */
public class EventBusMessage {
    private final int code;
    private String message;
    private long value;
    private Object obj;

    public EventBusMessage(int code) {
        this.code = code;
    }

    public EventBusMessage(int code, Object obj) {
        this.code = code;
        this.obj = obj;
    }

    public EventBusMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public EventBusMessage(int code, String message, long value, Object obj) {
        this.code = code;
        this.message = message;
        this.value = value;
        this.obj = obj;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public long getValue() {
        return value;
    }

    public Object getObj() {
        return obj;
    }
}
