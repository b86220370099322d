package com.valnelor.earphonesetup.model;

import android.util.Log;

import org.litepal.crud.LitePalSupport;

import java.io.Serializable;
import java.util.Locale;

/**
 * One earphone (a pair of earbuds and its case): the addresses, the catalogue model it belongs to,
 * the last battery state and what the BLE link told about it. Saved earphones are kept in the
 * database, one row per BLE MAC.
 *
 * The BLE advertisement (manufacturer data of company 0x522C, without the company id) that
 * {@link #Devicebind(byte[])} parses, 21 bytes:
 * <pre>
 * [0..1]   vendor id, big-endian (the catalogue's "vendorID")
 * [2]      chip: 0 own (T5 update), 1 JieLi, 2 QCC, 3 Airoha (RD), 4 Realtek
 * [3]      bit 0: the case is open
 * [4]      0x40 paired, 0x04 lost protection on, 0x20 or 0x02 new version
 * [5..10]  classic MAC of the left earbud
 * [11..16] classic MAC of the right earbud
 * [17]     window counter, changed by the earphone each time it asks for the popup again
 * [18..20] battery of the left earbud, the right earbud and the case: bit 7 charging, bits 0-6 percent
 * </pre>
 */
public class Devicebind extends LitePalSupport implements Serializable {

    public static final int CHIP_OWN = 0, CHIP_JL = 1, CHIP_QCC = 2, CHIP_RD = 3, CHIP_RTK = 4;

    /**
     * The product lines whose popup animations differ, by vendor id.
     */
    public enum VendorID {
        T1S(0x4C01), T4(0x4C04), T5S(0x4D15), T5(0x4DC2), OTHER(-1);

        private final int id;

        VendorID(int id) {
            this.id = id;
        }
    }

    private String bleMac;
    private String classMac;
    private String otherMac;
    private String name;
    private String icon;
    private String leftImg;
    private String rightImg;
    private String animationName;
    private String controlPanPath;
    private String varsionInfo;
    /**
     * Comma-separated characteristic UUIDs the earphone showed when its services were discovered.
     */
    private String supportUUIDs;
    private int compantID;
    private int vendorID;
    private int chipType;
    /**
     * Raw battery values: bit 7 charging, bits 0-6 percent.
     */
    private int leftBattery;
    private int rightBattery;
    private int boxBattery;
    private boolean leftCharging;
    private boolean rightCharging;
    private boolean boxCharging;
    /**
     * 0 offline, 1 seen or connected over classic Bluetooth, 2 connected over BLE.
     */
    private int online;
    /**
     * Bit 0 the left, bit 1 the right earbud is connected; 3 both.
     */
    private int earphoneConnectStatus;

    public Devicebind() {
    }

    /**
     * Parses an advertisement in the layout of the class comment; shorter data leaves the
     * missing fields at their defaults.
     */
    public Devicebind(byte[] advert) {
        if (advert == null) return;
        if (advert.length >= 2) vendorID = ((advert[0] & 0xFF) << 8) | (advert[1] & 0xFF);
        if (advert.length >= 3) chipType = advert[2] & 0xFF;
        if (advert.length >= 17) {
            classMac = macAt(advert, 5);
            otherMac = macAt(advert, 11);
        }
        if (advert.length >= 21) {
            leftBattery = advert[18] & 0xFF;
            rightBattery = advert[19] & 0xFF;
            boxBattery = advert[20] & 0xFF;
            leftCharging = (leftBattery & 0x80) != 0;
            rightCharging = (rightBattery & 0x80) != 0;
            boxCharging = (boxBattery & 0x80) != 0;
        }
    }

