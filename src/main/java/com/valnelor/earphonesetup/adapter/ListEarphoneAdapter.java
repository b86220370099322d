/*
 * SimpleAdapter binds the from/to fields; getView then loads each row's picture from the "icon"
 * value of the same map.
 */
package com.valnelor.earphonesetup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valnelor.earphonesetup.R;

import java.util.List;
import java.util.Map;

/**
 * The catalogue grid: the mapped texts as a SimpleAdapter shows them, and the model's picture
 * ("icon") in the row's item_icon.
 */
public class ListEarphoneAdapter extends SimpleAdapter {
    private final List<? extends Map<String, ?>> mData;

    public ListEarphoneAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        // The same list SimpleAdapter shows, kept so "icon" can be read by position.
        mData = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        SimpleDraweeView icon = view.findViewById(R.id.item_icon);
        // A row layout without item_icon shows only the texts.
        if (icon != null) {
            // The value must be a String or null, or the cast throws.
            icon.setImageURI((String) mData.get(position).get("icon"));
        }
        return view;
    }
}
