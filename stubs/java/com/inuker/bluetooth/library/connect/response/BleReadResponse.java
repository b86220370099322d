// Stand-in for the inuker Bluetooth library (not served): the answer to a GATT read.
package com.inuker.bluetooth.library.connect.response;

public interface BleReadResponse {

    /**
     * @param code 0 on success
     * @param data the value read
     */
    void onResponse(int code, byte[] data);
}
