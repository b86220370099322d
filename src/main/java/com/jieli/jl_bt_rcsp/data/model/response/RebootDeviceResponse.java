/*
 * Adds an integer result, fixed at construction, to the common response fields; toString reports
 * the raw data length (0 when there is none), the opcode and the result.
 */
package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

/**
 * 重启回应
 */
public class RebootDeviceResponse extends CommonResponse {
    private int result;

    public RebootDeviceResponse(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "RebootDeviceResponse{" +
                "rawData size =" + (getRawData() == null ? 0 : getRawData().length) +
                "\nxmOpCode=" + getXmOpCode() +
                "\nresult=" + result +
                '}';
    }
}
