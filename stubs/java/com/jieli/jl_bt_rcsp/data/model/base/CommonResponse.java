// Stand-in for the JieLi RCSP SDK (not served): the base of a device response, with only the
// members the project's com.jieli models use.
package com.jieli.jl_bt_rcsp.data.model.base;

public class CommonResponse {
    private byte[] rawData;
    private int xmOpCode;

    public byte[] getRawData() {
        return rawData;
    }

    public int getXmOpCode() {
        return xmOpCode;
    }
}
