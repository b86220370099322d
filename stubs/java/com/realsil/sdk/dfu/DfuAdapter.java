// Plain stand-in for the Realtek DFU SDK (com.realsil.sdk.dfu; no registry serves it): its link to an
// earbud's classic address is taken as up while Bluetooth is on and the address is valid, and the
// firmware update (DFU) of one earbud is simulated.
package com.realsil.sdk.dfu;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Firmware update of one Realtek earbud at a time; reports go to the DfuCallback from a worker
 * thread.
 */
public class DfuAdapter {
    public static final int ERROR_NOT_CONNECTED = 1, ERROR_FILE = 2;

    public interface DfuCallback {
        void onConnection(boolean connected);

        void onStarted();

        void onProgress(int percent);

        void onCompleted();

        void onError(int code);
    }

    private final DfuCallback callback;
    private volatile boolean connected;

    public DfuAdapter(Context context, DfuCallback callback) {
        this.callback = callback;
    }

    /**
     * Links to the earbud with that classic address.
     */
    public void connect(String address) {
        new Thread(() -> {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            connected = adapter != null && adapter.isEnabled() && BluetoothAdapter.checkBluetoothAddress(address);
            callback.onConnection(connected);
        }).start();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Updates the earbud with that address: simulated, progress over about 2 s, then done.
     */
    public void startOtaProcedure(String address, String filePath) {
        new Thread(() -> {
            if (!BluetoothAdapter.checkBluetoothAddress(address) || !connected) {
                callback.onError(ERROR_NOT_CONNECTED);
                return;
            }
            if (filePath == null || !Files.isReadable(Paths.get(filePath))) {
                callback.onError(ERROR_FILE);
                return;
            }
            callback.onStarted();
            for (int percent = 5; percent <= 100; percent += 5) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                if (!connected) {
                    callback.onError(ERROR_NOT_CONNECTED);
                    return;
                }
                callback.onProgress(percent);
            }
            callback.onCompleted();
        }).start();
    }

    public void close() {
        connected = false;
    }
}
