/*
 * Stores one section of the configuration in a static field and reads its display name, on and off
 * images for each side, background image, position, info text, sub-item list and characteristic
 * UUID. The getters use optString, optInt and optJSONArray, so with a section set, missing keys
 * give an empty string, 0 or null. Without a section they give empty strings, 0, null, or a
 * localized name.
 */
package com.valnelor.earphonesetup.manager.controlpan;

import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.R;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiantingManager {

    private static JSONObject jiantingObject;

    public static void cleanJson() {
        jiantingObject = null;
    }

    /**
     * Reports whether a section is set; the method name matches InearCheckerManager's, but it
     * reads this class's own field.
     */
    public static boolean hasInEarChecker() {
        return (jiantingObject != null);
    }

    /**
     * Without a section, the name comes from the common_jianting string resource through the
     * application context, so that context must be available. A set section without "name" gives
     * an empty string.
     */
    public static String getName() {
        String name;
        if (jiantingObject != null) {
            name = jiantingObject.optString("name");
        } else {
            name = MyApplication.getContext().getString(R.string.common_jianting);
        }
        return name;
    }

    public static String getLeftImage() {
        String info = "";
        if (jiantingObject != null) {
            info = jiantingObject.optString("leftPic");
        }
        return info;
    }

    public static String getRightImage() {
        String info = "";
        if (jiantingObject != null) {
            info = jiantingObject.optString("rightPic");
        }
        return info;
    }

    public static String getLeftOffImage() {
        String info = "";
        if (jiantingObject != null) {
            info = jiantingObject.optString("leftOffPic");
        }
        return info;
    }

    public static String getRightOffImage() {
        String info = "";
        if (jiantingObject != null) {
            info = jiantingObject.optString("rightOffPic");
        }
        return info;
    }



    public static String getBGImage() {
        String info = "";
        if (jiantingObject != null) {
            info = jiantingObject.optString("bgPic");
        }
        return info;
    }

    public static int getPosition() {
        int position = 0;
        if (jiantingObject != null) {
            position = jiantingObject.optInt("position");
        }
        return position;
    }

    public static String getInfoText() {
        String info = "";
        if (jiantingObject != null) {
            info = jiantingObject.optString("info");
        }
        return info;
    }

    public static void setJiantingObject(JSONObject json) {
        jiantingObject = json;
    }


    public static JSONArray getValueList() {
        JSONArray valueList = null;
        if (jiantingObject != null) {
            valueList = jiantingObject.optJSONArray("sub_items");
        }
        return valueList;
    }


    /**
     * Returns null only while no section is set; otherwise "character" must hold a UUID-formatted
     * string for the parse.
     */
    public static UUID getCharacteristicUUID() {
        if (jiantingObject != null) {
            return UUID.fromString(jiantingObject.optString("character"));
        }
        return null;
    }
}
