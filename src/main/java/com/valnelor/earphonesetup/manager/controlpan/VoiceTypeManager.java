/*
 * Holds one process-wide JSON object describing a voice feature and answers queries about it
 * through static methods; the feature counts as present only while that object is set, and each
 * getter falls back to a fixed default when it is null.
 */
package com.valnelor.earphonesetup.manager.controlpan;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceTypeManager {
    private static JSONObject voiceJson = null;

    public static void cleanJson() {
        voiceJson = null;
    }

    public static boolean hasVoiceFunc() {
        return voiceJson != null;
    }

    public static String getName() {
        if (voiceJson!=null&&voiceJson.has("name")) {
            try {
                return voiceJson.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
                return "volume";
            }
        }
        return "volume";

    }

    /**
     * Stores the argument as given, with no check of its contents, so hasVoiceFunc becomes true
     * for any non-null object.
     */
    public static void setVoiceJosn(JSONObject josn) {
        voiceJson = josn;
    }

    public static String getBackgroundPic() {
        if (voiceJson != null) {
            return voiceJson.optString("pic");
        }
        return "";
    }

    public static String getInfoText() {
        if (voiceJson!=null){
            return voiceJson.optString("info");
        }
        return "";
    }
}
