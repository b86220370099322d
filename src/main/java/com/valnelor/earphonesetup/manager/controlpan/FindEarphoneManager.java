/*
 * Stores the find-earphone section of the configuration in a static field and reads its "name" and
 * "info" strings. They default to "FindEarphone" and an empty string when no section is set or the
 * key is absent.
 */
package com.valnelor.earphonesetup.manager.controlpan;

import org.json.JSONException;
import org.json.JSONObject;

public class FindEarphoneManager {

    private static JSONObject findEarphoneJson;

    public static void cleanJson() {
        findEarphoneJson = null;
    }

    /**
     * Becomes true once setFindEarphoneJson receives a non-null object, and false again after
     * cleanJson.
     */
    public static boolean hasFindEarphone() {
        return (findEarphoneJson != null);
    }

    public static String getName() {
        String name = "FindEarphone";
        if (findEarphoneJson != null) {
            if (findEarphoneJson.has("name")) {
                // A JSONException here is printed and the default name is kept.
                try {
                    name = findEarphoneJson.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return name;
    }

    public static String getInfoText() {
        String info = "";
        if (findEarphoneJson != null) {
            if (findEarphoneJson.has("info")) {
                try {
                    info = findEarphoneJson.getString("info");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

    public static void setFindEarphoneJson(JSONObject json) {
        findEarphoneJson = json;
    }
}
