package com.valnelor.qcylibrary.utils;

public class ByteUtils {

    /**
     * Upper-case hex, two digits a byte, no separator.
     */
    public static String byte2Hex(byte[] data) {
        if (data == null) return "";
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }
}
