package com.valnelor.earphonesetup.model;

/**
 * A notification the earphone sent: the characteristic's new value.
 */
public class BleNotifyBean {
    private final byte[] value;

    public BleNotifyBean(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }
}
