package com.valnelor.earphonesetup.model.controlpanel;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An equalizer preset: a name and one gain (dB) per band. Index 1.. are the model's own presets,
 * 255 (0xFF) the custom curve, and from 256 on the presets the user saved, which are kept in the
 * database.
 */
public class SysEQSeted extends LitePalSupport implements Serializable {
    public static final int CUSTOM = 0xFF;

    private int index = CUSTOM;
    private String name;
    private ArrayList<Integer> eqs = new ArrayList<>();

    public SysEQSeted() {
    }

    public SysEQSeted(int index, String name, ArrayList<Integer> eqs) {
        this.index = index;
        this.name = name;
        this.eqs = eqs;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Integer> getEqs() {
        return eqs;
    }

    public void setEqs(ArrayList<Integer> eqs) {
        this.eqs = eqs;
    }

    /**
     * True when a saved preset already has this name.
     */
    public boolean hasSameName() {
        return LitePal.where("name = ?", name).findFirst(SysEQSeted.class) != null;
    }

    /**
     * Returns the saved preset with the same curve; when there is none, saves this one under the
     * next free index and returns null.
     */
    public SysEQSeted checkOrSave() {
        List<SysEQSeted> saved = LitePal.order("index desc").find(SysEQSeted.class);
        for (SysEQSeted preset : saved) {
            if (eqs.equals(preset.eqs)) return preset;
        }
        index = saved.isEmpty() ? CUSTOM + 1 : saved.get(0).index + 1;
        save();
        return null;
    }

    public void update() {
        save();
    }
}
