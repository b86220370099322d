/*
 * Loads sections of the T5 control file into the static EqualizerManager and ButtonManager and
 * checks the values they expose. Both managers keep their JSON in static state, so each test ends
 * with cleanJson to leave them empty for later tests.
 */
package com.valnelor.earphonesetup.manager.controlpan;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlFileSectionsTest {

    /**
     * Reads the asset file from the module path on every call and returns the layout of the given
     * type, failing with the type name when none matches.
     */
    private static JSONObject section(String type) throws Exception {
        JSONArray layouts = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/json/t5.json")), "UTF-8"))
                .getJSONArray("layouts");
        for (int i = 0; i < layouts.length(); i++) {
            if (layouts.getJSONObject(i).getString("type").equals(type)) return layouts.getJSONObject(i);
        }
        throw new AssertionError(type);
    }

    @Test
    public void theEqualizerManagerReadsItsSectionOfTheControlFile() throws Exception {
        EqualizerManager.setEqualizerJson(section("eq"));
        assertEquals(10, EqualizerManager.getCount());
        assertEquals(6, EqualizerManager.getMaxDB());
        assertEquals(UUID.fromString("0000000B-0000-1000-8000-00805f9b34fb"), EqualizerManager.getCharacter());
        int[] freq = EqualizerManager.getFreqArray(0);
        assertEquals(16000, freq[freq.length - 1]);
        assertEquals("16K", EqualizerManager.getFeqString()[9]);
        // An all-zero eleven-byte buffer comes back filled; its last byte equals the tenth value
        // of the first sys_eq entry.
        byte[] preset = EqualizerManager.changeGainData(new byte[11]);
        // vals is a comma-separated string, wrapped in brackets so it parses as a JSON array.
        JSONArray vals = new JSONArray("[" + section("eq").getJSONArray("sys_eq").getJSONObject(0).getString("vals") + "]");
        assertEquals(vals.getInt(9), preset[10]);
        EqualizerManager.cleanJson();
        assertFalse(EqualizerManager.hasEqualizer());
        // Once cleaned, the count falls back to 5.
        assertEquals(5, EqualizerManager.getCount());
    }

    @Test
    public void theLongPressIndexIsThatOfTheLongPressFunction() throws Exception {
        // org.json accepts the unquoted keys and single quotes; three_click selects Play at index
        // 0, so only the long_press choice Next can give index 1.
        String gestures = "{three_click:{music:'Play',list:[{name:'Play'},{name:'Next'}]},"
                + "long_press:{music:'Next',list:[{name:'Play'},{name:'Next'}]}}";
        ButtonManager.setButtonJson(new JSONObject("{left:" + gestures + ",right:" + gestures + "}"));
        assertEquals(1, ButtonManager.getLeftLIndex());
        assertEquals(1, ButtonManager.getRightLIndex());
        ButtonManager.cleanJson();
    }
}
