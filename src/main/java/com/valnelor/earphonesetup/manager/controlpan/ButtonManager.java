/*
 * Holds one button layout as a JSON object in a static field and answers lookups into it. Each
 * lookup walks a "left" or "right" side, then one of four gesture nodes: single_click,
 * double_click, three_click or long_press. setButtonJson must run before any lookup returns real
 * data; before that, or after cleanJson, each getter returns its default (null, an empty string,
 * -1 or "Button"). Private helpers turn a gesture's "list" array into parallel arrays of names and
 * cmds, and its "character" string into a UUID. The index getters search a gesture's list names
 * for that gesture's "music" value.
 */
package com.valnelor.earphonesetup.manager.controlpan;

import android.util.Log;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ButtonManager {
    /**
     * The one layout that every caller shares; null means none is loaded. setButtonJson replaces
     * it whole rather than merging, so keys missing from a new layout disappear at once.
     */
    private static JSONObject buttonJson;

    /**
     * Resets this layout and the touch-check data in TouchCheckManager together. Afterwards each
     * getter falls back to its default until setButtonJson runs again.
     */
    public static void cleanJson(){
        buttonJson = null;
        TouchCheckManager.cleanJson();
    }

    /**
     * True from setButtonJson until cleanJson. It says nothing about which sides or gestures the
     * stored layout contains.
     */
    public static boolean hasButton(){
        return buttonJson != null;
    }

    /**
     * json must not be null, because its toString runs first to build the error-level log line and
     * would throw. A nested "touchCheck" entry is passed to TouchCheckManager; if that entry is
     * present but not an object, optJSONObject yields null and null is passed on. Without the key,
     * touch-check data stored earlier stays in place, since only cleanJson clears it.
     */
    public static void setButtonJson(JSONObject json){
        Log.e("ButtonManager","setButtonJson = " + json.toString());
        buttonJson = json;
        if(buttonJson.has("touchCheck")){
            TouchCheckManager.setTouchJson(buttonJson.optJSONObject("touchCheck"));
        }
    }

    /**
     * Returns "Button" when no layout is loaded or "name" is absent. It also returns "Button" when
     * reading the name raises a JSONException, which is only printed.
     */
    public static String getName(){
        if(buttonJson != null && buttonJson.has("name")) {
            try {
                return buttonJson.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "Button";
    }

    /**
     * Reads left.image. If "left" is not an object or has no "image", a JSONException is raised
     * inside the try and printed, so the result is the empty string, the same as with no layout.
     */
    public static String getLeftImg(){
        if(buttonJson != null && buttonJson.has("left")) {
            JSONObject left = null;
            try {
                left = buttonJson.getJSONObject("left");
                return left.getString("image");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Mirror of getLeftImg for the "right" node, with the same empty-string fallback.
     */
    public static String getRightImg(){
        if(buttonJson != null && buttonJson.has("right")){
            JSONObject right = null;
            try {
                right = buttonJson.getJSONObject("right");
                return right.getString("image");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Top-level "info" text. It falls back to an empty string, not null, unlike the voice and
     * music getters.
     */
    public static String getInfoText(){
        if(buttonJson != null && buttonJson.has("info")) {
            try {
                return buttonJson.getString("info");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    /**
     * UUID of the left single_click gesture, built by getCharacteristic. It is null when the
     * layout, "left", "single_click" or "character" is absent, or when one of those levels has the
     * wrong JSON type.
     */
    public static UUID getLeftClickCharacteristic(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("single_click")) {
                    JSONObject leftClick = left.getJSONObject("single_click");
                    return getCharacteristic(leftClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Left single_click "voice" string, or null. In these getter names the prefix c reads
     * single_click, d reads double_click and s reads three_click, as the keys in each body show.
     */
    public static String getcLeftVoice(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("single_click")) {
                    JSONObject leftClick = left.getJSONObject("single_click");
                    if(leftClick.has("voice")) {
                        return leftClick.getString("voice");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Left single_click "music" string, or null. getLeftCIndex looks this value up among the same
     * gesture's list names.
     */
    public static String getcLeftMusic(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("single_click")) {
                    JSONObject leftClick = left.getJSONObject("single_click");
                    if(leftClick.has("music")) {
                        return leftClick.getString("music");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Position of the left single_click music value in that gesture's list names, or -1. With
     * music "B" and names ["A","B"] the result is 1. With no music, or with no list, it is -1.
     */
    public static int getLeftCIndex(){
        return getIndex(getcLeftMusic(),getLeftClickFunctionName());
    }
    /**
     * Same lookup for the left double_click node.
     */
    public static int getLeftDIndex(){
        return getIndex(getdLeftMusic(),getLeftDclickFunctionName());
    }
    /**
     * Same lookup for the left three_click node.
     */
    public static int getLeftSIndex(){
        return getIndex(getsLeftMusic(),getLeftSclickFunctionName());
    }
    /**
     * Long press has no music getter of its own, so the generic getMusic reads
     * left.long_press.music.
     */
    public static int getLeftLIndex(){
        return getIndex(getMusic("left","long_press"),getLeftLongFunctionName());
    }
    /**
     * Same lookup for the right single_click node.
     */
    public static int getRightCIndex(){
        return getIndex(getcRightMusic(),getRightClickFunctionName());
    }
    /**
     * Same lookup for the right double_click node.
     */
    public static int getRightDIndex(){
        return getIndex(getdRightMusic(),getRightDclickFunctionName());
    }
    /**
     * Same lookup for the right three_click node.
     */
    public static int getRightSIndex(){
        return getIndex(getsRightMusic(),getRightSclickFunctionName());
    }
    /**
     * Reads right.long_press.music through getMusic, as getLeftLIndex does for the left side.
     */
    public static int getRightLIndex(){
        return getIndex(getMusic("right","long_press"),getRightLongFunctionName());
    }

    /**
     * Reads "music" from the gesture object of one side, e.g. ("left", "long_press"). Returns
     * null when any level is absent.
     */
    private static String getMusic(String side,String gesture){
        if(buttonJson != null && buttonJson.has(side)) {
            // A side or gesture value of the wrong JSON type throws inside this try and also ends
            // in null.
            try {
                JSONObject sideJson = buttonJson.getJSONObject(side);
                if(sideJson.has(gesture)) {
                    JSONObject click = sideJson.getJSONObject(gesture);
                    if(click.has("music")) {
                        return click.getString("music");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Linear search with String.equals, so matching is case-sensitive and the first match wins
     * when names repeat: value "A" in ["A","C","A"] gives 0. A null value, a null array or no
     * match gives -1. A null entry in names is passed to equals and simply does not match.
     */
    private static int getIndex(String value,String[] names){
        if(value !=null && names != null){
            for(int i = 0 ; i < names.length ; i ++){
                if(value.equals(names[i])){
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Right-side counterpart of getcLeftVoice, null on any missing level.
     */
    public static String getcRightVoice(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("single_click")) {
                    JSONObject rightClick = right.getJSONObject("single_click");
                    if(rightClick.has("voice")) {
                        return rightClick.getString("voice");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Right single_click "music", which getRightCIndex looks up.
     */
    public static String getcRightMusic(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("single_click")) {
                    JSONObject rightClick = right.getJSONObject("single_click");
                    if(rightClick.has("music")) {
                        return rightClick.getString("music");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Left double_click "voice", or null.
     */
    public static String getdLeftVoice(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("double_click")) {
                    JSONObject leftClick = left.getJSONObject("double_click");
                    if(leftClick.has("voice")) {
                        return leftClick.getString("voice");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Left double_click "music", used by getLeftDIndex.
     */
    public static String getdLeftMusic(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("double_click")) {
                    JSONObject leftClick = left.getJSONObject("double_click");
                    if(leftClick.has("music")) {
                        return leftClick.getString("music");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Right double_click "voice", or null.
     */
    public static String getdRightVoice(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("double_click")) {
                    JSONObject rightClick = right.getJSONObject("double_click");
                    if(rightClick.has("voice")) {
                        return rightClick.getString("voice");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Right double_click "music", used by getRightDIndex.
     */
    public static String getdRightMusic(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("double_click")) {
                    JSONObject rightClick = right.getJSONObject("double_click");
                    if(rightClick.has("music")) {
                        return rightClick.getString("music");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Left three_click "voice", or null.
     */
    public static String getsLeftVoice(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("three_click")) {
                    JSONObject leftClick = left.getJSONObject("three_click");
                    if(leftClick.has("voice")) {
                        return leftClick.getString("voice");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Left three_click "music", used by getLeftSIndex.
     */
    public static String getsLeftMusic(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("three_click")) {
                    JSONObject leftClick = left.getJSONObject("three_click");
                    if(leftClick.has("music")) {
                        return leftClick.getString("music");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Right three_click "voice", or null.
     */
    public static String getsRightVoice(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("three_click")) {
                    JSONObject rightClick = right.getJSONObject("three_click");
                    if(rightClick.has("voice")) {
                        return rightClick.getString("voice");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Right three_click "music", used by getRightSIndex.
     */
    public static String getsRightMusic(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("three_click")) {
                    JSONObject rightClick = right.getJSONObject("three_click");
                    if(rightClick.has("music")) {
                        return rightClick.getString("music");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Names of the left single_click list entries, in list order, after the gesture node is logged
     * at error level. The array lines up index for index with getLeftClickCMD, because both walk
     * the same "list".
     */
    public static String[] getLeftClickFunctionName(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("single_click")) {
                    JSONObject leftClick = left.getJSONObject("single_click");
                    Log.e("ButtonManager","leftClick=" + leftClick.toString());
                    return getFunctionList(leftClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Cmds of the left single_click list entries. Element i is the command for name i of
     * getLeftClickFunctionName.
     */
    public static String[] getLeftClickCMD(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("single_click")) {
                    JSONObject leftClick = left.getJSONObject("single_click");
                    return getFunctionCmdString(leftClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * UUID of the left double_click gesture, or null on any missing or wrongly typed level.
     */
    public static UUID getLeftDclickCharacteristic(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("double_click")) {
                    JSONObject leftClick = left.getJSONObject("double_click");
                    return getCharacteristic(leftClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Names for left double_click, parallel to getLeftDclickCMD.
     */
    public static String[] getLeftDclickFunctionName(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("double_click")) {
                    JSONObject leftClick = left.getJSONObject("double_click");
                    Log.e("ButtonManager", "left double_click=" + leftClick.toString());
                    return getFunctionList(leftClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Cmds for left double_click, parallel to getLeftDclickFunctionName.
     */
    public static String[] getLeftDclickCMD(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("double_click")) {
                    JSONObject leftClick = left.getJSONObject("double_click");
                    return getFunctionCmdString(leftClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * UUID of the left three_click gesture, or null.
     */
    public static UUID getLeftSclickCharacteristic(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("three_click")) {
                    JSONObject leftClick = left.getJSONObject("three_click");
                    return getCharacteristic(leftClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Names for left three_click, parallel to getLeftSclickCMD.
     */
    public static String[] getLeftSclickFunctionName(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("three_click")) {
                    // getString here only builds the log text, and it runs before getJSONObject.
                    // So the log line appears even when three_click is a plain string and the next
                    // step throws, which gives null.
                    Log.e("ButtonManager","leftthreeclick" + left.getString("three_click"));
                    JSONObject leftClick = left.getJSONObject("three_click");
                    return getFunctionList(leftClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Names for left long_press, parallel to getLeftLongCMD, and the list that getLeftLIndex
     * searches.
     */
    public static String[] getLeftLongFunctionName(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("long_press")) {
                    // Logged before parsing, as with three_click above. A long_press value that is
                    // not an object makes getJSONObject throw, and the method returns null.
                    Log.e("ButtonManager","long_press" + left.getString("long_press"));
                    JSONObject leftClick = left.getJSONObject("long_press");
                    return getFunctionList(leftClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Cmds for left three_click.
     */
    public static String[] getLeftSclickCMD(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("three_click")) {
                    JSONObject leftClick = left.getJSONObject("three_click");
                    return getFunctionCmdString(leftClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Cmds for left long_press.
     */
    public static String[] getLeftLongCMD(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("long_press")) {
                    JSONObject leftClick = left.getJSONObject("long_press");
                    return getFunctionCmdString(leftClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * UUID of the right single_click gesture, or null.
     */
    public static UUID getRightClickCharacteristic(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("single_click")) {
                    JSONObject rightClick = right.getJSONObject("single_click");
                    return getCharacteristic(rightClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Names for right single_click, parallel to getRightClickCMD, and the list that getRightCIndex
     * searches.
     */
    public static String[] getRightClickFunctionName(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("single_click")) {
                    JSONObject rightClick = right.getJSONObject("single_click");
                    Log.e("ButtonManager","right single_click=" + rightClick.toString());
                    return getFunctionList(rightClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Cmds for right single_click.
     */
    public static String[] getRightClickCMD(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("single_click")) {
                    JSONObject rightClick = right.getJSONObject("single_click");
                    return getFunctionCmdString(rightClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * UUID of the right double_click gesture, or null.
     */
    public static UUID getRightDclickCharacteristic(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("double_click")) {
                    JSONObject rightClick = right.getJSONObject("double_click");
                    return getCharacteristic(rightClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Names for right double_click, logged before parsing.
     */
    public static String[] getRightDclickFunctionName(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("double_click")) {
                    JSONObject rightClick = right.getJSONObject("double_click");
                    Log.e("ButtonManager","right double_click=" + rightClick.toString());
                    return getFunctionList(rightClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Cmds for right double_click.
     */
    public static String[] getRightDclickCMD(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("double_click")) {
                    JSONObject rightClick = right.getJSONObject("double_click");
                    return getFunctionCmdString(rightClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * UUID of the right three_click gesture, or null.
     */
    public static UUID getRightSclickCharacteristic(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("three_click")) {
                    JSONObject rightClick = right.getJSONObject("three_click");
                    return getCharacteristic(rightClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * UUID of the left long_press gesture, or null.
     */
    public static UUID getLeftLongCharacteristic(){
        if(buttonJson != null && buttonJson.has("left")) {
            try {
                JSONObject left = buttonJson.getJSONObject("left");
                if(left.has("long_press")) {
                    JSONObject leftClick = left.getJSONObject("long_press");
                    return getCharacteristic(leftClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * UUID of the right long_press gesture, or null.
     */
    public static UUID getRightLongCharacteristic(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("long_press")) {
                    JSONObject rightClick = right.getJSONObject("long_press");
                    return getCharacteristic(rightClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Names for right three_click, parallel to getRightSclickCMD.
     */
    public static String[] getRightSclickFunctionName(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("three_click")) {
                    JSONObject rightClick = right.getJSONObject("three_click");
                    Log.e("ButtonManager","right three_click=" + rightClick.toString());
                    return getFunctionList(rightClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Names for right long_press, which getRightLIndex searches.
     */
    public static String[] getRightLongFunctionName(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("long_press")) {
                    JSONObject rightClick = right.getJSONObject("long_press");
                    Log.e("ButtonManager","right long_press=" + rightClick.toString());
                    return getFunctionList(rightClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Cmds for right three_click.
     */
    public static String[] getRightSclickCMD(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("three_click")) {
                    JSONObject rightClick = right.getJSONObject("three_click");
                    return getFunctionCmdString(rightClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Cmds for right long_press.
     */
    public static String[] getRightLongCMD(){
        if(buttonJson != null && buttonJson.has("right")) {
            try {
                JSONObject right = buttonJson.getJSONObject("right");
                if(right.has("long_press")) {
                    JSONObject rightClick = right.getJSONObject("long_press");
                    return getFunctionCmdString(rightClick);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * "character" must hold the hyphenated UUID text form. UUID.fromString throws
     * IllegalArgumentException otherwise, and only JSONException is caught here, so that exception
     * reaches the caller of the public getter. A null json or a missing key gives null.
     */
    private static UUID getCharacteristic(JSONObject json){
        if(json != null && json.has("character")){
            try {
                String character = json.getString("character");
                return UUID.fromString(character);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Builds one cmd per "list" entry, in order. An empty list gives a zero-length array, not
     * null. If any entry is not an object or lacks "cmd", the JSONException makes the whole result
     * null rather than returning the entries read so far.
     */
    private static String[] getFunctionCmdString(JSONObject json){
        if(json != null && json.has("list")){
            try {
                JSONArray list = json.getJSONArray("list");
                String[] cmds = new String[list.length()];
                for(int i = 0 ; i < list.length() ; i ++){
                    cmds[i] = list.getJSONObject(i).getString("cmd");
                }
                return cmds;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same walk as getFunctionCmdString but reads "name", so for a well-formed list the two arrays
     * have equal length and order. For example, [{name:"A",cmd:"x"},{name:"B",cmd:"y"}] gives
     * ["A","B"] here and ["x","y"] there. One entry without "name" makes the result null.
     */
    private static String[] getFunctionList(JSONObject json){
        if(json != null && json.has("list")){
            try {
                JSONArray list = json.getJSONArray("list");
                String[] names = new String[list.length()];
                for(int i = 0 ; i < list.length() ; i ++){
                    names[i] = list.getJSONObject(i).getString("name");
                }
                return names;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
