package com.valnelor.earphonesetup.ota.jldevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.jieli.jl_bt_ota.constant.ErrorCode;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.ota.OTAListener;

import java.io.IOException;
import java.util.UUID;

/**
 * Updates a JieLi earphone over an RFCOMM link (serial port profile) to the earbud's classic
 * address: the JieLi OTA manager sends the file over the socket's streams. The link is opened on
 * resume; when it cannot be, the screen hears onSPPConnectFail and moves to JLBLEOTAPresenter.
 */
public class JLOTAPresenter extends JLUpgradePresenter {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket socket;

    public JLOTAPresenter(OTAListener listener, Devicebind earphone) {
        super(listener, earphone);
    }

    @Override
    public boolean isConnected() {
        BluetoothSocket s = socket;
        return s != null && s.isConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isConnected()) {
            new Thread(() -> connect(false)).start();
        }
    }

    @Override
    public void startOta(String file) {
        new Thread(() -> {
            if (!connect(true)) return;
            try {
                otaManager.startOTA(file, socket.getInputStream(), socket.getOutputStream(), this);
            } catch (IOException e) {
                onError(ErrorCode.ERR_LINK, e.getMessage());
            }
        }).start();
    }

    /**
     * Opens the link unless it is up. Only a link opened on resume is reported as connected (the
     * screen then prepares the file). A failure asks the screen for the BLE presenter, with 1 when
     * an update was asked for, so that it starts there.
     */
    private synchronized boolean connect(boolean forUpdate) {
        if (isConnected()) return true;
        try {
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(earphone.getMac())
                    .createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
        } catch (Exception e) {
            Log.e("JLOTA", "connect failed: " + e.getMessage());
            closeSocket();
            if (listener != null) {
                listener.onSPPConnectFail(forUpdate ? 1 : 0);
            }
            return false;
        }
        if (!forUpdate && listener != null) {
            listener.onSPPConnected();
        }
        return true;
    }

    /**
     * A broken link is closed, so that the next update opens it anew.
     */
    @Override
    public void onError(int code, String message) {
        if (code == ErrorCode.ERR_LINK) closeSocket();
        super.onError(code, message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeSocket();
    }

    private void closeSocket() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            Log.e("JLOTA", "close failed: " + e.getMessage());
        }
        socket = null;
    }
}
