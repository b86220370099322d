/*
 * Reads equalizer settings from one static JSON object set by setEqualizerJson. While the object
 * or a key is absent, it returns built-in defaults: the name "Equalizer", 5 bands, 6 dB and a
 * fixed characteristic UUID. Preset curves live in the "sys_eq" array and are addressed by 1-based
 * index; index 0 or an out-of-range index selects the top-level "freq" and "q" lists instead.
 * Comma-separated strings are split into numeric arrays on each call. Two extra static arrays act
 * as one-shot overrides: a stored value is handed out once, as a copy, and then cleared.
 */
package com.valnelor.earphonesetup.manager.controlpan;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EqualizerManager {
    private static JSONObject equalizerJson;

    private static int[] freqArrayValues;
    private static int[] earphoneFreqValues;

    /**
     * Clears only the JSON; any frequency arrays stored through the setters stay until they are
     * read.
     */
    public static void cleanJson() {
        equalizerJson = null;
    }

    public static boolean hasEqualizer() {
        return (equalizerJson != null);
    }

    public static String getName() {
        String name = "Equalizer";
        if (equalizerJson != null) {
            if (equalizerJson.has("name")) {
                try {
                    name = equalizerJson.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return name;
    }

    public static int getCount() {
        int count = 5;
        if (equalizerJson != null) {
            if (equalizerJson.has("count")) {
                try {
                    count = equalizerJson.getInt("count");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    public static String getInfoText() {
        String info = "";
        if (equalizerJson != null) {
            if (equalizerJson.has("info")) {
                try {
                    info = equalizerJson.getString("info");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

    public static int getMaxDB() {
        int maxdb = 6;
        if (equalizerJson != null) {
            if (equalizerJson.has("maxdb")) {
                try {
                    maxdb = equalizerJson.getInt("maxdb");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return maxdb;
    }


    /**
     * The default string goes through the same UUID.fromString call as a configured one, so both
     * paths return a UUID object. A JSONException while reading the key leaves the default in
     * place.
     */
    public static UUID getCharacter() {
        String character = "0000000B-0000-1000-8000-00805f9b34fb";
        if (equalizerJson != null) {
            if (equalizerJson.has("character")) {
                try {
                    character = equalizerJson.getString("character");
                    return UUID.fromString(character);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return UUID.fromString(character);
    }

    /**
     * Splits the preset's "q" string on commas, so "0.7,1.0,1.4" gives {0.7, 1.0, 1.4}. Returns
     * null when the preset or the key is missing.
     */
    private static double[] getSyseqQ(JSONObject aEQInfo) {
        double[] values;
        if ((aEQInfo != null) && aEQInfo.has("q")) {
            try {
                String qStr = aEQInfo.getString("q");
                String[] qStrings = qStr.split(",");
                values = new double[qStrings.length];
                for (int j = 0; j < qStrings.length; j++) {
                    values[j] = Double.parseDouble(qStrings[j]);
                }
                return values;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses the top-level "q" list the same way getSyseqQ does. It is used when no preset is
     * selected.
     */
    private static double[] getDefaultQ() {
        double[] values;
        if ((equalizerJson != null) && equalizerJson.has("q")) {
            try {
                String eqStrings = equalizerJson.getString("q");
                String[] qStrings = eqStrings.split(",");
                values = new double[qStrings.length];
                for (int j = 0; j < qStrings.length; j++) {
                    values[j] = Double.parseDouble(qStrings[j]);
                }
                return values;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * index is 1-based into "sys_eq": with three presets, 2 reads element 1, while 0, a negative
     * value or 4 falls back to getDefaultQ. Without a "sys_eq" array the default list is used. A
     * JSONException on the selected element yields null, not the default.
     */
    public static double[] getQArray(int index) {
        JSONArray sysEqList = getSysEqs();
        if ((sysEqList != null)) {
            if (index <= 0 || index > sysEqList.length()) {
                return getDefaultQ();
            } else {
                try {
                    JSONObject jsonObject = sysEqList.getJSONObject(index - 1);
                    return getSyseqQ(jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            }
        } else {
            return getDefaultQ();
        }
    }


    /**
     * Preset frequencies are parsed as plain integers; unlike getDefaultFreq, this method does not
     * expand a K suffix.
     */
    private static int[] getSyseqFreq(JSONObject aEQInfo) {
        int[] values;
        if ((aEQInfo != null) && aEQInfo.has("freq")) {
            try {
                String freqStr = aEQInfo.getString("freq");
                String[] freqStrings = freqStr.split(",");
                values = new int[freqStrings.length];
                for (int j = 0; j < freqStrings.length; j++) {
                    values[j] = Integer.parseInt(freqStrings[j]);
                }
                return values;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A pending override from setFreqArrayValues takes precedence and is consumed: a copy is
     * returned and the field is cleared, so the next call reads the JSON again.
     */
    private static int[] getDefaultFreq() {
        if (freqArrayValues != null) {
            int[] tempFreqArrayValues = freqArrayValues.clone();
            freqArrayValues = null;
            return tempFreqArrayValues;
        } else {
            int[] values;
            if ((equalizerJson != null) && equalizerJson.has("freq")) {
                try {
                    String eqStrings = equalizerJson.getString("freq");
                    String[] freqStrings = eqStrings.split(",");
                    values = new int[freqStrings.length];
                    for (int j = 0; j < freqStrings.length; j++) {
                        // Expands a K or k suffix into thousands before parsing, so "1K" becomes
                        // "1000" and "16k" becomes "16000".
                        String currentString = freqStrings[j].replaceAll("K", "000").replaceAll("k", "000");
                        values[j] = Integer.parseInt(currentString);
                    }
                    return values;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Uses the same 1-based selection as getQArray. A valid index reads that preset's "freq"; any
     * other index goes through getDefaultFreq and may consume its pending override.
     */
    public static int[] getFreqArray(int index) {
        JSONArray sysEqList = getSysEqs();
        if ((sysEqList != null)) {
            if (index <= 0 || index > sysEqList.length()) {
                return getDefaultFreq();
            } else {
                try {
                    JSONObject jsonObject = sysEqList.getJSONObject(index - 1);
                    return getSyseqFreq(jsonObject);
                } catch (JSONException e) {
                    return null;
                }
            }
        } else {
            return getDefaultFreq();
        }
    }

    /**
     * Parses the preset's comma-separated "vals" into integers. Returns null when the preset or
     * the key is missing.
     */
    private static int[] getSysGain(JSONObject aEQInfo) {
        int[] valueList = null;
        if ((aEQInfo != null) && aEQInfo.has("vals")) {
            try {
                String val = aEQInfo.getString("vals");

                String[] valList = val.split(",");
                valueList = new int[valList.length];
                for (int i = 0; i < valList.length; i++) {
                    valueList[i] = Integer.parseInt(valList[i]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return valueList;
    }

    /**
     * Byte 0 carries a 1-based preset number. When it names an existing preset, bytes 1 onward are
     * overwritten in place with that preset's gains, so "vals" needs at least length minus one
     * entries. Each gain is narrowed by a byte cast. For example, {2, 0, 0, 0} with gains "3,-2,5"
     * in the second preset becomes {2, 3, -2, 5}. Any other leading value leaves the array
     * unchanged, and the same array is returned in both cases.
     */
    public static byte[] changeGainData(byte[] gainQZHArray) {
        JSONArray sysEqList = getSysEqs();
        if ((sysEqList != null)) {
            if (gainQZHArray[0] > 0 && gainQZHArray[0] <= sysEqList.length()) {
                try {
                    JSONObject jsonObject = sysEqList.getJSONObject(gainQZHArray[0] - 1);
                    int[] gainValue = getSysGain(jsonObject);
                    if (gainValue != null) {
                        for (int i = 1; i < gainQZHArray.length; i++) {
                            gainQZHArray[i] = (byte) gainValue[i - 1];
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return gainQZHArray;
    }


    /**
     * Returns the raw top-level "freq" tokens with any K suffix left in place. Returns null when
     * there is no equalizer or no "freq" key.
     */
    public static String[] getFeqString() {
        String[] valList = null;
        if ((equalizerJson != null) && equalizerJson.has("freq")) {
            try {
                String freqStr = equalizerJson.getString("freq");
                valList = freqStr.split(",");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return valList;
    }


    /**
     * Returns null when there is no equalizer object or no "sys_eq" key; the getters above use
     * that null to fall back to their defaults.
     */
    public static JSONArray getSysEqs() {
        JSONArray valueList = null;
        if ((equalizerJson != null) && equalizerJson.has("sys_eq")) {
            try {
                return equalizerJson.getJSONArray("sys_eq");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return valueList;
    }

    public static void setEqualizerJson(JSONObject equalizerJson) {
        EqualizerManager.equalizerJson = equalizerJson;
    }


    public static int[] getFreqArrayValues() {
        return freqArrayValues;
    }

    /**
     * Stores a frequency list that the next getDefaultFreq call returns instead of the JSON "freq"
     * list. getFreqArrayValues reads it without clearing it.
     */
    public static void setFreqArrayValues(int[] freqArrayValue) {
        EqualizerManager.freqArrayValues = freqArrayValue;
    }


    /**
     * One-shot read: returns a copy of the stored array and clears it, so a second call returns
     * null until setEarphoneFreqValues is called again.
     */
    public static int[] getEarphoneFreqValues() {
        if (earphoneFreqValues != null) {
            int[] temp = earphoneFreqValues.clone();
            earphoneFreqValues = null;
            return temp;
        }
        return null;
    }

    public static void setEarphoneFreqValues(int[] earphoneFreqValues) {
        EqualizerManager.earphoneFreqValues = earphoneFreqValues;
    }
}
