/*
 * Shows a settings screen for the earphone that EarphoneListManager reports as current: battery
 * levels, a short device number, and buttons that open the EQ, firmware update and web screens or
 * send commands over BLE. onCreate finds the views first and then fills them from the current
 * device, also building a control panel from a JSON asset named by the device. The reset,
 * clean-records and firmware buttons take entries from that panel's other items by position (1, 2
 * and 0). Reset and clean-records go through onOtherSetting, which asks for confirmation, sends
 * the item's bytes and then posts EventBus messages from a pool thread.
 */
package com.valnelor.earphonesetup.newui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.model.ControlerPanl;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.ota.UpdateActivity;
import com.valnelor.earphonesetup.utils.DialogUtilsV2;
import com.valnelor.manager.ThreadPoolManager;
import com.valnelor.utils.FileUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * description: 设置界面
 */
public class SettingActivity extends BaseActivity {

    /**
     * Looked up once in initView; initData writes into these views, so they must be assigned
     * first.
     */
    private TextView leftBatteryTv;
    private TextView rightBatteryTv;
    private TextView deviceNumberTv;
    private TextView designedByTv;

    /**
     * Captured in initData; when there is no current device it stays null and no text is filled
     * in.
     */
    private Devicebind earphone;
    /**
     * Built from the device's JSON asset; while it is null the reset, clean-records and firmware
     * handlers return at once, and it can only be non-null when earphone is non-null.
     */
    private ControlerPanl controlerPanl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, since initData sets text on the views that initView
        // finds.
        initView();
        initData();
    }

    /**
     * 初始化 View 控件
     */
    private void initView() {
        // 左耳电量
        leftBatteryTv = findViewById(R.id.left_battery);
        // 右耳电量
        rightBatteryTv = findViewById(R.id.right_battery);
        // 设备号
        deviceNumberTv = findViewById(R.id.device_number);
        // 设计者信息
        designedByTv = findViewById(R.id.designed_by);

        designedByTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开网页
                startActivity(new Intent(SettingActivity.this, WebActivity.class));
            }
        });
    }

    /**
     * 初始化数据
     */
    @SuppressLint("SetTextI18n")
    private void initData() {
        earphone = EarphoneListManager.getInstance().getCurDevice();
        if (earphone != null) {
            // 左耳电量
            leftBatteryTv.setText(earphone.getLeftBattery() + "%");
            // 右耳电量
            rightBatteryTv.setText(earphone.getRightBattery() + "%");
            // 设备号
            String macTemp = earphone.getMac();
            // A MAC shorter than 17 characters, or null, is shown as it is.
            String mac = macTemp;
            if (macTemp != null && macTemp.length() >= 17) {
                // A full 17-character MAC keeps only its last three octets without colons, so
                // "12:34:56:78:9A:BC" gives "78:9A:BC" from substring(9), then "789ABC".
                mac = macTemp.substring(9).replace(":", "");
            }
            deviceNumberTv.setText(mac);

            // 设置页控制布局
            try {
                // If the asset cannot be read or has no "layouts" array, controlerPanl stays null
                // and the reset, clean-records and firmware buttons do nothing.
                JSONObject controlerPanlJSON = FileUtils.INSTANCE.readJsonFromAsset("json/" + earphone.getControlPanPath());
                if (controlerPanlJSON != null) {
                    controlerPanl = new ControlerPanl(controlerPanlJSON.getJSONArray("layouts"));
                }
            } catch (Exception e) {
                // A read or parse failure is only logged, and the screen stays usable without the
                // panel.
                e.printStackTrace();
            }
        }
    }

    /**
     * 底部返回按钮 点击事件
     *
     * @param view
     */
    public void backClick(View view) {
        finish();
    }

    /**
     * 恢复出厂设置按钮 点击事件
     * @param view
     */
    public void onResetAction(View view) {
        if (controlerPanl == null) return;
        ArrayList<ControlerPanl.OtherItemModel> otherItemList = controlerPanl.getOtherItems();

        // The item at index 1 drives reset, so with fewer than two items the tap does nothing.
        if (otherItemList.size() > 1) {
            onOtherSetting(earphone.getBleMac(), otherItemList.get(1));
        }
    }

    /**
     * 清除配对记录 点击事件
     * @param view
     */
    public void onCleanRecords(View view) {
        if (controlerPanl == null) return;
        ArrayList<ControlerPanl.OtherItemModel> otherItemList = controlerPanl.getOtherItems();

        // The item at index 2 drives clearing pairing records and needs at least three items.
        if (otherItemList.size() > 2) {
            onOtherSetting(earphone.getBleMac(), otherItemList.get(2));
        }
    }

    /**
     * 确认后向耳机发送对应指令
     * @param mBleMac
     * @param model
     */
    private void onOtherSetting(String mBleMac, ControlerPanl.OtherItemModel model) {
        if (model == null) {
            return;
        }

        // The current device is read again at tap time instead of reusing the earphone field.
        Devicebind curDevice = EarphoneListManager.getInstance().getCurDevice();
        // A QCC device whose connect status is anything other than 3 gets only an information
        // dialog with a single OK button, and no command is sent.
        if (curDevice.isQCCDevice() && curDevice.getEarphoneConnectStatus() != 3) {
            DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.dialog_single_tip),
                            mContext.getString(R.string.dialog_msg_single_tip),
                            mContext.getString(R.string.button_ok), "",
                            new DialogUtilsV2.CommonDialogListener() {
                                @Override
                                public boolean onCancel() {
                                    return true;
                                }

                                @Override
                                public boolean onOk() {
                                    return true;
                                }

                            }).show();

            return;
        }
        String title = model.getTitle();
        String msg = model.getMsg();
        String uuidStr = model.getUuidString();
        // An item without a UUID string writes to the default characteristic
        // 0000000A-0000-1000-8000-00805f9b34fb, and the chosen value also feeds the checks after
        // sending.
        final String characterUuid = (uuidStr == null || uuidStr.isEmpty() ? "0000000A-0000-1000-8000-00805f9b34fb" :  uuidStr);

        final byte[] cmdBytes = model.getCmdString();
        // Items with no command bytes show no dialog and send nothing.
        if (cmdBytes != null && cmdBytes.length > 0) {
            DialogUtilsV2.createMessageDialog(mContext, title, msg,
                            mContext.getString(R.string.button_ok),
                            mContext.getString(R.string.dialog_cancel),
                            new DialogUtilsV2.CommonDialogListener() {
                                @Override
                                public boolean onOk() {
                                    // Runs on confirmation: the write is issued here, and the
                                    // follow-up events go to the normal thread pool.
                                    QCYConnectManager.getInstance(mContext).sendBleData(mBleMac, characterUuid, cmdBytes);
                                    ThreadPoolManager.getNormalThreadPoolProxy().execute(()->{
                                        // When isSendTime reports true, the pool thread waits 300
                                        // ms before posting anything.
                                        if (QCYConnectManager.getInstance(mContext).isSendTime()) {
                                            try {
                                                Thread.sleep(300);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // By Java precedence, each UUID test groups with its
                                        // length and byte checks, and the length test comes first,
                                        // so cmdBytes[2] is only read when the array has four
                                        // bytes. For example, UUID 00001001-... with bytes
                                        // {0,0,2,0} or {0,0,3,0} takes this branch, as do type 4
                                        // and a single 0x02 on the default UUID. The branch posts
                                        // code 22 and closes the screen.
                                        if (model.getType() == 4
                                                || (characterUuid.equalsIgnoreCase("0000000A-0000-1000-8000-00805f9b34fb") && cmdBytes.length == 1 && cmdBytes[0] == 0x02)
                                                || characterUuid.equalsIgnoreCase("00001001-0000-1000-8000-00805f9b34fb") && cmdBytes.length == 4 && (cmdBytes[2] == 2 || cmdBytes[2] == 3)) {
                                            EventBus.getDefault().post(new EventBusMessage(22));
                                            finish();
                                        } else if (model.getType() == 3
                                                || (characterUuid.equalsIgnoreCase("0000000A-0000-1000-8000-00805f9b34fb") && cmdBytes.length == 1 && cmdBytes[0] == 0x01)
                                                || characterUuid.equalsIgnoreCase("00001001-0000-1000-8000-00805f9b34fb") && cmdBytes.length == 4 && cmdBytes[2] == 1) {
                                            // 恢复出厂设置
                                            EventBus.getDefault().post(new EventBusMessage(61));
                                            // The toast is handed back to the UI thread because
                                            // this code runs on a pool thread.
                                            runOnUiThread(() -> Toast.makeText(SettingActivity.this, getResources().getString(R.string.success_reset), Toast.LENGTH_SHORT).show());
                                        }
                                        // Code 60 is posted after either branch, and also when
                                        // neither matches.
                                        EventBus.getDefault().post(new EventBusMessage(60));
                                    });

                                    return true;
                                }

                                @Override
                                public boolean onCancel() {
                                    return true;
                                }
                            }).show();
        }
    }

    /**
     * EQ 按钮 点击事件
     * @param view
     */
    public void onEQ(View view) {
        // This reuses the intent that started this screen, so its extras are passed on to
        // EQActivity along with deviceMac. Without a current device the button does nothing.
        if (earphone == null) return;
        Intent intent = getIntent();
        intent.setClass(this, EQActivity.class);
        intent.putExtra("deviceMac", earphone.getBleMac());
        startActivity(intent);
    }

    /**
     * 固件查询 按钮 点击事件
     * @param view
     */
    public void onFirmwareCheck(View view) {
        // Without a control panel (or current device) or its other items, no OTA type is known
        // and the button does nothing.
        if (controlerPanl == null || controlerPanl.getOtherItems().isEmpty()) return;
        Intent intent = new Intent(this, UpdateActivity.class);
        // OTAType is the manufacturers value of the first other item, sent together with the BLE
        // MAC and the device's current version.
        intent.putExtra("OTAType", controlerPanl.getOtherItems().get(0).getManufacturers());
        intent.putExtra("DeviceMac", earphone.getBleMac());
        intent.putExtra("curVersion", earphone.getVarsionInfo());
        startActivity(intent);
    }

    @Override
    public void onMessageReceive(EventBusMessage message) {
        // Codes 6 and 43 close this screen, and every other code leaves it open.
        switch (message.getCode()) {
            case 6:
            case 43:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutID() {
        // Gives BaseActivity the layout resource for this screen.
        return R.layout.activity_setting;
    }
}
