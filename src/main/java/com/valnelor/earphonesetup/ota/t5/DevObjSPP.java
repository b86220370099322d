/*
 * Opens an RFCOMM socket to one device using the first service UUID the device reports, making up
 * to three attempts two seconds apart. A reader thread then forwards every chunk it reads to the
 * inherited onDataReceived. write sends bytes straight to the socket's output stream. close clears
 * the reading flag and closes the socket, which also ends the reader's blocking read.
 */
package com.valnelor.earphonesetup.ota.t5;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.jalbetix.ota.DevObjOTA;
import com.jalbetix.ota.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class DevObjSPP extends DevObjOTA implements Runnable {
    private final BluetoothDevice _device;
    private BluetoothSocket _socket;
    private InputStream _is;
    private OutputStream _os;
    private boolean _isReading = false;
    String TAG = "aw_ota";
    /**
     * Counts down across the recursive reopenSocket calls: the first failure leaves 2, the second
     * 1, and the third 0, which throws, so three attempts in all.
     */
    private int tryCount = 3;

    public DevObjSPP(BluetoothAdapter badapter, BluetoothDevice device) throws Exception {
        super();
        this._is_using_buffer = true;
        this._isLogTxRx = false;
        _device = device;
        // If every attempt fails, the constructor throws and the caller gets no object.
        reopenSocket();
        _block_size = 248;
    }

    public boolean isReading() {
        return _isReading;
    }

    private void reopenSocket() throws Exception {
        if (_device != null) {
            try {
                // A null or empty UUID array throws here and counts as a failed attempt like a
                // failed connect.
                UUID uuid = UUID.fromString(_device.getUuids()[0].toString());
                this._socket = _device.createRfcommSocketToServiceRecord(uuid);
                Log.i(TAG, "socket created");
                this._socket.connect();
                Log.i(TAG, "socket connect");
                // Set before the reader thread starts so its loop runs.
                this._isReading = true;
                _is = _socket.getInputStream();
                _os = _socket.getOutputStream();
                Log.i(TAG, "socket open stream ok");
                new Thread(this).start();
            } catch (Exception e) {
                // The socket of the failed attempt is closed before the next one.
                if (_socket != null) {
                    try {
                        _socket.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
                tryCount--;
                if (tryCount <= 0) {
                    // The exception of the last attempt is the one the caller sees.
                    throw e;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
                reopenSocket();
            }


        }
    }

    public BluetoothDevice getDevice() {
        return _device;
    }

    @Override
    public void write(byte[] buff, String remark) throws Exception {
        _os.write(buff);
        System.out.println(TAG + "[TX]" + Utils.toHexString(buff, -1) + "[" + remark + "]");
    }


    public void close() throws Exception {
        // Cleared before closing so the reader does not loop again after its read fails on the
        // closed socket.
        this._isReading = false;
        if (_socket != null) {
            _socket.close();
            _socket = null;
            Log.i(TAG, "SPP socket closed");
        }
    }

    @Override
    public void run() {
        // A read returns at most 256 bytes, often fewer; copyOf passes on only the count read,
        // e.g. 20 bytes gives a 20-byte array, and it is a fresh array because the buffer is
        // reused on the next read.
        byte[] buffer = new byte[256]; // buffer store for the stream
        int bytes; // bytes returned from read()
        while (this._isReading) {
            try {
                // Read from the InputStream
                bytes = _is.read(buffer);
                // A return of -1 means the stream ended; throwing sends it down the same exit path
                // as a read error, leaving isReading false.
                if (bytes < 0) throw new IOException("end of stream");
                // pass the bytes read on
                onDataReceived(Arrays.copyOf(buffer, bytes));
            } catch (IOException e) {
                Log.e(TAG, "run() read " + e.getMessage());
                /* Handle sever close connection */
                this._isReading = false;
                break;
            }
        }
    }
}
