/*
 * Holds one attribute as a type byte plus payload bytes, and packs them into a length-prefixed
 * packet through getData.
 */
package com.jieli.jl_bt_rcsp.data.model;

import com.jieli.jl_bt_rcsp.util.CHexConverter;

/**
 * 属性包
 */
public class AttrBean {
    /**
     * 状态属性类型
     */
    private byte type;

    private byte[] attrData;

    /**
     * 获取属性类型，如，电量、设备信息等
     *
     * @return byte
     */
    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setAttrData(byte[] attrData) {
        this.attrData = attrData;
    }

    public byte[] getAttrData() {
        return attrData;
    }

    /**
     * Output layout is [length, type, payload...], where the length counts the type byte and
     * payload but not itself; a 3-byte payload gives a 5-byte array with data[0] = 4.
     */
    public byte[] getData() {
        byte[] data = new byte[attrData.length + 2];
        data[0] = (byte) (data.length - 1);
        data[1] = type;
        System.arraycopy(attrData, 0, data, 2, attrData.length);
        return data;
    }

    @Override
    public String toString() {
        return "AttrBean{" +
                "type=" + type +
                ", attrData=" + (attrData == null ? "" : CHexConverter.byte2HexStr(attrData, attrData.length)) +
                '}';
    }
}
