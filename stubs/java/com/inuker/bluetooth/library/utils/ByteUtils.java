// Stand-in for the inuker Bluetooth library (not served): hex text to and from bytes.
package com.inuker.bluetooth.library.utils;

public class ByteUtils {

    /**
     * Upper-case hex of every byte, without separators; "" for null.
     */
    public static String byteToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }

    /**
     * The inverse of byteToString: two hex digits per byte, either case. A trailing odd digit is
     * ignored.
     */
    public static byte[] stringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
