/*
 * Parses Devicebind from raw advert bytes and checks the field taken from each position, plus the
 * defaults left when the advert is too short.
 */
package com.valnelor.earphonesetup.model;

import static org.junit.Assert.*;

import org.junit.Test;

public class DevicebindTest {

    @Test
    public void anAdvertGivesTheModelAddressesAndBatteries() {
        // Bytes 0 and 1 form the vendor id high byte first: 0x4D * 256 + 0xC2 = 19712 + 194 =
        // 19906. Bytes 5 to 10 and 11 to 16 are the two addresses, and bytes 18, 19 and 20 the
        // left, right and case batteries.
        byte[] advert = {0x4D, (byte) 0xC2, 2, 1, 0x40, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66,
                (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, (byte) 0xFF, 7,
                (byte) (0x80 | 85), 60, 5};
        Devicebind earphone = new Devicebind(advert);
        assertEquals(19906, earphone.getVendorIdInt());
        assertEquals(Devicebind.VendorID.T5, earphone.getVendorID());
        assertTrue(earphone.isQCCDevice());
        assertEquals("11:22:33:44:55:66", earphone.getMac());
        assertEquals("AA:BB:CC:DD:EE:FF", earphone.getOtherMac());
        assertEquals(85, earphone.getLeftBattery());
        assertEquals(0x80 | 85, earphone.getLeftBatterySrc());
        assertTrue(earphone.isLeftCharging());
        assertEquals(60, earphone.getRightBattery());
        assertFalse(earphone.isRightCharging());
        assertEquals(5, earphone.getBoxBattery());
    }

    @Test
    public void aShortAdvertKeepsWhatItHasAndLeavesTheRest() {
        Devicebind earphone = new Devicebind(new byte[]{0x4D, 0x22, 1});
        // 0x4D22 gives 19712 + 34 = 19746.
        assertEquals(19746, earphone.getVendorIdInt());
        assertTrue(earphone.isJLDevice());
        assertNull(earphone.getMac());
        assertEquals(0, earphone.getLeftBatterySrc());
        assertEquals("0.0.0", earphone.getVarsionInfo());
        assertEquals(Devicebind.VendorID.OTHER, new Devicebind(new byte[]{1}).getVendorID());
    }
}
