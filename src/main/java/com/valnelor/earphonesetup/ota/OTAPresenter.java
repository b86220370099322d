package com.valnelor.earphonesetup.ota;

import android.bluetooth.BluetoothDevice;

import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.model.Devicebind;

/**
 * The firmware update of one kind of chip: it links to the earphone, flashes the file handed to
 * startOta and reports to the listener. The screen forwards its lifecycle to it.
 */
public abstract class OTAPresenter {
    protected OTAListener listener;
    protected Devicebind earphone;

    public OTAPresenter(OTAListener listener) {
        this.listener = listener;
    }

    public Devicebind getEarphone() {
        return earphone;
    }

    public abstract boolean isConnected();

    public abstract void startOta(String file);

    /**
     * Opens the serial link to this earbud; presenters that update over another link ignore it.
     */
    public void connectSPP(BluetoothDevice device) {
    }

    /**
     * For chips that update one earbud at a time: which one.
     */
    public void setLeft(boolean isLeft) {
    }

    /**
     * Tells the listener, while the screen still listens, that the update stopped, with the text
     * of stringId.
     */
    protected void error(int code, int stringId) {
        OTAListener l = listener;
        if (l != null) {
            l.onError(code, MyApplication.getContext().getString(stringId));
        }
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onDestroy() {
        listener = null;
    }
}
