/*
 * Turns a control file's layouts array into typed section models in one pass, handing each section
 * object to its nested model's constructor. Entries that are not objects, or whose type matches no
 * case, are skipped. A later layout of a type already seen replaces the earlier one. Key
 * functions, noise modes and other rows all decode their command text through hexToBytes, so they
 * share its rules for spacing and odd digits. Getters return the stored lists, maps and JSON
 * themselves, so changes made through them are seen by every later caller.
 */
package com.valnelor.earphonesetup.model;

import com.valnelor.earphonesetup.model.controlpanel.EarphoneKey;
import com.valnelor.earphonesetup.model.controlpanel.SysEQSeted;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The control panel of one earphone model, read from the "layouts" array of its control file
 * (assets/json/&lt;controlFile&gt;). Each layout is an object whose "type" says which section it is:
 * <pre>
 * image        leftImg, rightImg
 * keyFunction  version (1 or 2), left / right: [key], leftCall / rightCall: {gesture: function}
 *              key: name, eventID, uuid, default, list: [{name, cmd (hex bytes written), cmdID}]
 * eq           count, maxdb, freq ("100,300,1K,..."), sys_eq: [{name, vals ("2,0,-1,...")}]
 * anc          items: [{name, icon, ancID, uuid, cmd}]
 * other        items: [{title, msg, uuid, cmd, type, manufacturers}]
 * info         info, index
 * find         name
 * touchCheck   the object is kept as it is
 * </pre>
 * Sections that are absent are null.
 */
public class ControlerPanl {
    private String leftImageUrl;
    private String rightImageUrl;
    /**
     * Only one of the two key layouts is filled per keyFunction entry, chosen by its version
     * field; a file may hold both.
     */
    private KeyFunctionLayoutModel kfLayoutV1;
    private KeyFunctionLayoutModel kfLayoutV2;
    private EQLayoutModel eqLayout;
    private ANCLayoutModel ancLayout;
    private ArrayList<OtherItemModel> otherItems;
    private InfoLayoutModel infoLayoutModel;
    private FindLayoutModel findLayoutModel;
    /**
     * Kept as the raw JSON object, unparsed; callers read its fields themselves.
     */
    private JSONObject touchCheckJson;

    public ControlerPanl(JSONArray layouts) {
        for (int i = 0; i < layouts.length(); i++) {
            JSONObject layout = layouts.optJSONObject(i);
            if (layout == null) continue;
            // A missing type reads as an empty string, which matches no case, so the entry is
            // ignored.
            switch (layout.optString("type")) {
                case "image":
                    // When an image layout exists, a missing leftImg or rightImg becomes an empty
                    // string, not null.
                    leftImageUrl = layout.optString("leftImg");
                    rightImageUrl = layout.optString("rightImg");
                    break;
                case "keyFunction":
                    // A missing version defaults to 1, and any value other than 2 goes to V1;
                    // version 3, for example, lands in kfLayoutV1.
                    if (layout.optInt("version", 1) == 2) {
                        kfLayoutV2 = new KeyFunctionLayoutModel(layout);
                    } else {
                        kfLayoutV1 = new KeyFunctionLayoutModel(layout);
                    }
                    break;
                case "eq":
                    eqLayout = new EQLayoutModel(layout);
                    break;
                case "anc":
                    ancLayout = new ANCLayoutModel(layout);
                    break;
                case "other":
                    // A fresh list per other layout, so a second other layout replaces the first
                    // rather than adding to it.
                    otherItems = new ArrayList<>();
                    JSONArray items = layout.optJSONArray("items");
                    for (int k = 0; items != null && k < items.length(); k++) {
                        otherItems.add(new OtherItemModel(items.optJSONObject(k)));
                    }
                    break;
                case "info":
                    infoLayoutModel = new InfoLayoutModel(layout);
                    break;
                case "find":
                    findLayoutModel = new FindLayoutModel(layout);
                    break;
                case "touchCheck":
                    touchCheckJson = layout;
                    break;
            }
        }
    }

