/*
 * Checks whether the GPS location provider is switched on and, if it is not, offers a dialog that
 * opens the system location settings. The LocationManager is fetched once from the application
 * context and kept in a static field.
 */
package com.valnelor.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.valnelor.base.MyApplication;
import com.valnelor.mixpods.R;

public class LocationPermissionChecker {

    private  static LocationManager locationManager ;

    public static void askForLocationPermission(final Context context) {
        // The dialog appears only when GPS is off and a LocationManager was found; context must be
        // able to host a dialog, such as an Activity, and it also starts the settings screen.
        if (!checkLocationPermission(context)) {
            if (locationManager != null)
                new AlertDialog.Builder(context).setMessage(R.string.location_request).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
        }
    }

    public static boolean checkLocationPermission(Context context) {
        // The first call of either method fills the static field, because askForLocationPermission
        // calls this one first.
        if(locationManager==null) {
            locationManager = (LocationManager) MyApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
        if(locationManager!=null) {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }else{
            return false;
        }
    }
}
