/*
 * Opens RFCOMM sockets to earbuds, each on its own thread named after the device address. Each
 * thread connects, reports success, then reads into a 256-byte buffer and hands copies to the
 * listener until the read fails or reaches the end of the stream. Open sockets are kept in a list
 * guarded by its own lock, so closeSPPCom can close them from another thread; the blocked read
 * then throws and the thread reports the disconnect. Listener callbacks run on the socket's
 * thread, not the main thread.
 */
package com.valnelor.earphonesetup.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Classic RFCOMM (serial port profile) links to earbuds. Opening one wakes an earbud whose BLE
 * side has not come up; what it sends is handed to the listener.
 */
public class BluetoothSPPManager {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    public interface SPPListener {
        void SPPConnectSuccess(BluetoothDevice bluetoothDevice, BluetoothSocket bluetoothSocket);

        void SPPConnectFail(BluetoothDevice bluetoothDevice);

        void SPPDataReceive(byte[] bytes);

        void SPPDisconnected(BluetoothDevice bluetoothDevice);
    }

    private final List<BluetoothSocket> sockets = new ArrayList<>();
    /**
     * One listener serves every link and is read at each callback; while it is null, events are
     * dropped.
     */
    private SPPListener listener;

    public void setListener(SPPListener listener) {
        this.listener = listener;
    }

    /**
     * Connects on a worker thread, then reads on it until the link closes.
     */
    public void openSPPCom(BluetoothDevice device) {
        new Thread(() -> {
            BluetoothSocket socket;
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // connect blocks until the link is up or fails, which is why the whole sequence
                // runs on a worker thread.
                socket.connect();
            } catch (IOException e) {
                if (listener != null) listener.SPPConnectFail(device);
                return;
            }
            synchronized (sockets) {
                sockets.add(socket);
            }
            if (listener != null) listener.SPPConnectSuccess(device, socket);
            try {
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[256];
                int n;
                // read returns -1 at the end of the stream, which ends the loop. The copy is
                // exactly n bytes long (5 bytes read give a 5-element array), so the buffer can be
                // reused by the next read.
                while ((n = in.read(buffer)) > 0) {
                    if (listener != null) listener.SPPDataReceive(Arrays.copyOf(buffer, n));
                }
            } catch (IOException ignored) {
            }
            synchronized (sockets) {
                // A socket already cleared by closeSPPCom is simply not found here.
                sockets.remove(socket);
            }
            if (listener != null) listener.SPPDisconnected(device);
        }, "SPP " + device.getAddress()).start();
    }

    public void closeSPPCom() {
        synchronized (sockets) {
            for (BluetoothSocket socket : sockets) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            sockets.clear();
        }
    }
}
