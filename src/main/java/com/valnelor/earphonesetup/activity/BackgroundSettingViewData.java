package com.valnelor.earphonesetup.activity;

/**
 * The step of the background-settings guide that is shown (0 to 5), and whether it may be skipped.
 */
public class BackgroundSettingViewData {
    private int curStep;
    private boolean skip;

    public int getCurStep() {
        return curStep;
    }

    public void setCurStep(int curStep) {
        this.curStep = curStep;
    }

    public boolean isSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }
}
