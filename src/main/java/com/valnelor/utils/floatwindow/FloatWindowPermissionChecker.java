package com.valnelor.utils.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.utils.DialogUtilsV2;

/**
 * The popup is started from the background service, which needs the permission to show over
 * other apps.
 */
public class FloatWindowPermissionChecker {

    public static boolean checkFloatWindowPermission() {
        return Settings.canDrawOverlays(MyApplication.getContext());
    }

    /**
     * Explains the permission and offers its settings page, when it is not granted yet.
     */
    public static void askForFloatWindowPermission(Activity activity) {
        if (checkFloatWindowPermission()) return;
        DialogUtilsV2.createMessageDialog(activity, activity.getString(R.string.float_window_title),
                activity.getString(R.string.float_window_tip), activity.getString(R.string.dialog_permission_go),
                activity.getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
                    @Override
                    public boolean onOk() {
                        tryJumpToPermissonPage(activity);
                        return true;
                    }

                    @Override
                    public boolean onCancel() {
                        return true;
                    }
                }).show();
    }

    public static void tryJumpToPermissonPage(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
