package com.valnelor.earphonesetup.ota;

import static org.junit.Assert.*;

import com.valnelor.utils.StringUtils;

import org.junit.Test;

/**
 * The firmware screen offers an update when StringUtils.isAppNewVersion(earphone's version,
 * bundled version) holds.
 */
public class UpdateOfferTest {

    @Test
    public void onlyANewerBundledVersionIsOffered() {
        assertTrue(StringUtils.isAppNewVersion("1.0.5", "1.0.6"));
        assertTrue(StringUtils.isAppNewVersion("1.0.9", "1.0.10")); // numbers, not text
        assertTrue(StringUtils.isAppNewVersion("1.0.5", "2.1.0"));
        assertFalse(StringUtils.isAppNewVersion("1.0.6", "1.0.6"));
        assertFalse(StringUtils.isAppNewVersion("1.0.10", "1.0.6"));
        assertFalse(StringUtils.isAppNewVersion("1.0.6.1", "1.0.6")); // the earphone's is newer
        assertTrue(StringUtils.isAppNewVersion("1.0", "1.0.1"));
        assertFalse(StringUtils.isAppNewVersion("1.0.5", "0.0.0")); // no bundled file for the model
        assertFalse(StringUtils.isAppNewVersion(null, "1.0.6"));
    }
}
