/*
 * Holds the battery levels, the equalizer and voice labels, the demo flag and the two call-display
 * toggles. ControlPanelViewModel changes one shared instance and reposts it, so observers get the
 * same object each time, not a copy.
 */
package com.valnelor.earphonesetup.ui.device;

/**
 * What the control panel and the home page show about the current earphone.
 */
public class ControlPanelViewData {
    /**
     * Levels as taken from Devicebind or setBattery; no range is enforced here, so any int is
     * stored as it is.
     */
    private int leftBattery;
    private int rightBattery;
    private int boxBattery;
    private String eqString;
    private String voiceString;
    private boolean virtual;
    /**
     * Flipped by the view model's change methods without reposting, so the panel shows the change
     * only on the next refresh.
     */
    private boolean leftCallShow;
    private boolean rightCallShow;

    public int getLeftBattery() {
        return leftBattery;
    }

    public void setLeftBattery(int leftBattery) {
        this.leftBattery = leftBattery;
    }

    public int getRightBattery() {
        return rightBattery;
    }

    public void setRightBattery(int rightBattery) {
        this.rightBattery = rightBattery;
    }

    public int getBoxBattery() {
        return boxBattery;
    }

    public void setBoxBattery(int boxBattery) {
        this.boxBattery = boxBattery;
    }

    public String getEqString() {
        return eqString;
    }

    public void setEqString(String eqString) {
        this.eqString = eqString;
    }

    public String getVoiceString() {
        return voiceString;
    }

    public void setVoiceString(String voiceString) {
        this.voiceString = voiceString;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public boolean isLeftCallShow() {
        return leftCallShow;
    }

    public void setLeftCallShow(boolean leftCallShow) {
        this.leftCallShow = leftCallShow;
    }

    public boolean isRightCallShow() {
        return rightCallShow;
    }

    public void setRightCallShow(boolean rightCallShow) {
        this.rightCallShow = rightCallShow;
    }
}
