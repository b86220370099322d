/*
 * Holds the button configuration as static JSON and exposes its display strings and event lists.
 * setButtonJson is the entry point: besides storing the object, it copies the "music" and "voice"
 * sub-objects into their own fields. It also passes any "touchCheck" sub-object on to
 * TouchCheckManager, so those getters only see data after that call. Missing keys yield empty
 * strings, the default name "Button", or an empty or null event collection.
 */
package com.valnelor.earphonesetup.manager.controlpan;

import android.util.Log;

import com.valnelor.earphonesetup.model.ButtonEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFunctionManager {

    private static JSONObject buttonJson;
    private static JSONObject musicJson;
    private static JSONObject voiceJson;

    /**
     * Only the top-level object is cleared; the music and voice sections kept from the last
     * setButtonJson call remain readable.
     */
    public static void cleanJson() {
        buttonJson = null;
    }

    public static boolean hasButton() {
        return (buttonJson != null);
    }

    /**
     * json must be non-null, since it is logged before anything else. A sub-section is replaced
     * only when its key is present, so a new configuration without "music" or "voice" leaves the
     * earlier section in place.
     */
    public static void setButtonJson(JSONObject json) {
        Log.e("ButtonManager", "setButtonJson = " + json.toString());
        buttonJson = json;
        if (buttonJson.has("music")) {
            musicJson = buttonJson.optJSONObject("music");
        }
        if (buttonJson.has("voice")) {
            voiceJson = buttonJson.optJSONObject("voice");
        }

        if (buttonJson.has("touchCheck")) {
            TouchCheckManager.setTouchJson(buttonJson.optJSONObject("touchCheck"));
        }
    }

    public static String getName() {
        String name = "Button";
        if (buttonJson != null) {
            if (buttonJson.has("name")) {
                try {
                    name = buttonJson.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return name;
    }


    public static String getLeftImg() {
        String leftImg = "";
        if (buttonJson != null) {
            if (buttonJson.has("leftImg")) {
                leftImg = buttonJson.optString("leftImg");
            }
        }
        return leftImg;
    }

    public static String getRightImg() {
        String rightImg = "";
        if (buttonJson != null) {
            if (buttonJson.has("rightImg")) {
                rightImg = buttonJson.optString("rightImg");
            }
        }
        return rightImg;
    }

    public static String getInfoText() {
        String info = "";
        if (buttonJson != null) {
            if (buttonJson.has("info")) {
                try {
                    info = buttonJson.getString("info");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

    public static String getMusicName() {
        String info = "";
        if (musicJson != null) {
            if (musicJson.has("name")) {
              info = musicJson.optString("name");
            }
        }
        return info;
    }

    public static String getVoiceName() {
        String info = "";
        if (voiceJson != null) {
            if (voiceJson.has("name")) {
                info = voiceJson.optString("name");
            }
        }
        return info;
    }

    /**
     * Wraps each element of the music "event" array in a ButtonEvent. Returns an empty list, never
     * null, when the music section, the key or the array is missing.
     */
    public static ArrayList<ButtonEvent> getMusicEvents(){
        ArrayList<ButtonEvent> list = new ArrayList<>();
        if (musicJson != null) {
            if (musicJson.has("event")) {
                JSONArray array = musicJson.optJSONArray("event");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        list.add(new ButtonEvent(array.optJSONObject(i)));
                    }
                }
            }
        }
        return list;
    }

    /**
     * Unlike getMusicEvents, returns the raw array, or null when the voice section or its "event"
     * array is missing.
     */
    public static JSONArray getVoiceEvents(){
        if (voiceJson != null) {
            if (voiceJson.has("event")) {
                return voiceJson.optJSONArray("event");
            }
        }
        return null;
    }


}
