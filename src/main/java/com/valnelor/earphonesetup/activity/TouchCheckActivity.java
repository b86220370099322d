/*
 * onCreate loads the intent's JSON into TouchCheckManager's static state and fills the views from
 * it. When the JSON names a command, it also sends a test-mode command over BLE. checking records
 * that the command was sent, so onDestroy turns test mode off only in that case.
 */
package com.valnelor.earphonesetup.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.manager.QCYCmdManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.manager.controlpan.TouchCheckManager;
import com.valnelor.qcylibrary.dataBean.DataAnalyse;
import com.valnelor.qcylibrary.dataBean.DataBean;
import com.valnelor.qcylibrary.dataBean.TestModeDataBean;

import org.json.JSONObject;

/**
 * The touch check of the earphone (extras "Devicebind": its BLE MAC, "touchCheckJson": the
 * control file's touchCheck object): shows its title, info and the left and right earbud
 * pictures, and puts the earphone into the check (test mode, with the object's cmdID) while the
 * screen is open.
 */
public class TouchCheckActivity extends BaseActivity {
    private String deviceMac;
    private boolean checking;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every command of this screen goes to this MAC.
        deviceMac = getIntent().getStringExtra("Devicebind");
        try {
            // A missing or malformed JSON string throws here; the manager's stored JSON is cleared
            // instead, and the screen still opens.
            TouchCheckManager.setTouchJson(new JSONObject(getIntent().getStringExtra("touchCheckJson")));
        } catch (Exception e) {
            TouchCheckManager.cleanJson();
        }
        ((TextView) findViewById(R.id.touch_title)).setText(TouchCheckManager.getTitle());
        ((TextView) findViewById(R.id.touch_info)).setText(TouchCheckManager.getInfoContent());
        ((SimpleDraweeView) findViewById(R.id.touch_left_img)).setImageURI(TouchCheckManager.getLeftGIFURL());
        ((SimpleDraweeView) findViewById(R.id.touch_right_img)).setImageURI(TouchCheckManager.getRightGIFURL());

        int cmdID = TouchCheckManager.getCmdID();
        // A cmdID of zero or less sends nothing, and onDestroy then sends nothing either.
        if (cmdID > 0) {
            sendTestMode(cmdID);
            checking = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (checking) {
            // TESTMODE_OFF ends the check when the screen closes, whichever cmdID started it.
            sendTestMode(TestModeDataBean.TESTMODE_OFF);
        }
    }

    private void sendTestMode(int value) {
        // Three bytes, the test-mode command id, 1 and the value cut to one byte, are wrapped by
        // getSendData and sent on the setting characteristic.
        QCYConnectManager.getInstance(this).sendBleData(deviceMac, QCYCmdManager.cSetting.toString(),
                DataAnalyse.getSendData(new byte[]{DataBean.CMDID_TESTMODE, 1, (byte) value}));
    }

    public void backClick(View view) {
        onBackPressed();
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_touch_check;
    }
}
