package com.valnelor.earphonesetup.model.controlpanel;

import com.valnelor.earphonesetup.model.ControlerPanl;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One gesture of one earbud (single, double or triple click) with the functions it can be set to
 * and the one it has now.
 */
public class EarphoneKey implements Serializable {
    public static final int SIDE_LEFT = 1, SIDE_RIGHT = 2;

    private final int side;
    private final String name;
    private final int eventID;
    private final String uuidString;
    private final ArrayList<ControlerPanl.FunBean> selectFunList;
    private int curSelect;

    public EarphoneKey(int side, String name, int eventID, String uuidString,
                       ArrayList<ControlerPanl.FunBean> selectFunList, int curSelect) {
        this.side = side;
        this.name = name;
        this.eventID = eventID;
        this.uuidString = uuidString;
        this.selectFunList = selectFunList;
        this.curSelect = curSelect;
    }

    public int getSide() {
        return side;
    }

    public String getName() {
        return name;
    }

    public int getEventID() {
        return eventID;
    }

    public String getUuidString() {
        return uuidString;
    }

    public ArrayList<ControlerPanl.FunBean> getSelectFunList() {
        return selectFunList;
    }

    public int getCurSelect() {
        return curSelect;
    }

    public void setCurSelect(int curSelect) {
        this.curSelect = curSelect;
    }

    /**
     * The name of the function set now, "--" when none of the list is.
     */
    public String getCurSetString() {
        if (curSelect < 0 || curSelect >= selectFunList.size()) return "--";
        return selectFunList.get(curSelect).getName();
    }
}
