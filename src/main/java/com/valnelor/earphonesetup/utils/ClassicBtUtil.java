/*
 * Static helpers for an earbud's classic Bluetooth link, each taking its address and the adapter.
 * getDevice turns a valid address into a BluetoothDevice or null, and on null each public method
 * returns false or null, or does nothing. The connection state is read through the hidden
 * BluetoothDevice.isConnected, and the profiles are connected and disconnected through the hidden
 * methods of the same name on BluetoothHeadset and BluetoothA2dp, all by reflection.
 */
package com.valnelor.earphonesetup.utils;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

/**
 * Classic Bluetooth of an earbud: is it connected, and connecting or disconnecting its headset
 * and A2DP profiles. The calls the SDK hides are made through reflection.
 */
public class ClassicBtUtil {

    private static BluetoothDevice getDevice(String mac, BluetoothAdapter adapter) {
        // checkBluetoothAddress accepts only upper-case "XX:XX:XX:XX:XX:XX", so a lower-case
        // address gives null instead of an exception from getRemoteDevice.
        if (mac == null || adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) return null;
        return adapter.getRemoteDevice(mac);
    }

    private static boolean isConnected(BluetoothDevice device) {
        try {
            // Any reflection failure, such as the method being absent on this platform, counts as
            // not connected.
            return (boolean) BluetoothDevice.class.getMethod("isConnected").invoke(device);
        } catch (Exception e) {
            return false;
        }
    }

    private static void invoke(BluetoothProfile profile, String method, BluetoothDevice device) {
        if (profile == null) return;
        try {
            // Failures are only logged; a null profile is skipped, so either profile may be
            // absent.
            profile.getClass().getMethod(method, BluetoothDevice.class).invoke(profile, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isClassicBtConnected(String mac, BluetoothAdapter adapter) {
        BluetoothDevice device = getDevice(mac, adapter);
        return device != null && isConnected(device);
    }

    /**
     * Bonded, so it can be connected, and not connected yet.
     */
    public static boolean isCanBtConnect(String mac, BluetoothAdapter adapter) {
        BluetoothDevice device = getDevice(mac, adapter);
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED && !isConnected(device);
    }

    /**
     * The bonded device that is connected now, or null.
     */
    public static BluetoothDevice getConnectedBT(BluetoothAdapter adapter) {
        if (adapter == null) return null;
        // Returns the first connected device in the bonded set's iteration order, so with two
        // connected it can be either one.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (isConnected(device)) return device;
        }
        return null;
    }

    public static void connectHeadsetAndA2dp(String mac, BluetoothAdapter adapter, BluetoothHeadset headset, BluetoothA2dp a2dp) {
        BluetoothDevice device = getDevice(mac, adapter);
        if (device == null) return;
        // Headset first, then A2DP; a failure of one does not stop the other.
        invoke(headset, "connect", device);
        invoke(a2dp, "connect", device);
    }

    public static void disconnectHeadsetAndA2dp(String mac, BluetoothAdapter adapter, BluetoothHeadset headset, BluetoothA2dp a2dp) {
        BluetoothDevice device = getDevice(mac, adapter);
        if (device == null) return;
        invoke(headset, "disconnect", device);
        invoke(a2dp, "disconnect", device);
    }
}
