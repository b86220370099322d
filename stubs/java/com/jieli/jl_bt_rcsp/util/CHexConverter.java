// Stand-in for the JieLi RCSP SDK (not served): hex text of the first len bytes.
package com.jieli.jl_bt_rcsp.util;

public class CHexConverter {

    public static String byte2HexStr(byte[] data, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len && i < data.length; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
