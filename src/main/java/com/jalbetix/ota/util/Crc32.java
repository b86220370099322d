package com.jalbetix.ota.util;

/**
 * CRC-32/MPEG-2 (poly 0x04C11DB7, init 0xFFFFFFFF, not reflected, xorout 0).
 */
public class Crc32 {

    public static int crc32_mpeg2(byte[] data) {
        int crc = 0xFFFFFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 24;
            for (int i = 0; i < 8; i++) {
                crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
            }
        }
        return crc;
    }

    /**
     * The low 16 bits of crc32_mpeg2, the CRC of format version 5 images.
     */
    public static short crc32_LSB16(byte[] data) {
        return (short) crc32_mpeg2(data);
    }
}
