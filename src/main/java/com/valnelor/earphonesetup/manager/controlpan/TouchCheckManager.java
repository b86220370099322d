/*
 * Stores the touch-check section, which EventFunctionManager.setButtonJson forwards from the
 * button configuration. It reads the section's title, left and right GIF URLs, info text and
 * command ID, with empty-string defaults.
 */
package com.valnelor.earphonesetup.manager.controlpan;

import android.util.Log;

import org.json.JSONObject;

public class TouchCheckManager {

    private static JSONObject touchJson;

    public static void cleanJson() {
        touchJson = null;
    }

    public static boolean hasTouchCheck() {
        return (touchJson != null);
    }

    /**
     * json must be non-null, because it is logged first; the log tag and message are the same as
     * EventFunctionManager's.
     */
    public static void setTouchJson(JSONObject json) {
        Log.e("ButtonManager", "setButtonJson = " + json.toString());
        touchJson = json;
    }

    public static String getTitle() {
        String title = "";
        if (touchJson != null) {
            title = touchJson.optString("title");
        }
        return title;
    }

    public static String getLeftGIFURL() {
        String url = "";
        if (touchJson != null) {
            url = touchJson.optString("leftGIF");
        }
        return url;
    }

    public static String getRightGIFURL() {
        String url = "";
        if (touchJson != null) {
            url = touchJson.optString("rightGIF");
        }
        return url;
    }


    public static String getInfoContent() {
        String info = "";
        if (touchJson != null) {
            info = touchJson.optString("info");
        }
        return info;
    }

    /**
     * Returns -1 only while no section is set; a set section without "cmdID" gives 0 from optInt.
     */
    public static int getCmdID() {
        int cmdID = -1;
        if (touchJson != null) {
            cmdID = touchJson.optInt("cmdID");
        }
        return cmdID;
    }

    /**
     * Parses the func argument, not the stored JSON, which only decides whether anything is
     * parsed: "1,x,3" gives {1, -1, 3}, with each unparsable token becoming -1. Without a section,
     * an empty array is returned.
     */
    public static int[] getSupportFunc(String func) {
        if (touchJson != null) {
            String[] funcs = func.split(",");
            int[] funcList = new int[funcs.length];
            for(int i=0;i<funcs.length;i++) {
                try{
                    funcList[i]=Integer.parseInt(funcs[i]);
                }catch (Exception e){
                    funcList[i]=-1;
                }
            }
            return funcList;
        }
        return new int[]{};
    }




}
