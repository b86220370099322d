package com.jalbetix.ota.enum_struct;

import java.nio.charset.StandardCharsets;

/**
 * The optional data after a code image header: text up to the first zero byte, whose leading
 * digits give the customer version.
 */
public class OptionalInformation {
    public String display_text;

    public OptionalInformation(byte[] optionalData) {
        int end = 0;
        while (end < optionalData.length && optionalData[end] != 0) end++;
        display_text = new String(optionalData, 0, end, StandardCharsets.UTF_8).trim();
    }

    public int getCustomerVersion() {
        int version = 0;
        for (int i = 0; i < display_text.length() && i < 9 && Character.isDigit(display_text.charAt(i)); i++) {
            version = version * 10 + (display_text.charAt(i) - '0');
        }
        return version;
    }
}