    /**
     * "0A 01" or "0a01" to bytes; empty text gives an empty array.
     */
    public static byte[] hexToBytes(String hex) {
        // Everything that is not a hex digit is stripped first. "0A 01" becomes "0A01" and then
        // bytes 0x0A, 0x01. The length is halved with integer division, so a trailing odd digit is
        // dropped: "0A1" gives one byte. "FF" parses to 255 and casts to -1. Null gives an empty
        // array.
        String clean = hex == null ? "" : hex.replaceAll("[^0-9A-Fa-f]", "");
        byte[] data = new byte[clean.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(clean.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }

    public String getLeftImageUrl() {
        return leftImageUrl;
    }

    public String getRightImageUrl() {
        return rightImageUrl;
    }

    public KeyFunctionLayoutModel getKfLayoutV1() {
        return kfLayoutV1;
    }

    public KeyFunctionLayoutModel getKfLayoutV2() {
        return kfLayoutV2;
    }

    public EQLayoutModel getEqLayout() {
        return eqLayout;
    }

    public ANCLayoutModel getAncLayout() {
        return ancLayout;
    }

    /**
     * Null when the file has no other layout; an other layout with no items gives an empty list.
     */
    public ArrayList<OtherItemModel> getOtherItems() {
        return otherItems;
    }

    public InfoLayoutModel getInfoLayoutModel() {
        return infoLayoutModel;
    }

    public FindLayoutModel getFindLayoutModel() {
        return findLayoutModel;
    }

    public JSONObject getTouchCheckJson() {
        return touchCheckJson;
    }

    /**
     * One function a key can do: its name, the bytes written to the key's characteristic and the
     * id the earphone reports back for it.
     */
    public static class FunBean implements Serializable {
        private final String name;
        private final byte[] cmdBytes;
        private final int cmdID;

        /**
         * A missing cmd gives an empty byte array, and a missing cmdID gives 0.
         */
        FunBean(JSONObject json) {
            name = json.optString("name");
            cmdBytes = hexToBytes(json.optString("cmd"));
            cmdID = json.optInt("cmdID");
        }

        public String getName() {
            return name;
        }

        public byte[] getCmdBytes() {
            return cmdBytes;
        }

        public int getCmdID() {
            return cmdID;
        }
    }

    /**
     * Each side's keys and each side's call-gesture map. A side whose array or object is absent
     * stays null rather than empty, so callers must check before iterating.
     */
    public static class KeyFunctionLayoutModel {
        private final ArrayList<EarphoneKey> leftKey;
        private final ArrayList<EarphoneKey> rightKey;
        private final HashMap<String, String> leftCallKey;
        private final HashMap<String, String> rightCallKey;

        KeyFunctionLayoutModel(JSONObject json) {
            leftKey = keys(json.optJSONArray("left"), EarphoneKey.SIDE_LEFT);
            rightKey = keys(json.optJSONArray("right"), EarphoneKey.SIDE_RIGHT);
            leftCallKey = calls(json.optJSONObject("leftCall"));
            rightCallKey = calls(json.optJSONObject("rightCall"));
        }

        /**
         * Keeps the file's key order. Each key carries this side, its eventID and default index (0
         * when absent), and its function list; a key without a list gets an empty one.
         */
        private static ArrayList<EarphoneKey> keys(JSONArray array, int side) {
            if (array == null) return null;
            ArrayList<EarphoneKey> keys = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject key = array.optJSONObject(i);
                ArrayList<FunBean> funs = new ArrayList<>();
                JSONArray list = key.optJSONArray("list");
                for (int k = 0; list != null && k < list.length(); k++) {
                    funs.add(new FunBean(list.optJSONObject(k)));
                }
                keys.add(new EarphoneKey(side, key.optString("name"), key.optInt("eventID"),
                        key.optString("uuid"), funs, key.optInt("default")));
            }
            return keys;
        }

        /**
         * Copies each gesture name to its function string, with optString turning non-string
         * values into text; iteration order of the resulting HashMap is not the file's order.
         */
        private static HashMap<String, String> calls(JSONObject json) {
            if (json == null) return null;
            HashMap<String, String> calls = new HashMap<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String gesture = it.next();
                calls.put(gesture, json.optString(gesture));
            }
            return calls;
        }

        public ArrayList<EarphoneKey> getLeftKey() {
            return leftKey;
        }

        public ArrayList<EarphoneKey> getRightKey() {
            return rightKey;
        }

        public HashMap<String, String> getLeftCallKey() {
            return leftCallKey;
        }

        public HashMap<String, String> getRightCallKey() {
            return rightCallKey;
        }
    }

    /**
     * The equalizer: band count, gain range, band labels and the model's presets (index 1, 2, ...).
     */
    public static class EQLayoutModel implements Serializable {
        private final int count;
        private final int maxDB;
        private final ArrayList<String> xFregString = new ArrayList<>();
        private final ArrayList<SysEQSeted> sysEQs = new ArrayList<>();

