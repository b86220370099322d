/*
 * Nearly invisible launcher that keeps BluetoothDisplayService running. onCreate replaces all of
 * the app's WorkManager work with a 15-minute periodic CompressWorker, registers for screen on and
 * off, and sends its task to the background. Each onResume starts the service again and hides the
 * task; screen-off also starts the service, while screen-on only hides the task. onDestroy
 * broadcasts "ServiceDestroy" and unregisters the receiver.
 */
package com.valnelor.earphonesetup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.WindowManager;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.valnelor.earphonesetup.activity.BluetoothDisplayService;

import java.util.concurrent.TimeUnit;

public class ServiceLaunchActivity extends Activity {
    private void log(String log) {
        Log.d("LedLineLog", log);
    }

    /**
     * SCREEN_ON and SCREEN_OFF reach only receivers registered at runtime, which is why this one
     * is registered in onCreate and removed in onDestroy.
     */
    private final BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                    try {
                        log("serviceLaunch LEDlive Revicve " + intent.getAction());
                        moveTaskToBack(true);
                    } catch (Exception e) {
                    }
                } else if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                    try {
                        Intent intent_service = new Intent(ServiceLaunchActivity.this, BluetoothDisplayService.class);
                        intent_service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // From API 26 the service is started with startForegroundService, which
                        // obliges it to call startForeground shortly afterwards.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ServiceLaunchActivity.this.startForegroundService(intent_service);
                        } else {
                            ServiceLaunchActivity.this.startService(intent_service);
                        }
                    } catch (Exception e2) {
                    }
                }
            }
        }
    };

    protected void onResume() {
        super.onResume();
        Log.w("LedLineLog", "ServiceLaunch LEDlive onResume");
        Intent intent_service = new Intent(this, BluetoothDisplayService.class);
        intent_service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent_service);
        } else {
            startService(intent_service);
        }
        // Passing true moves the whole task back even when this activity is not its root, so the
        // screen shows only briefly.
        moveTaskToBack(true);
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("LedLineLog", "ServiceLaunch LEDlive onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_servicelaunch);
        try {
            // cancelAllWork drops every job of the app, not just earlier CompressWorker requests,
            // so repeated onCreate calls do not pile up periodic requests; 15 minutes is
            // WorkManager's minimum period.
            WorkManager.getInstance().cancelAllWork();
            WorkManager.getInstance().enqueue(new PeriodicWorkRequest.Builder(CompressWorker.class, 15, TimeUnit.MINUTES).build());
        } catch (Exception e) {
        } catch (Throwable th) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            registerReceiver(this.mainReceiver, filter);
            moveTaskToBack(true);
            throw th;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(this.mainReceiver, filter);
        moveTaskToBack(true);
    }

    /**
     * Back hides the task instead of finishing, so the activity and its receiver stay alive.
     */
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    protected void onDestroy() {
        // The broadcast goes out before the receiver is unregistered.
        sendBroadcast(new Intent("ServiceDestroy"));
        unregisterReceiver(this.mainReceiver);
        Log.w("LedLineLog", "ServiceLaunch LEDlive onDestroy");
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        Log.w("LedLineLog", "ServiceLaunch LEDlive onPause");
    }

    protected void onStop() {
        super.onStop();
        Log.w("LedLineLog", "ServiceLaunch LEDlive onStop");
    }
}
