/*
 * GetBytes and the To methods are inverses with the lowest byte first; ToString prints those bytes
 * in that order.
 */
package com.jalbetix.ota.util;

/**
 * Little-endian conversions between numbers and bytes, the byte order of every OTA field.
 */
public class BitConverter {

    /**
     * Each cast keeps the low 8 bits of a shift, so negative values survive the round trip.
     */
    public static byte[] GetBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] GetBytes(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /**
     * Masking with 0xFF stops sign extension; {0x34, 0x12} gives 0x1234.
     */
    public static short ToInt16(byte[] b, int off) {
        return (short) ((b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8);
    }

    public static int ToInt32(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    /**
     * Hex bytes joined by '-', e.g. "0A-FF".
     */
    public static String ToString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) sb.append('-');
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Bytes print in memory order, so 0x0A0B0C0D gives "0D-0C-0B-0A".
     */
    public static String ToString(int value) {
        return ToString(GetBytes(value));
    }
}