        /**
         * Without count or maxdb the equalizer falls back to 5 bands and 6.
         */
        EQLayoutModel(JSONObject json) {
            count = json.optInt("count", 5);
            maxDB = json.optInt("maxdb", 6);
            // Labels are split on commas and blanks dropped: "100, 300,,1K" gives 100, 300, 1K. A
            // missing freq splits to one empty string and leaves the list empty. Nothing checks
            // that the label count matches count.
            for (String freq : json.optString("freq").split(",")) {
                if (!freq.trim().isEmpty()) xFregString.add(freq.trim());
            }
            JSONArray presets = json.optJSONArray("sys_eq");
            for (int i = 0; presets != null && i < presets.length(); i++) {
                JSONObject preset = presets.optJSONObject(i);
                ArrayList<Integer> gains = new ArrayList<>();
                // "2,0,-1" gives gains 2, 0, -1. A value that is not an integer throws
                // NumberFormatException out of the constructor, and with it out of ControlerPanl.
                for (String val : preset.optString("vals").split(",")) {
                    if (!val.trim().isEmpty()) gains.add(Integer.parseInt(val.trim()));
                }
                // Preset ids follow array position plus one, so the first sys_eq entry is preset 1
                // and the third is preset 3.
                sysEQs.add(new SysEQSeted(i + 1, preset.optString("name"), gains));
            }
        }

        public int getCount() {
            return count;
        }

        public int getMaxDB() {
            return maxDB;
        }

        public ArrayList<String> getxFregString() {
            return xFregString;
        }

        public ArrayList<SysEQSeted> getSysEQs() {
            return sysEQs;
        }
    }

    public static class ANCLayoutModel {
        private final ArrayList<ANCItemModel> ancItems = new ArrayList<>();

        /**
         * A missing items array leaves an empty list, unlike the key layout, which leaves null.
         */
        ANCLayoutModel(JSONObject json) {
            JSONArray items = json.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                ancItems.add(new ANCItemModel(items.optJSONObject(i)));
            }
        }

        public ArrayList<ANCItemModel> getAncItems() {
            return ancItems;
        }
    }

    /**
     * One noise-control mode: its button and the bytes that switch the earphone into it.
     */
    public static class ANCItemModel {
        private final String name;
        private final String icon;
        private final int ancID;
        private final String uuidString;
        private final byte[] cmdBytes;

        /**
         * uuid names the characteristic the mode's bytes are written to; a missing cmd gives an
         * empty byte array.
         */
        ANCItemModel(JSONObject json) {
            name = json.optString("name");
            icon = json.optString("icon");
            ancID = json.optInt("ancID");
            uuidString = json.optString("uuid");
            cmdBytes = hexToBytes(json.optString("cmd"));
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public int getAncID() {
            return ancID;
        }

        public String getUuidString() {
            return uuidString;
        }

        public byte[] getCmdBytes() {
            return cmdBytes;
        }
    }

    /**
     * A row of the other settings: type 1 firmware update (manufacturers = the OTA type), 3 factory
     * reset, 4 clear pairing; uuid and cmd are what confirming it writes.
     */
    public static class OtherItemModel {
        private final String title;
        private final String msg;
        private final String uuidString;
        private final byte[] cmdString;
        private final int type;
        private final int manufacturers;

        /**
         * Missing type or manufacturers read as 0, which is not one of the row types listed above.
         */
        OtherItemModel(JSONObject json) {
            title = json.optString("title");
            msg = json.optString("msg");
            uuidString = json.optString("uuid");
            // The cmd text is decoded to bytes here, so the field holds bytes despite its name.
            cmdString = hexToBytes(json.optString("cmd"));
            type = json.optInt("type");
            manufacturers = json.optInt("manufacturers");
        }

        public String getTitle() {
            return title;
        }

        public String getMsg() {
            return msg;
        }

        public String getUuidString() {
            return uuidString;
        }

        public byte[] getCmdString() {
            return cmdString;
        }

        public int getType() {
            return type;
        }

        public int getManufacturers() {
            return manufacturers;
        }
    }

    public static class InfoLayoutModel {
        private final String info;
        private final int infoIndex;

        /**
         * A missing index reads as 0 and a missing info reads as an empty string.
         */
        InfoLayoutModel(JSONObject json) {
            info = json.optString("info");
            infoIndex = json.optInt("index");
        }

        public String getInfo() {
            return info;
        }

        public int getInfoIndex() {
            return infoIndex;
        }
    }

    public static class FindLayoutModel {
        private final String name;

        FindLayoutModel(JSONObject json) {
            // An empty string when the find layout has no name.
            name = json.optString("name");
        }

        public String getName() {
            return name;
        }
    }
}
