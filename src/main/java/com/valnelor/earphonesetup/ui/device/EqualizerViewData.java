package com.valnelor.earphonesetup.ui.device;

/**
 * The equalizer screen's selection: the preset (index 255 the custom curve, above 255 a saved one),
 * its title and its place in the preset strip.
 */
public class EqualizerViewData {
    private int curSelect;
    private String curSelectTitle;
    private int curIndex;

    public int getCurSelect() {
        return curSelect;
    }

    public void setCurSelect(int curSelect) {
        this.curSelect = curSelect;
    }

    public String getCurSelectTitle() {
        return curSelectTitle;
    }

    public void setCurSelectTitle(String curSelectTitle) {
        this.curSelectTitle = curSelectTitle;
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }
}
