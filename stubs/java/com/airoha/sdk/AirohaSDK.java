// Plain stand-in for the Airoha SDK (com.airoha.sdk; no registry serves it): its link to an earbud's
// classic address is taken as up while Bluetooth is on and the address is valid, a firmware update
// is simulated, and PEQ gains are taken while linked.
package com.airoha.sdk;

import android.bluetooth.BluetoothAdapter;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Airoha SDK's links to earbuds, by classic MAC, their firmware update (FOTA) and PEQ.
 */
public class AirohaSDK {
    public static final int ERROR_NOT_CONNECTED = 1, ERROR_FILE = 2;

    public interface ConnectionListener {
        void onConnection(String mac, boolean connected);
    }

    public interface FotaListener {
        void onStarted();

        void onProgress(int percent);

        void onCompleted();

        void onFailed(int code, String message);
    }

    private static AirohaSDK instance;
    private final Set<String> linked = ConcurrentHashMap.newKeySet();

    public static synchronized AirohaSDK getInstance() {
        if (instance == null) instance = new AirohaSDK();
        return instance;
    }

    /**
     * Links to the earbud on a worker thread and tells the listener (may be null) the outcome.
     */
    public void connect(String mac, ConnectionListener listener) {
        new Thread(() -> {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            boolean up = adapter != null && adapter.isEnabled() && BluetoothAdapter.checkBluetoothAddress(mac);
            if (up) linked.add(mac);
            if (listener != null) listener.onConnection(mac, up);
        }).start();
    }

    public boolean isConnected(String mac) {
        return mac != null && linked.contains(mac);
    }

    /**
     * Updates the earbud with the file: simulated, progress over about 2 s, then done.
     */
    public void startFota(String mac, String filePath, FotaListener listener) {
        new Thread(() -> {
            if (filePath == null || !Files.isReadable(Paths.get(filePath))) {
                listener.onFailed(ERROR_FILE, filePath);
                return;
            }
            listener.onStarted();
            for (int percent = 5; percent <= 100; percent += 5) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                if (!isConnected(mac)) {
                    listener.onFailed(ERROR_NOT_CONNECTED, mac);
                    return;
                }
                listener.onProgress(percent);
            }
            listener.onCompleted();
        }).start();
    }

    /**
     * Sets the gains (one byte per band) of PEQ preset preset; false when the earbud is not linked.
     */
    public boolean setPeqGains(String mac, int preset, byte[] gains) {
        return isConnected(mac) && gains != null;
    }
}
