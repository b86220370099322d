/*
 * Periodic background job that makes sure BluetoothDisplayService is running: it logs its work id,
 * returns at once when the service's static isStarted flag is set, and otherwise starts the
 * service, as a foreground service from Android O onward.
 */
package com.valnelor.earphonesetup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.valnelor.earphonesetup.activity.BluetoothDisplayService;
import com.valnelor.utils.LogToFile;

public class CompressWorker extends Worker {
    Context mContext;

    public CompressWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        LogToFile.e("MYTest", "doWork" + getId());
        if (BluetoothDisplayService.isStarted) {
            return Result.success();
        }
        try {
            Intent intent_service = new Intent(this.mContext, BluetoothDisplayService.class);
            intent_service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.mContext.startForegroundService(intent_service);
            } else {
                this.mContext.startService(intent_service);
            }
        } catch (Exception e) {
        }
        // Success is reported even when the start threw, so WorkManager does not retry and the
        // next attempt waits for the next period.
        return Result.success();
    }
}
