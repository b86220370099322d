package com.valnelor.earphonesetup.manager.airoha;

import android.content.Context;

import com.airoha.sdk.AirohaSDK;

import java.util.Objects;

/**
 * Writes EQ gains to an Airoha earphone as a PEQ preset, through the Airoha SDK's link to the
 * earbud's classic address. One instance, for the earbud last asked for.
 */
public class AirohaPEQManager {
    private static AirohaPEQManager instance;
    private final AirohaSDK sdk = AirohaSDK.getInstance();
    private final String classicMac;

    private AirohaPEQManager(String classicMac) {
        this.classicMac = classicMac;
    }

    public static synchronized AirohaPEQManager getInstance(Context context, String classicMac) {
        if (instance == null || !Objects.equals(instance.classicMac, classicMac)) {
            instance = new AirohaPEQManager(classicMac);
        }
        return instance;
    }

    /**
     * Writes eqs (one gain byte per band) as preset tag, linking to the earbud first if needed.
     */
    public void setGains(int tag, byte[] eqs) {
        if (sdk.isConnected(classicMac)) {
            sdk.setPeqGains(classicMac, tag, eqs);
        } else {
            sdk.connect(classicMac, (mac, connected) -> {
                if (connected) {
                    sdk.setPeqGains(mac, tag, eqs);
                }
            });
        }
    }
}
