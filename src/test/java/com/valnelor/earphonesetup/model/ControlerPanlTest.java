/*
 * Builds ControlerPanl from the layouts arrays of the T5 and T9 asset files and checks which
 * sections each model has and how its key, equalizer, ANC and other entries are read.
 */
package com.valnelor.earphonesetup.model;

import static org.junit.Assert.*;

import com.valnelor.earphonesetup.model.controlpanel.EarphoneKey;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;

public class ControlerPanlTest {

    /**
     * The path is relative to the module directory the tests run in.
     */
    private static ControlerPanl read(String file) throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("src/main/assets/json", file)), "UTF-8");
        return new ControlerPanl(new JSONObject(json).getJSONArray("layouts"));
    }

    @Test
    public void theControlFilesGiveEachModelItsSections() throws Exception {
        ControlerPanl t5 = read("t5.json");
        assertNull(t5.getKfLayoutV2());
        ArrayList<EarphoneKey> right = t5.getKfLayoutV1().getRightKey();
        assertEquals("Double click", right.get(1).getName());
        assertEquals(EarphoneKey.SIDE_RIGHT, right.get(1).getSide());
        assertEquals(5, right.get(1).getEventID());
        ControlerPanl.FunBean fun = right.get(1).getSelectFunList().get(2);
        // A function's command bytes are the key's event id, 5, followed by the function's command
        // id.
        assertArrayEquals(new byte[]{5, (byte) fun.getCmdID()}, fun.getCmdBytes());
        // The current-setting text is the name of the function at curSelect.
        assertEquals(right.get(1).getSelectFunList().get(right.get(1).getCurSelect()).getName(), right.get(1).getCurSetString());
        assertNotNull(t5.getKfLayoutV1().getLeftCallKey().get("Double click"));
        assertNull(t5.getAncLayout());

        ControlerPanl.EQLayoutModel eq = t5.getEqLayout();
        assertEquals(10, eq.getCount());
        assertEquals(10, eq.getxFregString().size());
        assertEquals(1, eq.getSysEQs().get(0).getIndex());
        assertEquals(10, eq.getSysEQs().get(1).getEqs().size());

        assertEquals(1, t5.getOtherItems().get(0).getManufacturers());
        assertEquals(3, t5.getOtherItems().get(1).getType());
        assertArrayEquals(new byte[]{2}, t5.getOtherItems().get(2).getCmdString());

        ControlerPanl t9 = read("t9.json");
        assertNotNull(t9.getKfLayoutV2());
        assertEquals(2, t9.getOtherItems().get(0).getManufacturers());
        assertArrayEquals(new byte[]{(byte) 0xFF, 3, 0x0C, 1, 2}, t9.getAncLayout().getAncItems().get(2).getCmdBytes());
        // A key with an empty function list and selection -1 shows "--".
        assertEquals("--", new EarphoneKey(1, "x", 1, "", new ArrayList<>(), -1).getCurSetString());
    }
}
