/*
 * Carries the MTU value reported in reply to an MTU setting; it is fixed at construction.
 */
package com.jieli.jl_bt_rcsp.data.model.response;

import com.jieli.jl_bt_rcsp.data.model.base.CommonResponse;

/**
 * 设置MTU回应
 */
public class SettingsMtuResponse extends CommonResponse {
    private int realMtu;

    public SettingsMtuResponse(int realMtu) {
        this.realMtu = realMtu;
    }

    public int getRealMtu() {
        return realMtu;
    }
}
