/*
 * Pairs a display name with an integer command code in two public fields.
 */
package com.valnelor.earphonesetup.model;

import java.io.Serializable;

public class CMDBean implements Serializable {
    public String name;
    public int cmd;

    public CMDBean(String name, int cmd) {
        this.name = name;
        this.cmd = cmd;
    }
}
