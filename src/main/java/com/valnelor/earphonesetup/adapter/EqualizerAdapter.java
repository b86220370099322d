/*
 * Wraps SimpleAdapter's map-to-view binding and adds a selected index that starts at -1, meaning
 * none; setting it triggers a rebind, though row drawing stays with SimpleAdapter.
 */
package com.valnelor.earphonesetup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EqualizerAdapter extends SimpleAdapter {

    private int currentSelect = -1;
    private final ArrayList<HashMap<String, Object>> mData;

    public EqualizerAdapter(Context context, List<? extends Map<String, ?>> dataList, int layoutId, String[] dataKey, int[] resId) {
        super(context, dataList, layoutId, dataKey, resId);
        // This cast requires the caller to pass an ArrayList of HashMaps; any other List type
        // fails here with ClassCastException.
        mData = (ArrayList<HashMap<String, Object>>) dataList;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    public int getCurrentSelect() {
        return currentSelect;
    }

    public void setCurrentSelect(int currentSelect) {
        this.currentSelect = currentSelect;
        notifyDataSetChanged();
    }
}
