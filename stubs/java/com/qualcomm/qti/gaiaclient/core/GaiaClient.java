// Plain stand-in for the Qualcomm GAIA client SDK (com.qualcomm.qti.gaiaclient; no registry serves
// it): it opens a real GATT link to the earphone's BLE address and simulates the firmware upgrade.
package com.qualcomm.qti.gaiaclient.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A GAIA link to one earphone over GATT, and its firmware upgrade.
 */
public class GaiaClient {
    public static final int ERROR_NOT_CONNECTED = 1, ERROR_FILE = 2;

    /**
     * Told each time the link comes up (true) or fails or drops (false).
     */
    public interface ConnectionListener {
        void onConnection(boolean connected);
    }

    public interface UpgradeListener {
        void onStarted();

        void onProgress(int percent);

        void onComplete();

        void onError(int code);
    }

    private final Context context;
    private BluetoothGatt gatt;
    private volatile boolean connected;

    public GaiaClient(Context context) {
        this.context = context;
    }

    public void connect(String bleMac, ConnectionListener listener) {
        disconnect();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(bleMac)) {
            listener.onConnection(false);
            return;
        }
        gatt = adapter.getRemoteDevice(bleMac).connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                connected = newState == BluetoothProfile.STATE_CONNECTED;
                listener.onConnection(connected);
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Upgrades the earphone with the file: simulated, progress over about 2 s, then done; a dropped
     * link stops it.
     */
    public void startUpgrade(String filePath, UpgradeListener listener) {
        new Thread(() -> {
            if (filePath == null || !Files.isReadable(Paths.get(filePath))) {
                listener.onError(ERROR_FILE);
                return;
            }
            listener.onStarted();
            for (int percent = 5; percent <= 100; percent += 5) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                if (!connected) {
                    listener.onError(ERROR_NOT_CONNECTED);
                    return;
                }
                listener.onProgress(percent);
            }
            listener.onComplete();
        }).start();
    }

    public void disconnect() {
        connected = false;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }
}
