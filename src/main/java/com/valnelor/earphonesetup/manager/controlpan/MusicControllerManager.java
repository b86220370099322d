/*
 * Stores the music-control section of the configuration in a static field and reads its "name" and
 * "info" strings. They fall back to "MusicPanl" and an empty string when no section is set or the
 * key is absent.
 */
package com.valnelor.earphonesetup.manager.controlpan;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicControllerManager {
    private static JSONObject controllerJson;

    public static void cleanJson() {
        controllerJson = null;
    }

    public static boolean hasMusicController() {
        return (controllerJson != null);
    }

    public static String getName() {
        String name = "MusicPanl";
        if (controllerJson != null) {
            if (controllerJson.has("name")) {
                // has is checked first, so getString runs only for a present key; a JSONException
                // is printed and the default is kept.
                try {
                    name = controllerJson.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return name;
    }

    public static String getInfoText() {
        String info = "";
        if (controllerJson != null) {
            if (controllerJson.has("info")) {
                try {
                    info = controllerJson.getString("info");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

    public static void setControllerJson(JSONObject json) {
        controllerJson = json;
    }
}
