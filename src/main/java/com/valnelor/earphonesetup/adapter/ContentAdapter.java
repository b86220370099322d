/*
 * getView inflates item_content or reuses a row, and reads the row's object with opt getters so
 * missing keys show as empty text. Each of the three clicks passes its position to one listener.
 * setArrayData replaces the array and redraws. Clicks read the listener only when they fire, so it
 * can be set at any time.
 */
package com.valnelor.earphonesetup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valnelor.earphonesetup.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The content list: one row per JSON entry (title, readNum, imgUrl, coverUrl, guideName, helpName,
 * description, ...). The cover plays the video, the two buttons open the guide and the help page;
 * what they open is left to the listener. A button without a name is hidden.
 */
public class ContentAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Starts empty so getCount is 0 before data arrives; setArrayData must get a non-null array,
     * because getCount calls length on it.
     */
    private JSONArray arrayData = new JSONArray();
    private AdapterListener listener;

    public interface AdapterListener {
        /** The guide button of the row at position. */
        void onCzsmClick(int position);

        void onHelpClick(int position);

        void onImageClick(int position);
    }

    public ContentAdapter(Context context) {
        mContext = context;
    }

    public void setArrayData(JSONArray arrayData) {
        this.arrayData = arrayData;
        notifyDataSetChanged();
    }

    public JSONArray getArrayData() {
        return arrayData;
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return arrayData.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null, not an exception, where the entry is missing or is not an
        // object.
        return arrayData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; every field and listener is set again below, so nothing from
        // its last position stays.
        View row = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.item_content, parent, false);
        JSONObject item = arrayData.optJSONObject(position);
        // An entry that is not an object shows as an empty row.
        if (item == null)
            item = new JSONObject();
        ((SimpleDraweeView) row.findViewById(R.id.content_cover)).setImageURI(item.optString("coverUrl"));
        ((SimpleDraweeView) row.findViewById(R.id.content_icon)).setImageURI(item.optString("imgUrl"));
        ((TextView) row.findViewById(R.id.content_title)).setText(item.optString("title"));
        // optString gives "" for a missing key, so a row with no readNum leaves the count blank
        // instead of formatting an empty number.
        String readNum = item.optString("readNum");
        ((TextView) row.findViewById(R.id.content_read)).setText(readNum.isEmpty() ? "" : mContext.getString(R.string.content_read_num, readNum));
        ((TextView) row.findViewById(R.id.content_description)).setText(item.optString("description"));
        setButton(row.findViewById(R.id.content_guide), item.optString("guideName"));
        setButton(row.findViewById(R.id.content_help), item.optString("helpName"));

        // The null check ignores clicks made before setListener.
        row.findViewById(R.id.content_cover).setOnClickListener(v -> {
            if (listener != null) listener.onImageClick(position);
        });
        row.findViewById(R.id.content_guide).setOnClickListener(v -> {
            if (listener != null) listener.onCzsmClick(position);
        });
        row.findViewById(R.id.content_help).setOnClickListener(v -> {
            if (listener != null) listener.onHelpClick(position);
        });
        return row;
    }

    private static void setButton(TextView button, String name) {
        button.setText(name);
        // GONE, not INVISIBLE, so a hidden button takes no space.
        button.setVisibility(name.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
