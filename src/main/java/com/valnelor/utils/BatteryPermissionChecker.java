/*
 * Reports whether this app's package is exempt from the system's battery optimizations, using the
 * application-wide context.
 */
package com.valnelor.utils;

import android.content.Context;
import android.os.PowerManager;

import com.valnelor.base.MyApplication;

public class BatteryPermissionChecker {
	public static boolean checkBattery(){
        PowerManager pm = (PowerManager) MyApplication.getContext().getSystemService(Context.POWER_SERVICE);
        return pm.isIgnoringBatteryOptimizations(MyApplication.getContext().getPackageName());
	}
}