    private static String macAt(byte[] data, int offset) {
        return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", data[offset], data[offset + 1],
                data[offset + 2], data[offset + 3], data[offset + 4], data[offset + 5]);
    }

    /**
     * Saves this earphone, replacing the row of the same BLE MAC when replace is set.
     */
    public void saveToDB(boolean replace) {
        if (replace && bleMac != null) {
            saveOrUpdate("bleMac = ?", bleMac);
        } else {
            save();
        }
    }

    public void logBattery() {
        Log.e("Devicebind", String.format(Locale.US, "%s L=%d%s R=%d%s box=%d%s", bleMac,
                getLeftBattery(), leftCharging ? "+" : "", getRightBattery(), rightCharging ? "+" : "",
                getBoxBattery(), boxCharging ? "+" : ""));
    }

    public boolean checkSuport(String uuid) {
        return supportUUIDs != null && uuid != null && supportUUIDs.toLowerCase(Locale.US).contains(uuid.toLowerCase(Locale.US));
    }

    public void setSupportUUIDs(String supportUUIDs) {
        this.supportUUIDs = supportUUIDs;
    }

    public boolean isJLDevice() {
        return chipType == CHIP_JL;
    }

    public boolean isQCCDevice() {
        return chipType == CHIP_QCC;
    }

    public boolean isRDDevice() {
        return chipType == CHIP_RD;
    }

    public boolean isRTKDevice() {
        return chipType == CHIP_RTK;
    }

    public VendorID getVendorID() {
        for (VendorID id : VendorID.values()) {
            if (id.id == vendorID) return id;
        }
        return VendorID.OTHER;
    }

    public void setVendorID(int vendorID) {
        this.vendorID = vendorID;
    }

    public int getVendorIdInt() {
        return vendorID;
    }

    public int getLeftBattery() {
        return leftBattery & 0x7F;
    }

    public int getRightBattery() {
        return rightBattery & 0x7F;
    }

    public int getBoxBattery() {
        return boxBattery & 0x7F;
    }

    public int getLeftBatterySrc() {
        return leftBattery;
    }

    public int getRightBatterySrc() {
        return rightBattery;
    }

    public int getBoxBatterySrc() {
        return boxBattery;
    }

    public void setLeftBattery(int leftBattery) {
        this.leftBattery = leftBattery;
    }

    public void setRightBattery(int rightBattery) {
        this.rightBattery = rightBattery;
    }

    public void setBoxBattery(int boxBattery) {
        this.boxBattery = boxBattery;
    }

    public boolean isLeftCharging() {
        return leftCharging;
    }

    public void setLeftCharging(boolean leftCharging) {
        this.leftCharging = leftCharging;
    }

    public boolean isRightCharging() {
        return rightCharging;
    }

    public void setRightCharging(boolean rightCharging) {
        this.rightCharging = rightCharging;
    }

    public boolean isBoxCharging() {
        return boxCharging;
    }

    public void setBoxCharging(boolean boxCharging) {
        this.boxCharging = boxCharging;
    }

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String bleMac) {
        this.bleMac = bleMac;
    }

    public String getMac() {
        return classMac;
    }

    public void setMac(String mac) {
        this.classMac = mac;
    }

    public String getOtherMac() {
        return otherMac;
    }

    public void setOtherMac(String otherMac) {
        this.otherMac = otherMac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLeftImg() {
        return leftImg;
    }

    public void setLeftImg(String leftImg) {
        this.leftImg = leftImg;
    }

    public String getRightImg() {
        return rightImg;
    }

    public void setRightImg(String rightImg) {
        this.rightImg = rightImg;
    }

    public String getAnimationName() {
        return animationName;
    }

    public void setAnimationName(String animationName) {
        this.animationName = animationName;
    }

    public String getControlPanPath() {
        return controlPanPath;
    }

    public void setControlPanPath(String controlPanPath) {
        this.controlPanPath = controlPanPath;
    }

    /**
     * The firmware version the earphone reported, "0.0.0" until it did.
     */
    public String getVarsionInfo() {
        return varsionInfo == null ? "0.0.0" : varsionInfo;
    }

    public void setVarsionInfo(String varsionInfo) {
        this.varsionInfo = varsionInfo;
    }

    public int getCompantID() {
        return compantID;
    }

    public void setCompantID(int compantID) {
        this.compantID = compantID;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getEarphoneConnectStatus() {
        return earphoneConnectStatus;
    }

    public void setEarphoneConnectStatus(int earphoneConnectStatus) {
        this.earphoneConnectStatus = earphoneConnectStatus;
    }

    /**
     * Two earphones are the same when they advertise from the same BLE MAC.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Devicebind)) return false;
        String other = ((Devicebind) o).bleMac;
        return bleMac == null ? other == null : bleMac.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        return bleMac == null ? 0 : bleMac.toUpperCase(Locale.US).hashCode();
    }
}
