package com.valnelor.earphonesetup.manager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The earphone's GATT characteristics (16-bit UUIDs on the Bluetooth base UUID) and the JieLi
 * earphones whose BLE link is up.
 * <pre>
 * 0002 battery       read/notify  left, right, case: bit 7 charging, bits 0-6 percent
 * 0003 version       read         left a.b.c, right d.e.f
 * 0004 earbuds       read         bit 0 left, bit 1 right earbud connected
 * 0005 language      read         the language of the voice prompts
 * 0009 time          write        year (2 bytes, big-endian), month, day, hour, minute, second
 * 000A command       write        01 factory reset, 02 clear pairing, 05 open the update link
 * 000B equalizer     read/write   preset index (0xFF custom), then one signed gain a band
 * 000C keys          read/write   pairs of event id and function id
 * 000D keys, second layout
 * 000F reset of the line that uses it
 * 1001 settings      read/write/notify  frames of qcylibrary's DataAnalyse
 * </pre>
 */
public class QCYCmdManager {
    public static final UUID cBattery = uuid16(0x0002);
    public static final UUID cVersion = uuid16(0x0003);
    public static final UUID cEarbuds = uuid16(0x0004);
    public static final UUID cLanguage = uuid16(0x0005);
    public static final UUID cTime = uuid16(0x0009);
    public static final UUID cEqualizer = uuid16(0x000B);
    public static final UUID cBtnSetting = uuid16(0x000C);
    public static final UUID cBtnSettingV2 = uuid16(0x000D);
    public static final UUID cSetting = uuid16(0x1001);
    public static final UUID cNotifyDescriptor = uuid16(0x2902);

    private static final Set<String> jlDevices = new HashSet<>();

    public static UUID uuid16(int id) {
        return UUID.fromString(String.format("%08X-0000-1000-8000-00805f9b34fb", id));
    }

    static void addJLDevice(String bleMac) {
        jlDevices.add(bleMac);
    }

    public static void removeJLDevice(String bleMac) {
        jlDevices.remove(bleMac);
    }

    static void clearJLDevices() {
        jlDevices.clear();
    }
}
