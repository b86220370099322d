/*
 * Each document opens the same way: open puts the localized title and the page's full address (web
 * root plus file name) into an intent for the web screen and starts it.
 */
package com.valnelor.earphonesetup.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valnelor.earphonesetup.BuildConfig;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.activity.WebviewActivity;

/**
 * Opens the app's documents (user agreement, privacy policy, help) in the web screen; they lie
 * under the app's web root.
 */
public class SettingUtils {

    private static void open(Context context, int title, String page) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("Title", context.getString(title));
        // The file name is appended to ROOTURL as is, so the root must end with "/" for the page
        // to land under it.
        intent.putExtra("url", BuildConfig.ROOTURL + page);
        // A context outside an Activity has no task to start into, and without this flag
        // startActivity throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openUserAgreement(Context context) {
        open(context, R.string.user_agreement, "agreement.html");
    }

    public static void openUserPrivacy(Context context) {
        open(context, R.string.privacy_policy, "privacy.html");
    }

    public static void openMobUserPrivacy(Context context) {
        open(context, R.string.mob_privacy_policy, "mob_privacy.html");
    }

    public static void openAPPHelpSetting(Activity activity) {
        open(activity, R.string.app_help, "help.html");
    }
}
