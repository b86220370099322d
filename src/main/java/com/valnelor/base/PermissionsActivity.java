/*
 * Base screen that, on creation, asks for every permission declared in the app manifest that is
 * not yet granted. onCreate reads the declared list (an empty array if that fails),
 * checkPermissions filters it, and requestPermissions either asks at once or first shows a
 * non-cancelable explanation. Results for this request code are consumed with no follow-up.
 */
package com.valnelor.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.valnelor.mixpods.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Description： 申请权限
 */

public abstract class PermissionsActivity extends AppCompatActivity {

    public static final int ACTION_REQUEST_PERMISSIONS = 102;
    /**
     * Declared manifest permissions in manifest order; never null once onCreate has run.
     */
    private String[] mPermissions;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Answers for 102 stop here; other codes go to the superclass.
        if (requestCode != ACTION_REQUEST_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), PackageManager.GET_PERMISSIONS);
            this.mPermissions = packageInfo.requestedPermissions;

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.mPermissions == null) {
            this.mPermissions = new String[0];
        }
        this.checkPermissions();


    }

    private boolean checkPermissions() {
        // Before Android M permissions are granted at install, so nothing is asked and true is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> rqPermissions_list = new ArrayList<String>();
            boolean rationale = false;

            for (int i = 0; i < this.mPermissions.length; i++) {
                // Contacts are never asked for here, even when declared.
                if (this.mPermissions[i].equals("android.permission.READ_CONTACTS")) {
                    continue;
                }

                if (ActivityCompat.checkSelfPermission(this,
                        this.mPermissions[i]) == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }

                // 精确定位只在粗略定位已加入申请列表时一起申请
                if (this.mPermissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // This depends on order: fine location is kept only when coarse location came
                    // earlier in the manifest list and was not granted. For example, with coarse
                    // already granted, coarse never enters the list, so fine is skipped too.
                    if (!rqPermissions_list.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        continue;
                    }
                }

                Log.e("Permint", this.mPermissions[i]);
                rqPermissions_list.add(this.mPermissions[i]);
                // Once any collected permission needs a rationale the flag stays true; an
                // IllegalArgumentException leaves it unchanged.
                if (!rationale) {
                    try {
                        rationale = ActivityCompat
                                .shouldShowRequestPermissionRationale(
                                        this,
                                        this.mPermissions[i]);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }

            String[] rqPermissions = new String[rqPermissions_list.size()];
            rqPermissions_list.toArray(rqPermissions);
            if (rqPermissions.length > 0) {
                this.requestPermissions(rqPermissions, rationale);
            }
            // True only when there was nothing to ask for.
            return rqPermissions.length == 0;
        }
        return true;
    }

    private void requestPermissions(
            final String[] permissions, boolean rationale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The explanation dialog has only an OK button and cannot be dismissed, so the system
            // request follows once the user taps OK.
            if (rationale) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.alert_permissions_title);
                builder.setMessage(R.string.alert_permissions_message);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(PermissionsActivity.this,
                                permissions,
                                ACTION_REQUEST_PERMISSIONS);
                    }

                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(this, permissions,
                        ACTION_REQUEST_PERMISSIONS);
            }
        }
    }
}
