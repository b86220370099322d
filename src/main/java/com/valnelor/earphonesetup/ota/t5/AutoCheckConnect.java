/*
 * Polls once a second on a background thread for a bonded Bluetooth device that is currently
 * connected and whose address matches one of the presenter's earphone addresses, and hands that
 * device to the presenter's connectSPP. checkBTState caches the default adapter and starts the
 * thread only when Bluetooth is enabled and isConnecting is false. The loop ends once isConnecting
 * turns true, which the presenter sets after a socket opens or on pause. The adapter's connection
 * state and each device's connected flag are read through reflection.
 */
package com.valnelor.earphonesetup.ota.t5;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.valnelor.earphonesetup.ota.OTAPresenter;

import java.lang.reflect.Method;
import java.util.Set;

public class AutoCheckConnect implements Runnable {
    OTAPresenter _presenter;
    /**
     * Volatile because the polling thread reads it while the presenter writes it from other
     * threads; true ends the loop at its next check and keeps checkBTState from starting a thread.
     */
    public volatile boolean isConnecting = false;
    BluetoothAdapter mBtAdapter;
    String TAG = "aw_ota";


    public AutoCheckConnect(OTAPresenter presenter) {
        _presenter = presenter;

    }

    /**
     * Null until checkBTState has run.
     */
    public BluetoothAdapter getAdatper() {
        return mBtAdapter;
    }

    @Override
    public void run() {
        try {
            Log.e(TAG, "AutoCheckConnect");
            int i = 0;
            while (!isConnecting) {
                i++;
                Log.d(TAG, "check_BT_state=" + i);
                findConnectedDevice();
                Thread.sleep(1000);

            }
            Log.e(TAG, "AutoCheckConnect end");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public void checkBTState() {
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter != null && mBtAdapter.isEnabled()) {
            Log.d("ConnectActivity", "...Bluetooth ON...");
            if (!isConnecting) {
                new Thread(this).start();
            }
        }
    }

    private void findConnectedDevice() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // getConnectionState is looked up as a declared method and called reflectively; any
            // failure lands in the outer catch, so that pass finds nothing and polling goes on a
            // second later.
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);
            int state = (int) method.invoke(bluetoothAdapter, (Object[]) null);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Log.i("BLUETOOTH", "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                Log.i("BLUETOOTH", "devices:" + devices.size());
                BluetoothDevice bluetoothDev = null;
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    isConnectedMethod.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected) {
                        Log.e("BLUETOOTH", "connected: " + device.getName());
                        // Either address of the pair qualifies, and the first match in the bonded
                        // set's iteration order is taken.
                        if (device.getAddress().equals(_presenter.getEarphone().getMac())
                                || device.getAddress().equals(_presenter.getEarphone().getOtherMac())) {
                            bluetoothDev = device;
                            break;
                        }

                    }
                }

                // only connect when one of the earphone's addresses is connected
                if (bluetoothDev != null) {
                    try {

                        // Runs on this polling thread, so opening the socket, with its retries,
                        // delays the next poll.
                        _presenter.connectSPP(bluetoothDev);
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
