package com.valnelor.earphonesetup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnelor.utils.SPManager;

/**
 * Reacts to any broadcast by opening ServiceLaunchActivity, unless the user turned the popup off.
 * Every exception is swallowed, so the receiver itself never throws.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    private Context mContext;

    @Override
    public void onReceive(Context mContext, Intent intent) {
        // Kept in a field so startWindow can build its intent with this context.
        this.mContext = mContext;
        try {
            if (SPManager.getInstance().getBooleanValueFromSP("isShowWindow", true)) {
                startWindow();
            }
        } catch (Exception e) {
        }
    }

    private void startWindow() {
        try {
            Intent startIntent = new Intent(this.mContext, ServiceLaunchActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            this.mContext.startActivity(startIntent);
        } catch (Exception e) {
        }
    }
}
