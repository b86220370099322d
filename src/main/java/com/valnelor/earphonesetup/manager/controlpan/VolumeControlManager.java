/*
 * Keeps one static JSON object for a volume feature and reports its name; the object is kept only
 * when it is flagged for display, so hasVolumeFunc reflects that flag as well as presence.
 */
package com.valnelor.earphonesetup.manager.controlpan;

import org.json.JSONException;
import org.json.JSONObject;

public class VolumeControlManager {
    private static JSONObject volumeJson = null;

    public static void cleanJson() {
        volumeJson = null;
    }

    public static boolean hasVolumeFunc() {
        return volumeJson != null;
    }

    public static String getName() {
        if (volumeJson!=null&&volumeJson.has("name")) {
            try {
                return volumeJson.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
                return "volume";
            }
        }
        return "volume";

    }

    public static void setVolumeJson(JSONObject josn) {
        // Clearing first means a null argument, or one whose display flag is missing or false,
        // leaves the feature absent instead of keeping an earlier object.
        volumeJson = null;
        if (josn != null) {
            if (josn.optBoolean("display")) {
                volumeJson = josn;
            }
        }
    }
}
