/*
 * Parses a JSON description of one button event into a left and a right side, each with a default
 * name, a characteristic UUID, an event ID and an ordered list of command name/code pairs. Callers
 * read either side through paired getters that return empty arrays, an empty string, -1, 0 or null
 * when that side is absent. They translate between a list position and its command code with
 * getLeftCmd, getRightCmd and the IndexWithFuncID methods. All state is filled once in the
 * constructor and has no setters.
 */
package com.valnelor.earphonesetup.model;

import com.valnelor.earphonesetup.manager.QCYCmdManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ButtonEvent implements Serializable {
    private String name;
    private SideBean rightSide;
    private SideBean leftSide;

    /**
     * A side is created only when its key is present; a key whose value is not an object still
     * yields a SideBean built from null, which has an empty name and an empty list.
     */
    public ButtonEvent(JSONObject json) {
        if (json != null) {
            if (json.has("name")) {
                this.name = json.optString("name");
            }
            if (json.has("left")) {
                this.leftSide = new SideBean(json.optJSONObject("left"));
            }
            if (json.has("right")) {
                this.rightSide = new SideBean(json.optJSONObject("right"));
            }
        }
    }

    public static class SideBean implements Serializable {
        private int eventID;
        private String name;
        private int defaultFun;
        private UUID character;
        private final ArrayList<CMDBean> cmdLists = new ArrayList<>();

        /**
         * Missing defaultFun or eventID become 0 through optInt; list entries that are not objects
         * are skipped by the empty catch, so they leave no gap in the positions.
         */
        public SideBean(JSONObject json) {
            this.name = "";
            if (json != null) {
                if (json.has("default")) {
                    this.name = json.optString("default");
                }
                if (json.has("character")) {
                    // A character string that is not a valid UUID makes UUID.fromString throw
                    // IllegalArgumentException out of this constructor.
                    this.character = UUID.fromString(json.optString("character"));
                }
                this.defaultFun = json.optInt("defaultFun");
                this.eventID = json.optInt("eventID");
                if (json.has("list")) {
                    JSONArray listArray = json.optJSONArray("list");
                    if (listArray != null) {
                        for (int i = 0; i < listArray.length(); i++) {
                            try {
                                JSONObject jObj = listArray.getJSONObject(i);
                                // Entries keep JSON array order, so a position here is the same
                                // index used by getFunctionID and both array getters; an entry
                                // without name or cmd gets an empty name or code 0.
                                this.cmdLists.add(new CMDBean(jObj.optString("name"), jObj.optInt("cmd")));
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }

        public String getName() {
            return name == null ? "" : name;
        }

        // Falls back to the default button-setting characteristic
        public UUID getCharacter() {
            return character == null ? QCYCmdManager.cBtnSetting : character;
        }

        /**
         * Builds a fresh array on each call, parallel to getCmdDataList, so index i names the code
         * at index i.
         */
        public String[] getCMDNameList() {
            if (cmdLists == null) {
                return new String[]{};
            }
            String[] lists = new String[cmdLists.size()];
            for (int i = 0; i < cmdLists.size(); i++) {
                lists[i] = cmdLists.get(i).name;
            }
            return lists;
        }

        public int[] getCmdDataList() {
            if (cmdLists == null) {
                return new int[]{};
            }
            int[] lists = new int[cmdLists.size()];
            for (int i = 0; i < cmdLists.size(); i++) {
                lists[i] = cmdLists.get(i).cmd;
            }
            return lists;
        }

        /**
         * Returns the code at a list position, or 0 for a negative or too-large index; with codes
         * [5, 9], index 1 gives 9 and index 2 gives 0.
         */
        public int getFunctionID(int index) {
            if (cmdLists != null && index >= 0 && index < cmdLists.size()) {
                try {
                    return cmdLists.get(index).cmd;
                } catch (Exception e) {
                }
            }
            return 0x00;
        }

        public int getDefaultFun() {
            return defaultFun;
        }

        public int getEventID() {
            return eventID;
        }
    }

    private int getIndex(String name, String[] names) {
        if (name != null && names != null) {
            for (int i = 0; i < names.length; i++) {
                if (name.equals(names[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Scans every position and keeps the last match, so with codes [3, 7, 3] a funcId of 3 gives
     * 2; -1 means no position matches or the side is absent.
     */
    public int getLeftIndexWithFuncID(int funcId){
        int index=-1;
        for (int i=0;i<getLeftCmdList().length;i++){
            if (funcId==getLeftCmdList()[i]){
                index=i;
            }
        }
        return index;
    }
    /**
     * Same last-match search over the right side's codes.
     */
    public int getRightIndexWithFuncID(int funcId){
        int index=-1;
        for (int i=0;i<getRightCmdList().length;i++){
            if (funcId==getRightCmdList()[i]){
                index=i;
            }
        }
        return index;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getLeftDefault() {
        if (leftSide != null) {
            return leftSide.getName();
        }
        return "";
    }
    /**
     * Returns the side's defaultFun value, or -1 when there is no left side; a side that exists
     * but lacks defaultFun gives 0.
     */
    public int getLeftDefultIndex(){
        if (leftSide!=null){
            return leftSide.getDefaultFun();
        }
        return -1;
    }
    public int getRightDefaultIndex(){
        if (rightSide!=null){
            return rightSide.getDefaultFun();
        }
        return  -1;
    }
    /**
     * Gives 0 both when the side is absent and when its eventID is missing from the JSON.
     */
    public int getLeftEventID(){
        if (leftSide!=null){
            return leftSide.getEventID();
        }
        return 0;
    }
    public int getRightEventID(){
        if (rightSide!=null){
            return rightSide.getEventID();
        }
        return  0;
    }
    /**
     * Null only when the left side is absent; an existing side returns its own UUID or the
     * fallback from getCharacter.
     */
    public UUID getLeftCharacter() {
        if (leftSide != null) {
            return leftSide.getCharacter();
        }
        return null;
    }

    public String[] getLeftFuns() {
        if (leftSide != null) {
            return leftSide.getCMDNameList();
        }
        return new String[]{};
    }

    public int[] getLeftCmdList() {
        if (leftSide != null) {
            return leftSide.getCmdDataList();
        }
        return new int[]{};
    }

    public int[] getRightCmdList() {
        if (rightSide != null) {
            return rightSide.getCmdDataList();
        }
        return new int[0];
    }

    /**
     * Maps a list position to its command name, giving "--" for an out-of-range position or an
     * absent side, whose name array is empty.
     */
    public String getLeftSetting(int settingID) {
        String[] functions = getLeftFuns();
        return (settingID >= 0 && settingID < functions.length) ? functions[settingID] : "--";
    }

    public String getRightSetting(int settingID) {
        String[] functions = getRightFuns();
        return (settingID >= 0 && settingID < functions.length) ? functions[settingID] : "--";
    }

    /**
     * Delegates to getFunctionID, so an absent side and an out-of-range index both give 0.
     */
    public int getLeftCmd(int settingID) {
        if (leftSide != null) {
            return leftSide.getFunctionID(settingID);
        }
        return 0x00;
    }

    public String getRightDefault() {
        if (rightSide != null) {
            return rightSide.getName();
        }
        return "";
    }
    public UUID getRightCharacter() {
        if (rightSide != null) {
            return rightSide.getCharacter();
        }
        return null;
    }

    public String[] getRightFuns() {
        if (rightSide != null) {
            return rightSide.getCMDNameList();
        }
        return new String[]{};
    }

    /**
     * Same as getLeftCmd for the right side.
     */
    public int getRightCmd(int settingID) {
        if (rightSide != null) {
            return rightSide.getFunctionID(settingID);
        }
        return 0x00;
    }
}
