/*
 * Collects extra configuration cards in a static list in insertion order, skips an object that is
 * already in the list, and returns a card by position.
 */
package com.valnelor.earphonesetup.manager.controlpan;

import java.util.ArrayList;

import org.json.JSONObject;

public class OtherManager {
    private static final ArrayList<JSONObject> otherJsons = new ArrayList<>();

    public static void cleanJson() {
        otherJsons.clear();
    }

    public static int getOtherCount() {
        return otherJsons.size();
    }

    public static void addOtherCard(JSONObject json) {
        if (!otherJsons.contains(json)) {
            otherJsons.add(json);
        }
    }

    /**
     * Positions outside 0 to size minus one fall back to the first card, so the list must hold at
     * least one card.
     */
    public static JSONObject getCardJson(int position) {
        if (position >= 0 && position < otherJsons.size()) {
            return otherJsons.get(position);
        }
        return otherJsons.get(0);
    }
}
