/*
 * Holds the state the main-screen layout binds to: the selected tab index and four red-dot flags.
 * It has plain getters and setters with no validation. Each activity's updateView hands an
 * instance to the binding, which reads it through these getters.
 */
package com.valnelor.earphonesetup.ui;

public class MainControlViewData {

    /**
     * Defaults to 0, so a new instance reports the device tab as selected.
     */
    private int curSelectIndex;

    /**
     * Each red-dot flag defaults to false until a setter turns it on.
     */
    private boolean redFlageDevice;
    private boolean redFlageFound;
    private boolean redFlageWeb;
    private boolean redFlageUser;

    /**
     * True only when index 0 is selected. For example, index 2 or 3 returns false.
     */
    public boolean isYelloStatusBackground(){
        return getCurSelectIndex() == 0;
    }

    public int getCurSelectIndex() {
        return curSelectIndex;
    }

    public void setCurSelectIndex(int curSelectIndex) {
        this.curSelectIndex = curSelectIndex;
    }

    public boolean isRedFlageDevice() {
        return redFlageDevice;
    }

    public void setRedFlageDevice(boolean redFlageDevice) {
        this.redFlageDevice = redFlageDevice;
    }

    public boolean isRedFlageFound() {
        return redFlageFound;
    }

    public void setRedFlageFound(boolean redFlageFound) {
        this.redFlageFound = redFlageFound;
    }

    public boolean isRedFlageWeb() {
        return redFlageWeb;
    }

    public void setRedFlageWeb(boolean redFlageWeb) {
        this.redFlageWeb = redFlageWeb;
    }

    public boolean isRedFlageUser() {
        return redFlageUser;
    }

    public void setRedFlageUser(boolean redFlageUser) {
        this.redFlageUser = redFlageUser;
    }
}
