package com.valnelor.earphonesetup.model;

import android.text.TextUtils;

import org.litepal.crud.LitePalSupport;

/**
 * Name and pictures of an earphone seen nearby, kept by its classic MAC so that the notification
 * can show them when that earphone connects.
 */
public class QCYEarphoneBean extends LitePalSupport {
    private String mac;
    private String name;
    private String leftImg;
    private String rightImg;

    public QCYEarphoneBean() {
    }

    public QCYEarphoneBean(String mac, String name, String leftImg, String rightImg) {
        this.mac = mac;
        this.name = name;
        this.leftImg = leftImg;
        this.rightImg = rightImg;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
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

    /**
     * True until the catalogue gave this earphone its name and pictures.
     */
    public boolean isNoInfo() {
        return TextUtils.isEmpty(name) || TextUtils.isEmpty(leftImg) || TextUtils.isEmpty(rightImg);
    }

    /**
     * One row per classic MAC: replaces the row of the same MAC.
     */
    public void saveToDB() {
        if (mac != null) {
            saveOrUpdate("mac = ?", mac);
        }
    }
}
