/*
 * Dispatches clicks by the clicked view's tag, using the activity's mContext. "fwtk" calls
 * SettingUtils.openUserAgreement, "yszc" calls openUserPrivacy and "mob" calls openMobUserPrivacy.
 * A view with no tag, or any other tag, is only logged.
 */
package com.valnelor.earphonesetup.ui;

import android.util.Log;
import android.view.View;

import com.valnelor.earphonesetup.utils.SettingUtils;

class FirstStartClickListener implements View.OnClickListener {

    /**
     * Held only to reach the activity's mContext for the SettingUtils calls.
     */
    final FirstStartActivityV2 activity;

    FirstStartClickListener(FirstStartActivityV2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Log.e("aaaa", "dianji le " + v.getTag());
        if (v.getTag() != null) {
            // Tags are cast to String, so a view tagged with any other type would throw
            // ClassCastException here.
            String tag = (String) v.getTag();
            if (tag.equals("fwtk")) {
                SettingUtils.openUserAgreement(activity.mContext);
            } else if (tag.equals("yszc")) {
                SettingUtils.openUserPrivacy(activity.mContext);
            } else if (tag.equals("mob")) {
                SettingUtils.openMobUserPrivacy(activity.mContext);
            }
        }
    }
}
