/*
 * Holds one app-wide ControlerPanl object behind a lazily created singleton. Callers get the
 * instance with getInstance and then store or read the panel through the setter and getter, which
 * do no validation.
 */
package com.valnelor.earphonesetup.manager.controlpan;

import android.content.Context;

import com.valnelor.earphonesetup.model.ControlerPanl;

public class ControlpanelManager {

    private static ControlpanelManager instance = null;

    public static ControlpanelManager getInstance() {
        // The null test runs once outside and once inside the class lock, so only the first caller
        // in a race builds the instance.
        if (instance == null)
            synchronized (ControlpanelManager.class) {
                if (instance == null)
                    instance = new ControlpanelManager();
            }

        return instance;
    }

    private ControlpanelManager() {
    }

    private ControlerPanl controlerPanl;

    private Context mContext;


    public ControlerPanl getControlerPanl() {
        return controlerPanl;
    }

    public void setControlerPanl(ControlerPanl controlerPanl) {
        this.controlerPanl = controlerPanl;
    }


}
