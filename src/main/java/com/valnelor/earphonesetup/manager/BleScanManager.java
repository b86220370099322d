/*
 * Singleton around the phone's BLE scanner. getInstance creates it once and registers a receiver
 * on the application context that clears the scanning flag when Bluetooth turns off. scanBleDevice
 * starts the scan or switches its mode, and stopScanBle ends it. The single ScanCallback hands
 * every result, single or batched, to onFound, which posts the matching ones on EventBus. The
 * flags isScaning and isLowLatency are the shared state read by all of these.
 */
package com.valnelor.earphonesetup.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valnelor.earphonesetup.BuildConfig;
import com.valnelor.earphonesetup.model.EventBusMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The app's one BLE scan. Every advertisement with the company's manufacturer data is posted as
 * EventBusMessage(24, BLE MAC, RSSI, the manufacturer data without the company id).
 */
public class BleScanManager {
    private static BleScanManager instance;

    /**
     * True from a started scan until a stop, a scan failure or Bluetooth turning off. It stops the
     * same callback from being started twice.
     */
    private boolean isScaning;
    /**
     * The mode of the last started scan. It is kept across a stop so the no-argument scanBleDevice
     * resumes in it, and it is false (low power) until a caller asks for low latency.
     */
    private boolean isLowLatency;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onFound(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onFound(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Only the flag is reset, so the next scanBleDevice call starts a fresh scan.
            isScaning = false;
        }
    };

    public static synchronized BleScanManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleScanManager();
            // Switching Bluetooth off ends every scan.
            context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // The default of 0 is not STATE_OFF, so an intent without the extra changes
                    // nothing.
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_OFF) {
                        instance.isScaning = false;
                    }
                }
            }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        return instance;
    }

    private void onFound(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        // Results without a scan record, or without data for BuildConfig.CompanyID, are dropped,
        // so subscribers see only the matching advertisements.
        byte[] data = record == null ? null : record.getManufacturerSpecificData(BuildConfig.CompanyID);
        if (data != null) {
            EventBus.getDefault().post(new EventBusMessage(24, result.getDevice().getAddress(), result.getRssi(), data));
        }
    }

    private BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = ClassisBluetoothManager.getInstance().getmBluetoothAdapter();
        // Null when there is no adapter or Bluetooth is off; both public methods then skip the
        // scanner call.
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    /**
     * Starts the scan, or restarts it in the other mode: low latency for the screens that search,
     * low power in the background.
     */
    public synchronized void scanBleDevice(boolean lowLatency) {
        BluetoothLeScanner scanner = getScanner();
        // With Bluetooth off the call returns without touching either flag.
        if (scanner == null) return;
        if (isScaning) {
            // For example, with a low-latency scan running, a call with true returns here, while a
            // call with false stops it and restarts in low power.
            if (isLowLatency == lowLatency) return;
            scanner.stopScan(scanCallback);
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(lowLatency ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_LOW_POWER)
                .build();
        // No filters are passed (null), so every advertisement reaches onFound, which does the
        // filtering.
        scanner.startScan(null, settings, scanCallback);
        isScaning = true;
        isLowLatency = lowLatency;
    }

    /**
     * Starts the scan in the mode it had, low power at first.
     */
    public synchronized void scanBleDevice() {
        if (!isScaning) {
            // Reuses isLowLatency, which stopScanBle leaves as it was.
            scanBleDevice(isLowLatency);
        }
    }

    public synchronized void stopScanBle() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null && isScaning) {
            scanner.stopScan(scanCallback);
        }
        // Cleared even when the scanner is unavailable, so the next start is not skipped.
        isScaning = false;
    }

    public boolean isScaning() {
        return isScaning;
    }

    public boolean isLowLatency() {
        return isLowLatency;
    }
}
