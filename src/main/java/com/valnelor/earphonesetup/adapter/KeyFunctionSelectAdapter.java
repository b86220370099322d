/*
 * getView names each selectable function of the key and ticks the row at getCurSelect;
 * setEarphoneKey swaps the key and redraws.
 */
package com.valnelor.earphonesetup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.valnelor.earphonesetup.model.controlpanel.EarphoneKey;

/**
 * The functions a key can be set to, one row each, the one set now ticked.
 */
public class KeyFunctionSelectAdapter extends BaseAdapter {
    private final Context mContext;
    private EarphoneKey earphoneKey;

    public KeyFunctionSelectAdapter(Context context) {
        mContext = context;
    }

    public void setEarphoneKey(EarphoneKey earphoneKey) {
        this.earphoneKey = earphoneKey;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no key the list is empty, so getItem and getView are not reached before
        // setEarphoneKey.
        return earphoneKey == null ? 0 : earphoneKey.getSelectFunList().size();
    }

    @Override
    public Object getItem(int position) {
        return earphoneKey.getSelectFunList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The platform single-choice row is a CheckedTextView, hence the cast.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView : LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(earphoneKey.getSelectFunList().get(position).getName());
        // Set on every bind so a recycled row keeps no old tick; a curSelect that matches no
        // position ticks no row.
        row.setChecked(position == earphoneKey.getCurSelect());
        return row;
    }
}
