/*
 * Stores the in-ear detection section of the configuration in a static field. It reads display
 * strings, image keys, a position, a sub-item list and a characteristic UUID from that section.
 * Each getter uses optString, optInt or optJSONArray, so once a section is set a missing key
 * yields an empty string, 0 or null rather than an error. The defaults written in the code apply
 * only while no section is set.
 */
package com.valnelor.earphonesetup.manager.controlpan;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class InearCheckerManager {

    private static JSONObject inearCheckerJson;

    public static void cleanJson() {
        inearCheckerJson = null;
    }

    public static boolean hasInEarChecker() {
        return (inearCheckerJson != null);
    }

    public static int getPosition() {
        if (inearCheckerJson != null) {
            return inearCheckerJson.optInt("position");
        }
        return  0;
    }

    /**
     * "FindEarphone" is returned only while no section is set; a set section without "name" gives
     * an empty string.
     */
    public static String getName() {
        String name = "FindEarphone";
        if (inearCheckerJson != null) {
            name = inearCheckerJson.optString("name");
        }
        return name;
    }

    public static String getInfoText() {
        String info = "";
        if (inearCheckerJson != null) {
            info = inearCheckerJson.optString("info");
        }
        return info;
    }

    public static String getLeftImage() {
        String info = "";
        if (inearCheckerJson != null) {
            info = inearCheckerJson.optString("leftPic");
        }
        return info;
    }

    public static String getRightImage() {
        String info = "";
        if (inearCheckerJson != null) {
            info = inearCheckerJson.optString("rightPic");
        }
        return info;
    }

    public static String getLeftImageStatic() {
        String info = "";
        if (inearCheckerJson != null) {
            info = inearCheckerJson.optString("leftPicStatic");
        }
        return info;
    }

    public static String getRightImageStatic() {
        String info = "";
        if (inearCheckerJson != null) {
            info = inearCheckerJson.optString("rightPicStatic");
        }
        return info;
    }





    public static String getBGImage() {
        String info = "";
        if (inearCheckerJson != null) {
            info = inearCheckerJson.optString("bgPic");
        }
        return info;
    }

    public static void setInearCheckerJson(JSONObject json) {
        inearCheckerJson = json;
    }


    /**
     * Returns null both when no section is set and when "sub_items" is missing or is not an array.
     */
    public static JSONArray getValueList() {
        JSONArray valueList = null;
        if (inearCheckerJson != null) {
            valueList = inearCheckerJson.optJSONArray("sub_items");
        }
        return valueList;
    }

    /**
     * Returns null only while no section is set; otherwise the "character" value is parsed, so it
     * must hold a UUID-formatted string.
     */
    public static UUID getCharacteristicUUID() {
        if (inearCheckerJson != null) {
            return UUID.fromString(inearCheckerJson.optString("character"));
        }
        return null;
    }
}
