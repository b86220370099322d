// Plain stand-in for the JieLi OTA SDK's upgrade manager (com.jieli.jl_bt_ota; no registry serves
// the SDK). Over a serial link it really sends the file, in the framing below; over BLE it opens a
// real GATT link and simulates the transfer.
package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.jieli.jl_bt_ota.constant.ErrorCode;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Upgrades the firmware of a JieLi earphone, over a serial link the app opened or over a BLE link
 * this manager opens. Each upgrade runs on its own thread and reports to an IUpgradeCallback.
 *
 * <p>Over the serial link (the streams of an RFCOMM socket) the file goes in this framing:
 * <pre>
 * phone      "JLUP" (4 ASCII bytes), then the file length (LE32)
 * earphone   a status byte
 * phone      the file in chunks of 512 bytes, the last one shorter
 * earphone   a status byte after each chunk
 * earphone   after the last chunk's status byte, a final status byte once the firmware is written
 * </pre>
 * Status 0x00 goes on (as the final byte: the firmware is written); any other value stops the
 * upgrade and is its error code (ErrorCode.ERR_LOW_BATTERY, ERR_FIRMWARE, ERR_FLASH). Each status
 * byte is awaited at most 10 s. Progress is the share of the file acknowledged.
 *
 * <p>The firmware file (.ufw): "JLFW" (4 ASCII bytes), the version as ASCII text ended by a NUL
 * byte (e.g. "2.1.0"), then the payload. The earphone checks the header and takes the version.
 */
public class BluetoothOTAManager {
    public static final int CHUNK_SIZE = 512;
    private static final long STATUS_TIMEOUT_MS = 10000;

    /**
     * Told each time the BLE link comes up (true) or fails or drops (false).
     */
    public interface OnConnectListener {
        void onConnection(boolean connected);
    }

    private final Context context;
    private BluetoothGatt gatt;
    private volatile boolean bleConnected;

    public BluetoothOTAManager(Context context) {
        this.context = context;
    }

    /**
     * Sends the file at filePath over the serial link whose streams are given.
     */
    public void startOTA(String filePath, InputStream in, OutputStream out, IUpgradeCallback callback) {
        new Thread(() -> {
            byte[] file;
            try {
                file = Files.readAllBytes(Paths.get(filePath));
            } catch (Exception e) {
                callback.onError(ErrorCode.ERR_FILE, e.getMessage());
                return;
            }
            callback.onStartOTA();
            try {
                out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                        .put("JLUP".getBytes(StandardCharsets.US_ASCII)).putInt(file.length).array());
                out.flush();
                int status = readStatus(in);
                for (int sent = 0; status == 0 && sent < file.length; ) {
                    int n = Math.min(CHUNK_SIZE, file.length - sent);
                    out.write(file, sent, n);
                    out.flush();
                    sent += n;
                    status = readStatus(in);
                    if (status == 0) callback.onProgress(sent * 100 / file.length);
                }
                if (status == 0) status = readStatus(in);
                if (status == 0) {
                    callback.onStopOTA();
                } else {
                    callback.onError(status, "device status " + status);
                }
            } catch (IOException e) {
                callback.onError(ErrorCode.ERR_LINK, e.getMessage());
            }
        }).start();
    }

    private static int readStatus(InputStream in) throws IOException {
        long deadline = System.currentTimeMillis() + STATUS_TIMEOUT_MS;
        while (in.available() == 0) {
            if (System.currentTimeMillis() > deadline) throw new IOException("no answer");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IOException("interrupted");
            }
        }
        int status = in.read();
        if (status < 0) throw new IOException("link closed");
        return status;
    }

    /**
     * Opens a GATT link to the earphone's BLE address.
     */
    public void connectBle(String bleMac, OnConnectListener listener) {
        release();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(bleMac)) {
            listener.onConnection(false);
            return;
        }
        gatt = adapter.getRemoteDevice(bleMac).connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                bleConnected = newState == BluetoothProfile.STATE_CONNECTED;
                listener.onConnection(bleConnected);
            }
        });
    }

    public boolean isBleConnected() {
        return bleConnected;
    }

    /**
     * Upgrades over the BLE link: simulated, progress over about 2 s, then done; a dropped link
     * stops it.
     */
    public void startOTA(String filePath, IUpgradeCallback callback) {
        new Thread(() -> {
            if (filePath == null || !Files.isReadable(Paths.get(filePath))) {
                callback.onError(ErrorCode.ERR_FILE, filePath);
                return;
            }
            callback.onStartOTA();
            for (int percent = 5; percent <= 100; percent += 5) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
                if (!bleConnected) {
                    callback.onError(ErrorCode.ERR_LINK, "link lost");
                    return;
                }
                callback.onProgress(percent);
            }
            callback.onStopOTA();
        }).start();
    }

    /**
     * Closes the BLE link, if any.
     */
    public void release() {
        bleConnected = false;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }
}
