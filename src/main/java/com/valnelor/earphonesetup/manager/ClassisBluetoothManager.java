/*
 * Singleton holding the default Bluetooth adapter and, once the system delivers them, proxies for
 * the headset and A2DP profiles. initBluetoothAdapter must run first: until it does, every method
 * sees a null adapter and returns null or false, or does nothing. The ServiceListener fills and
 * clears the profile fields asynchronously, so they can be null shortly after init or after a
 * profile service goes away.
 */
package com.valnelor.earphonesetup.manager;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * The phone's Bluetooth adapter and its headset and A2DP profiles.
 */
public class ClassisBluetoothManager {
    private static ClassisBluetoothManager instance;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothHeadset mBluetoothHeadset;
    private BluetoothA2dp mBluetoothA2dp;

    public static synchronized ClassisBluetoothManager getInstance() {
        if (instance == null) {
            instance = new ClassisBluetoothManager();
        }
        return instance;
    }

    public void initBluetoothAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // On a device without Bluetooth the adapter stays null and init returns without asking for
        // proxies.
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        if (mBluetoothAdapter == null) return;
        // One listener serves both profiles and tells them apart by the profile id.
        BluetoothProfile.ServiceListener listener = new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = (BluetoothHeadset) proxy;
                } else if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp = (BluetoothA2dp) proxy;
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                if (profile == BluetoothProfile.HEADSET) {
                    mBluetoothHeadset = null;
                } else if (profile == BluetoothProfile.A2DP) {
                    mBluetoothA2dp = null;
                }
            }
        };
        // The proxies arrive later through onServiceConnected, not as return values.
        mBluetoothAdapter.getProfileProxy(context, listener, BluetoothProfile.HEADSET);
        mBluetoothAdapter.getProfileProxy(context, listener, BluetoothProfile.A2DP);
    }

    public boolean isBluetoothEnable() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public void openBluetooth() {
        // enable and disable only start the change; isBluetoothEnable reflects it once the adapter
        // has switched.
        if (mBluetoothAdapter != null) mBluetoothAdapter.enable();
    }

    public void closeBluetooth() {
        if (mBluetoothAdapter != null) mBluetoothAdapter.disable();
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public BluetoothHeadset getmBluetoothHeadset() {
        return mBluetoothHeadset;
    }

    public BluetoothA2dp getmBluetoothA2dp() {
        return mBluetoothA2dp;
    }
}
