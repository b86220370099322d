/*
 * Static byte-array helpers: hex text, converting between byte[] and List<Byte>, joining and
 * splitting arrays, reading whole streams or files, and padding with 0xFF.
 */
package com.jalbetix.ota.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {

    /**
     * Equal when both are null, or when both hold the same bytes in the same order.
     */
    public static boolean isSame(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /**
     * Space-separated hex bytes; a max of 0 or less shows them all.
     */
    public static String toHexString(byte[] data, int max) {
        if (data == null) return "";
        // A max above the length shows every byte; trim drops the space after the last one.
        int count = max > 0 ? Math.min(max, data.length) : data.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(String.format("%02X ", data[i] & 0xFF));
        }
        return sb.toString().trim();
    }

    public static String toHex(int value) {
        return "0x" + Integer.toHexString(value);
    }

    public static void append(List<Byte> list, byte[] data) {
        list.addAll(toList(data));
    }

    public static byte[] toArray(List<Byte> list) {
        byte[] out = new byte[list.size()];
        // Unboxing throws NullPointerException if the list holds a null.
        for (int i = 0; i < out.length; i++) out[i] = list.get(i);
        return out;
    }

    public static List<Byte> toList(byte[] data) {
        List<Byte> list = new ArrayList<>(data.length);
        for (byte b : data) list.add(b);
        return list;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        // copyOf zero-fills a up to the joint length, then b fills the tail.
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /**
     * Splits data into blocks of blockSize; with padLast the last block is filled up with 0xFF.
     */
    public static List<byte[]> formBatch(byte[] data, int blockSize, boolean padLast) {
        List<byte[]> batch = new ArrayList<>();
        // 10 bytes with blockSize 4 give blocks of 4, 4 and 2, and with padLast the last is padded
        // to 4 with two 0xFF; empty data gives an empty list, and blockSize must be above zero.
        for (int pos = 0; pos < data.length; pos += blockSize) {
            byte[] block = Arrays.copyOfRange(data, pos, Math.min(data.length, pos + blockSize));
            if (padLast && block.length < blockSize) {
                int len = block.length;
                block = Arrays.copyOf(block, blockSize);
                Arrays.fill(block, len, blockSize, (byte) 0xFF);
            }
            batch.add(block);
        }
        return batch;
    }

    public static byte[] ReadAllBytes(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    public static byte[] ReadAllBytes(String path) throws Exception {
        // try-with-resources closes the file even when reading throws.
        try (InputStream in = new FileInputStream(path)) {
            return ReadAllBytes(in);
        }
    }

    /**
     * Pads data with 0xFF up to a multiple of n bytes.
     */
    public static byte[] fourBytesAlignment(byte[] data, int n) {
        // 10 bytes with n 4 leave remain 2, giving 12 bytes that end in two 0xFF; input that is
        // already aligned is returned itself, not a copy.
        int remain = data.length % n;
        if (remain == 0) return data;
        byte[] out = Arrays.copyOf(data, data.length + n - remain);
        Arrays.fill(out, data.length, out.length, (byte) 0xFF);
        return out;
    }
}
