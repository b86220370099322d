package com.valnelor.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class PhoneNumberTest {

    @Test
    public void chinaTakesElevenDigitsAndOtherCountriesAnyDigitsButNothingElse() {
        assertTrue(StringUtils.isPhoneNumberGlobal(86, "13812345678"));
        assertTrue(StringUtils.isPhoneNumberGlobal(49, "15123456789"));
        assertTrue(StringUtils.isPhoneNumberGlobal(1, "2025550123"));
        for (int country : new int[]{86, 49}) {
            assertFalse(StringUtils.isPhoneNumberGlobal(country, ""));
            assertFalse(StringUtils.isPhoneNumberGlobal(country, "151234ab789"));
            assertFalse(StringUtils.isPhoneNumberGlobal(country, "+4915123456789"));
            assertFalse(StringUtils.isPhoneNumberGlobal(country, "151 2345 6789"));
        }
        assertFalse(StringUtils.isPhoneNumberGlobal(86, "1381234567"));
    }
}
