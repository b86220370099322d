/*
 * Singleton that loads every saved Devicebind from LitePal on first use, marks each offline and
 * keys it by BLE MAC. The one whose MAC matches the "lastUseDevice" preference becomes the current
 * earphone. Each add or delete publishes a copy of the map through LiveData, so observers
 * registered with setObservers never hold the map being changed. Lookups find a record by BLE MAC
 * ignoring case, or match an advertised record to a saved one by the earbuds' classic MACs.
 */
package com.valnelor.earphonesetup.manager;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.Looper;

import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.utils.SPManager;

import org.litepal.LitePal;

import java.util.HashMap;

/**
 * The user's saved earphones, by BLE MAC, loaded from the database, and the one in use now.
 * Screens observe the map; every change is published to them.
 */
public class EarphoneListManager {
    private static EarphoneListManager instance;

    /**
     * Keyed by BLE MAC in the case it was stored with. put and remove use the key as given, while
     * getDeviceItemFromBleMac ignores case.
     */
    private final HashMap<String, Devicebind> devicemap = new HashMap<>();
    private final MutableLiveData<HashMap<String, Devicebind>> liveData = new MutableLiveData<>();
    private Devicebind curDevice;

    public static synchronized EarphoneListManager getInstance() {
        if (instance == null) {
            instance = new EarphoneListManager();
        }
        return instance;
    }

    private EarphoneListManager() {
        String lastUse = SPManager.getInstance().getStringValueFromSP("lastUseDevice");
        for (Devicebind devicebind : LitePal.findAll(Devicebind.class)) {
            // Online 0 on load, because no link is up yet; QCYConnectManager sets 2 on connect and
            // 1 after a link closes.
            devicebind.setOnline(0);
            devicemap.put(devicebind.getBleMac(), devicebind);
            // When the preference is unset or matches no saved MAC, curDevice stays null.
            if (devicebind.getBleMac().equals(lastUse)) {
                curDevice = devicebind;
            }
        }
        publish();
    }

    private void publish() {
        HashMap<String, Devicebind> copy = new HashMap<>(devicemap);
        // setValue is allowed only on the main thread, so other threads use postValue. With
        // postValue, two posts before delivery keep only the last copy.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData.setValue(copy);
        } else {
            liveData.postValue(copy);
        }
    }

    public void setObservers(LifecycleOwner owner, Observer<HashMap<String, Devicebind>> observer) {
        liveData.observe(owner, observer);
    }

    /**
     * Adds the earphone, or replaces the one with the same BLE MAC; null is ignored.
     */
    public synchronized void addEarphone(Devicebind devicebind) {
        if (devicebind == null || devicebind.getBleMac() == null) return;
        // Only the in-memory map changes; unlike deleteEarphone, nothing is written to LitePal
        // here.
        devicemap.put(devicebind.getBleMac(), devicebind);
        publish();
    }

    public synchronized void deleteEarphone(Devicebind devicebind) {
        if (devicebind == null) return;
        devicemap.remove(devicebind.getBleMac());
        // Deletes the database rows with exactly this BLE MAC, so the stored list matches the map.
        LitePal.deleteAll(Devicebind.class, "bleMac = ?", devicebind.getBleMac());
        // Devicebind's equals decides whether the current earphone was the one removed.
        if (devicebind.equals(curDevice)) {
            curDevice = null;
        }
        publish();
    }

    public Devicebind getCurDevice() {
        return curDevice;
    }

    public void setCurDevice(Devicebind devicebind) {
        // Neither published nor written to the lastUseDevice preference.
        curDevice = devicebind;
    }

    public HashMap<String, Devicebind> getDevicemap() {
        // Returns the live map, not a copy, so changes made through it skip publish.
        return devicemap;
    }

    public int getSize() {
        return devicemap.size();
    }

    public Devicebind getDeviceItemFromBleMac(String bleMac) {
        if (bleMac == null) return null;
        for (Devicebind devicebind : devicemap.values()) {
            if (bleMac.equalsIgnoreCase(devicebind.getBleMac())) return devicebind;
        }
        return null;
    }

    /**
     * The saved earphone an advertisement comes from: the same BLE MAC, or either earbud's
     * classic MAC.
     */
    public Devicebind getDeviceItemFromDeviceBind(Devicebind advert) {
        // A BLE MAC match wins, and classic MACs are compared only when it fails.
        Devicebind saved = getDeviceItemFromBleMac(advert.getBleMac());
        if (saved != null) return saved;
        for (Devicebind devicebind : devicemap.values()) {
            if (sameMac(devicebind.getMac(), advert.getMac()) || sameMac(devicebind.getMac(), advert.getOtherMac())
                    || sameMac(devicebind.getOtherMac(), advert.getMac())) {
                return devicebind;
            }
        }
        return null;
    }

    private static boolean sameMac(String a, String b) {
        // A null MAC on the saved side never matches.
        return a != null && a.equalsIgnoreCase(b);
    }
}
