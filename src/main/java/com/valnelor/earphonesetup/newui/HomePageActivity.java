/*
 * Drives the home screen for the current earphone: it loads the device's control-panel description
 * from an asset file, draws earbud images and per-key function buttons, and keeps a BLE link to
 * the device. Connection work goes through QCYConnectManager, and delayed mHandler messages time
 * reconnect retries, a fallback SPP open, battery polling and the connect-failure dialog. Link and
 * data events arrive as EventBus messages in onMessageReceive, which filters most of them by the
 * current BLE MAC and then updates the view model, re-reads device state or reposts events. The
 * isConnected flag decides whether refreshView draws real key buttons or three placeholders per
 * side. onResume restarts connection and battery polling, onPause stops polling and closes SPP,
 * and onDestroy releases the JL session and unregisters the Bluetooth receiver.
 */
package com.valnelor.earphonesetup.newui;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnelor.base.BaseActivity;
import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.databinding.ActivityHomePageBinding;
import com.valnelor.earphonesetup.manager.AnimationManager;
import com.valnelor.earphonesetup.manager.BluetoothSPPManager;
import com.valnelor.earphonesetup.manager.ClassisBluetoothManager;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYCmdManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.manager.controlpan.ControlpanelManager;
import com.valnelor.earphonesetup.model.BleNotifyBean;
import com.valnelor.earphonesetup.model.ControlerPanl;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.model.controlpanel.EarphoneKey;
import com.valnelor.earphonesetup.model.controlpanel.SysEQSeted;
import com.valnelor.earphonesetup.ui.device.ControlPanelViewData;
import com.valnelor.earphonesetup.ui.device.ControlPanelViewModel;
import com.valnelor.earphonesetup.utils.ClassicBtUtil;
import com.valnelor.earphonesetup.utils.DialogUtilsV2;
import com.valnelor.earphonesetup.view.VolumeProgressView;
import com.valnelor.manager.ToastManager;
import com.valnelor.utils.FileUtils;
import com.valnelor.utils.QCYLog;
import com.valnelor.utils.SPManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses mHandler, mContext and windowNoShow from BaseActivity; the message codes queued on mHandler
 * in this class are handled in handlerManager below.
 */
public class HomePageActivity extends BaseActivity {
    /**
     * Current device from EarphoneListManager; it supplies the BLE MAC, the two classic MACs,
     * battery values and the control-panel asset path. Most handlers dereference it without a
     * check.
     */
    private Devicebind earphone;
    private TextView connectingTextView;
    private BroadcastReceiver mBluetoothReceiver;
    /**
     * Parsed from the device's asset JSON in refreshView; null until that succeeds, and the
     * key-button, image and EQ code checks for that.
     */
    private ControlerPanl controlerPanl;
    /**
     * True only after the connect event for currentMac; onWaitView resets it, so a disconnect or a
     * missing device hides settings and key buttons.
     */
    private boolean isConnected;
    /**
     * BLE MAC used to filter EventBus messages and to build SharedPreferences keys; the filtered
     * cases call currentMac.equals, so they need a current device.
     */
    private String currentMac;
    private int curANCMode = -1;
    /**
     * Last version read from the device; null or "0.0.0" makes each battery event request the
     * version again.
     */
    private String curVersion;
    /**
     * Shadows android.util.Log by name, which is why the platform logger is written with its full
     * package in this class.
     */
    private final QCYLog Log = new QCYLog("MainActivity", false);
    /**
     * Created on handler message 12 and closed on message 3, in onPause or when replaced; null
     * until the first SPP attempt.
     */
    private BluetoothSPPManager sppManager;
    private QCYConnectManager qcyConnectManager;

    private VolumeProgressView volumeProgressView;

    private ControlPanelViewModel mViewModel;
    private ActivityHomePageBinding homePageBinding;

    /**
     * Kept so that only one "turn on Bluetooth" prompt exists at a time; cleared when either
     * button is pressed or when showing it fails.
     */
    private Dialog requestBluetoothDialog;
    private Dialog requestConnectBluetoothDialog;
    /**
     * Shared by handler message 2 and event 47; a new dialog is built only when none is showing,
     * and event 44 dismisses it.
     */
    private Dialog restartBluetoothDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model holds the view data bound into the layout; updateView pushes each change
        // into the binding.
        mViewModel = ViewModelProviders.of(this).get(ControlPanelViewModel.class);
        homePageBinding = ActivityHomePageBinding.inflate(getLayoutInflater());
        setContentView(homePageBinding.getRoot());


        // Registered before any connection attempt so A2DP connects that happen during startup can
        // trigger a BLE connect.
        initBroadcastReceiver();

        qcyConnectManager = QCYConnectManager.getInstance(MyApplication.getContext());
        mViewModel.setObservers(this, this::updateView);

        // Without a current device no view is built and currentMac stays null, yet the connection
        // steps below still run.
        earphone = EarphoneListManager.getInstance().getCurDevice();
        if (earphone != null) {
            currentMac = earphone.getBleMac();
            if (currentMac != null) {
                // Remembers the device for the next launch under the "lastUseDevice" key.
                SPManager.getInstance().setStringValueToSP("lastUseDevice", currentMac);
            }
            initView();
        }else {
            android.util.Log.e("11111-----", "earphone == null");
        }

        // Message 12 falls back to opening SPP if BLE has not connected within 5 s;
        // bleConnectSuccess removes it on success.
        mHandler.removeMessages(12);
        mHandler.sendEmptyMessageDelayed(12, 5000);
        findAndConnectBluetooth();


        checkLocationPermissions();
    }


    private void initView() {
        homePageBinding.eqLayout.setVisibility(View.VISIBLE);


        // Looks up a text view inside the included connecting mask; it may be null, so every use
        // is null-checked.
        connectingTextView = findViewById(R.id.dialog_msg);
        refreshView(); //刷新UI
    }


    private void showConnectingProgress() {
        homePageBinding.connectProgressMask.setVisibility(View.VISIBLE);

        if (connectingTextView != null) {
            connectingTextView.setText(R.string.dialog_connecting);
        }
    }

    private void hideConnectingProgress() {
        Log.e("QCYConnectManager", "hideConnectingProgress");
        homePageBinding.connectProgressMask.setVisibility(View.GONE);
    }


    public void backClick(View view) {
        finish();
    }

    /**
     * Rebuilds the control panel from the asset file and restores saved key selections, then
     * redraws images and buttons. Requires earphone to be non-null. The button bar depends on
     * isConnected: placeholders while it is false, real keys once connected.
     */
    private void refreshView() {
        Log.e("refreshView");

        // The path comes from the device record, e.g. a path "abc.json" reads asset
        // "json/abc.json"; a null result skips parsing and keeps any earlier panel.
        JSONObject jsonObject = FileUtils.INSTANCE.readJsonFromAsset("json/" + earphone.getControlPanPath());

        Log.e("getControlPanPath---", earphone.getControlPanPath());

        if (jsonObject != null) {
            try {
                JSONArray layouts = jsonObject.getJSONArray("layouts");
                // The panel is built from the "layouts" array; a JSONException from getJSONArray
                // leaves controlerPanl as it was.
                controlerPanl = new ControlerPanl(layouts);

                ControlerPanl.KeyFunctionLayoutModel kfLayout = controlerPanl.getKfLayoutV2();
                if (kfLayout != null) {
                    for (EarphoneKey leftKey : kfLayout.getLeftKey()) {
                        // Selection key is "<mac>_<eventID>", e.g. MAC AA:BB:CC:DD:EE:FF with
                        // event 3 gives "AA:BB:CC:DD:EE:FF_3"; ItemViewFunButton2 receives the
                        // same MAC, so keys line up per device.
                        String key = String.format("%s_%d", currentMac, leftKey.getEventID());
                        int value = SPManager.getInstance().getIntValueFromSP(key);
                        // Only non-negative stored values are applied; other values keep the
                        // default selection from the JSON.
                        if (value >= 0) {
                            leftKey.setCurSelect(value);
                        }
                    }

                    for (EarphoneKey rightKey : kfLayout.getRightKey()) {
                        String key = String.format("%s_%d", currentMac, rightKey.getEventID());
                        int value = SPManager.getInstance().getIntValueFromSP(key);
                        if (value >= 0) {
                            rightKey.setCurSelect(value);
                        }
                    }
                }

                ControlerPanl.KeyFunctionLayoutModel keyFuncLayoutV1 = controlerPanl.getKfLayoutV1();
                if (keyFuncLayoutV1 != null) {
                    // Unlike the V2 layout, each V1 key list is null-checked before it is
                    // iterated.
                    if (keyFuncLayoutV1.getLeftKey() != null) {
                        for (EarphoneKey leftKey : keyFuncLayoutV1.getLeftKey()) {
                            String key = String.format("%s_%d", currentMac, leftKey.getEventID());
                            int value = SPManager.getInstance().getIntValueFromSP(key);
                            if (value >= 0) {
                                leftKey.setCurSelect(value);
                            }
                        }
                    }


                    if (keyFuncLayoutV1.getRightKey() != null) {
                        for (EarphoneKey rightKey : keyFuncLayoutV1.getRightKey()) {
                            String key = String.format("%s_%d", currentMac, rightKey.getEventID());
                            int value = SPManager.getInstance().getIntValueFromSP(key);
                            if (value >= 0) {
                                rightKey.setCurSelect(value);
                            }
                        }
                    }
                }

                // Publishes the same panel instance to the shared ControlpanelManager and the view
                // model, so other screens see the restored selections.
                ControlpanelManager.getInstance().setControlerPanl(controlerPanl);
                mViewModel.setControlerPanl(controlerPanl, earphone);

            } catch (JSONException e) {
                android.util.Log.e("e---", e.getMessage());
                e.printStackTrace();
            }
        }

        //UI
        refreshImageLayout();

        //按钮栏
        if (isConnected) {
            refreshKeyFunLayout();
        } else {
            onWaitView();
        }
    }


    /**
     * Needs earphone to be non-null; the box image always comes from the device record, while the
     * earbud images need a parsed panel.
     */
    private void refreshImageLayout() {
        android.util.Log.e("earphone.getLeftImg---", String.valueOf(earphone.getLeftImg()));
        android.util.Log.e("earphone.getRightImg---", String.valueOf(earphone.getRightImg()));
        android.util.Log.e("earphone.getIcon()---", String.valueOf(earphone.getIcon()));
        // Without a control panel the earbud pictures are left empty.
        if (controlerPanl != null) {
            homePageBinding.leftDeviceImgview.setImageURI(controlerPanl.getLeftImageUrl());
            homePageBinding.rightDeviceImgview.setImageURI(controlerPanl.getRightImageUrl());
        }
        homePageBinding.deviceBoxImage.setImageURI(earphone.getIcon());
    }

    /**
     * 刷新按键栏
     */
    private void refreshKeyFunLayout() {
        LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //Button Layout
        ControlerPanl.KeyFunctionLayoutModel keyFuncLayout;
        // Devices that support this characteristic prefer the V2 key layout and fall back to V1.
        // All others prefer V1 and fall back to V2. Without a panel, or if neither exists, the
        // buttons already shown are left in place.
        if (controlerPanl == null) {
            return;
        }
        // This checks whether the device supports a characteristic with this UUID; the result
        // selects the layout version.
        if (earphone != null && earphone.checkSuport("0000000D-0000-1000-8000-00805f9b34fb")) {
            keyFuncLayout = controlerPanl.getKfLayoutV2();
            if (keyFuncLayout == null) {
                keyFuncLayout = controlerPanl.getKfLayoutV1();
            }
        } else {
            keyFuncLayout = controlerPanl.getKfLayoutV1();
            if (keyFuncLayout == null) {
                keyFuncLayout = controlerPanl.getKfLayoutV2();
            }
        }
        if (keyFuncLayout == null) {
            return;
        }

        ArrayList<EarphoneKey> leftKey = keyFuncLayout.getLeftKey();

        // Old buttons are removed first so repeated calls, e.g. from updateEarView and again on
        // the connect event, do not stack duplicates.
        homePageBinding.leftButtonLayout.removeAllViews();
        if (leftKey != null) {
            for (int i = 0; i < leftKey.size(); i++) {
                // Each button gets the MAC and its EarphoneKey, and the last argument true marks
                // it as a live key button rather than a placeholder.
                ItemViewFunButton2 itemViewFunButton = new ItemViewFunButton2(mContext, currentMac, leftKey.get(i), true);
                homePageBinding.leftButtonLayout.addView(itemViewFunButton, layoutParamsButton);
            }
        }


        ArrayList<EarphoneKey> rightKey = keyFuncLayout.getRightKey();

        homePageBinding.rightButtonLayout.removeAllViews();
        if (rightKey != null) {
            for (int i = 0; i < rightKey.size(); i++) {
                ItemViewFunButton2 itemViewFunButton = new ItemViewFunButton2(mContext, currentMac, rightKey.get(i), true);
                homePageBinding.rightButtonLayout.addView(itemViewFunButton, layoutParamsButton);
            }
        }
    }

    /**
     * Shows three placeholder buttons per side, labelled by index 0–2 and created with false, and
     * sets both battery labels to the "wait" text. It also clears isConnected, so this is the
     * disconnected state for the whole screen.
     */
    private void onWaitView() {
        LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        homePageBinding.leftButtonLayout.removeAllViews();
        for (int i = 0; i < 3; i++) {
            ItemViewFunButton2 itemViewFunButton2 = new ItemViewFunButton2(mContext, i, false);
            homePageBinding.leftButtonLayout.addView(itemViewFunButton2, layoutParamsButton);
        }
        homePageBinding.rightButtonLayout.removeAllViews();
        for (int i = 0; i < 3; i++) {
            ItemViewFunButton2 itemViewFunButton2 = new ItemViewFunButton2(mContext, i, false);
            homePageBinding.rightButtonLayout.addView(itemViewFunButton2, layoutParamsButton);
        }

        isConnected = false;

        homePageBinding.leftBattery.setText(getResources().getString(R.string.wait));
        homePageBinding.rightBattery.setText(getResources().getString(R.string.wait));
    }

    /**
     * Battery values are shown as integers with a percent sign, e.g. 80 becomes "80%"; a null
     * device leaves the labels as they are.
     */
    private void refreshBattery() {
        if (earphone != null) {
            homePageBinding.leftBattery.setText(earphone.getLeftBattery() + "%");
            homePageBinding.rightBattery.setText(earphone.getRightBattery() + "%");
        }
    }

    private void updateView(ControlPanelViewData viewData) {
        homePageBinding.setViewData(viewData);
    }


    //刷新当前耳机状态
    private void updateEarView() {
        Log.e("updateEarView");
        earphone = EarphoneListManager.getInstance().getCurDevice();
        if (earphone != null) {
            currentMac = earphone.getBleMac();
            if (currentMac != null) {
                SPManager.getInstance().setStringValueToSP("lastUseDevice", currentMac);
            }

            initView();
        } else {
            onWaitView();
        }
    }


    private void initBroadcastReceiver()
    {
        IntentFilter filter = new IntentFilter();
        // Only the A2DP action is acted on below; adapter state changes are received and ignored.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        mBluetoothReceiver = new BroadcastReceiver() {


            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if (action == null)
                    return;

                if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED))
                {
                    // EXTRA_STATE defaults to -1 when missing, which never matches.
                    // BluetoothGatt.STATE_CONNECTED has the same value, 2, as the A2DP connected
                    // state.
                    int states = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);

                    if (states == BluetoothGatt.STATE_CONNECTED) {  //2
                        // Reconnects BLE only while windowNoShow is true (set in onResume and
                        // onPause, cleared by handler message 20) and BLE is not already up.
                        if (windowNoShow) {
                            if (!isBleConnected()) {
                                findAndConnectBluetooth();
                            }
                        }
                    }

                }
            }

        };
        registerReceiver(mBluetoothReceiver, filter);
    }

    /**
     * Connection entry point with four outcomes. With the adapter off it prompts once and returns.
     * With BLE already connected it disconnects and lets message 30 reconnect 1 s later. While a
     * connect is in progress it does nothing. Otherwise it starts a connect and arms the
     * message-30 retry loop when connectBLE reports a new attempt.
     */
    private void findAndConnectBluetooth()
    {
        Log.e("开始搜索连接BLE " + currentMac);

        if (!ClassisBluetoothManager.getInstance().isBluetoothEnable())
        {
            try {
                // The null check keeps a second call from stacking another prompt while one is
                // open.
                if (requestBluetoothDialog == null) {
                    requestBluetoothDialog = DialogUtilsV2.createMessageDialog(this,
                            getResources().getString(R.string.main_openbluetooth),
                            getResources().getString(R.string.main_openbluetooth_tip),
                            getString(R.string.button_ok),
                            getString(R.string.dialog_cancel),
                            new DialogUtilsV2.CommonDialogListener() {
                                @Override
                                public boolean onCancel() {
                                    requestBluetoothDialog = null;
                                    return true;
                                }
                                @Override
                                public boolean onOk() {
                                    // Only asks the adapter to turn on; the connect happens later,
                                    // e.g. through the A2DP broadcast or event 4.
                                    ClassisBluetoothManager.getInstance().openBluetooth();
                                    requestBluetoothDialog = null;
                                    return true;
                                }
                            });

                    requestBluetoothDialog.show();
                }

            }catch (Exception e) {
                // A dialog that failed to show is dropped, so a later call prompts again.
                requestBluetoothDialog = null;
            }
            return;
        }

        if (isBleConnected())
        {
            // An existing link is dropped and rebuilt instead of reused, so the later connect
            // event runs the full read sequence again.
            showConnectingProgress();
            qcyConnectManager.disconnectBLE(currentMac);
            mHandler.removeMessages(30);
            mHandler.sendEmptyMessageDelayed(30, 1000);

            Log.e("连接稳定性", "判断到已连接，断开1S后重连");
            return;
        }
        else
        {
            if (isBleConnecting()) {
                Log.e("连接稳定性", "正在连接，退出");
                return;
            }
        }

        showConnectingProgress();
        Log.e("连接稳定性", "开始连接BLE");
        Log.e("连接稳定性", currentMac);
        // When connectBLE returns false no retry is armed; the spinner stays up until a connect,
        // disconnect or failure event arrives.
        if (qcyConnectManager.connectBLE(currentMac)) {
            mHandler.removeMessages(30);
            mHandler.sendEmptyMessageDelayed(30, 1000);
        }
    }

    /**
     * Both checks ask the headset client about currentMac; with no current device that MAC is
     * null.
     */
    private boolean isBleConnected() {
        return qcyConnectManager.getQcyHeadsetClient().isBleConnected(currentMac);
    }
    private boolean isBleConnecting() {
        return qcyConnectManager.getQcyHeadsetClient().isBleConnecting(currentMac);
    }

    public void onSearch(View view) {
        Intent intent = new Intent(this, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Precondition: earphone is non-null. Without a control panel EQActivity gets no EQ layout.
     */
    public void onEQAction(View view) {
        Intent intent = new Intent(this, EQActivity.class);
        intent.putExtra("deviceMac", earphone.getBleMac());
        intent.putExtra("EQlayout", controlerPanl != null ? controlerPanl.getEqLayout() : null);
        startActivity(intent);
    }

    public void onSetting(View view) {
        // Settings are blocked until the connect event has set isConnected; a toast explains why.
        if (!isConnected) {
            ToastManager.show(this, getString(R.string.device_not_connect));
            return;
        }

        Intent intent = new Intent(this, SettingActivity.class);
        intent.putExtra("EQlayout", controlerPanl != null ? controlerPanl.getEqLayout() : null);
        startActivity(intent);
    }

    @Override
    public void onMessageReceive(EventBusMessage eventBusMessage)
    {
        super.onMessageReceive(eventBusMessage);
        switch (eventBusMessage.getCode())
        {
            // Starts a connect unless BLE is up; unlike the broadcast path, this does not check
            // windowNoShow.
            case 4:
                Log.e("ReadWrite", "EVENT_BLUETOOTH_CONNECTED " + windowNoShow);
                if (!isBleConnected()) {
                    findAndConnectBluetooth();
                }
                break;

            case 42:
                Log.e("MainActivity", currentMac + "--->BLE Connected");
                // The message string carries the MAC; events for other devices are ignored.
                if (eventBusMessage.getMessage().equals(currentMac))
                {
                    // Set before updateEarView so refreshView draws real key buttons instead of
                    // placeholders.
                    isConnected = true;
                    updateEarView();

                    Log.e("MainActivity", currentMac + "--->BLE Connected");
                    // Marks the device record online with 2; disconnect (event 43) sets 1.
                    earphone.setOnline(2);
                    qcyConnectManager.setSendTime(true);
                    // Cancels the SPP fallback and the failure dialog message, then queues the
                    // battery, key-function, EQ, setting and language reads.
                    bleConnectSuccess(currentMac);

                    Log.e("start ReadVersion4");
                    qcyConnectManager.getQcyHeadsetClient().readEarbudSetting(currentMac);
                    qcyConnectManager.readVersion(currentMac);

                    hideConnectingProgress();

                    // Rebuilds the key buttons after the reads are queued; refreshView already did
                    // this once through updateEarView.
                    refreshKeyFunLayout();
                }
                break;

            case 44:
                if (eventBusMessage.getMessage().equals(currentMac)) {
                    // A new attempt is under way for this device, so the pending failure dialog
                    // (message 2) is cancelled and any showing one is closed.
                    mHandler.removeMessages(2);
                    if (restartBluetoothDialog != null && restartBluetoothDialog.isShowing()) {
                        restartBluetoothDialog.dismiss();
                    }

                    showConnectingProgress();
                }

                break;
            case 43:
                if (eventBusMessage.getMessage().equals(currentMac)) {
                    Log.e("MainActivity", currentMac + "--->BLE Disconnected");
                    earphone.setOnline(1);
                    QCYCmdManager.removeJLDevice(currentMac);

                    // Zeroes left, right and box battery in the view model; onWaitView then clears
                    // isConnected and shows placeholders.
                    mViewModel.setBattery(0, 0, 0);
                    onWaitView();
                }

                break;
            case 22:
                // Removes bonds for both classic MACs of the device; see unPairDevices for how
                // addresses are matched.
                unPairDevices(earphone.getMac());
                unPairDevices(earphone.getOtherMac());
                Log.e("aaaabbbbb", "unPairDevices " + earphone.getMac() + earphone.getOtherMac());
                break;
            case 47:
                // Hides the spinner and shows the connect-failure dialog unless one is already
                // showing; errors while showing are swallowed.
                hideConnectingProgress();

                if (restartBluetoothDialog == null || !restartBluetoothDialog.isShowing()) {
                    try {
                        restartBluetoothDialog = DialogUtilsV2.createMessageDialog(mContext,
                                getString(R.string.dialog_connect_fail),
                                getString(R.string.dialog_connect_fail_tip),
                                getString(R.string.dialog_cancel),
                                getString(R.string.add_search_rebtn),
                                new DialogUtilsV2.CommonDialogListener() {
                                    @Override
                                    public boolean onCancel() {

                                        // This button turns the adapter off and back on after 1 s;
                                        // the other button only closes the dialog.
                                        ClassisBluetoothManager.getInstance().closeBluetooth();
                                        mHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ClassisBluetoothManager.getInstance().openBluetooth();
                                            }
                                        }, 1000);
                                        return true;
                                    }

                                    @Override
                                    public boolean onOk() {

                                        return true;
                                    }
                                });

                        restartBluetoothDialog.show();
                    }catch (Exception e) {
                    }
                }
                break;

            case 45:
            {
                String mac = eventBusMessage.getMessage();
                if (currentMac.equals(mac))
                {
                    // Updates the text labels and the view model, then reposts the device as event
                    // 5 for other listeners.
                    refreshBattery();

                    mViewModel.setBattery(earphone.getLeftBattery(), earphone.getRightBattery(), earphone.getBoxBattery());
                    EventBus.getDefault().post(new EventBusMessage(5, earphone));

                    // The version is re-requested on each battery event until event 48 stores a
                    // real value.
                    if (curVersion == null || curVersion.equals("0.0.0")) {
                        Log.e("start ReadVersion4");
                        qcyConnectManager.readVersion(currentMac);
                    }
                }
            }
            break;
            case 48:
            {
                String mac = eventBusMessage.getMessage();
                if (currentMac.equals(mac))
                {
                    // Caches the version string already stored on the device record, which stops
                    // the version re-reads in the battery case.
                    curVersion = earphone.getVarsionInfo();
                }
            }
            break;
            case 49:
            {
                String mac = eventBusMessage.getMessage();
                if (currentMac.equals(mac))
                {
                    // The payload is an int array; only its first element, the mode, is kept in
                    // curANCMode.
                    int[] data = (int[]) eventBusMessage.getObj();
                    curANCMode = data[0];
                    int mode = data[0];
                    int level = data[1];
                }
            }
            break;
            case 50:
            {
                String mac = eventBusMessage.getMessage();
                if (currentMac.equals(mac))
                {
                    int[] data = (int[]) eventBusMessage.getObj();
                    int leftVolume = data[0];
                    int rightVolume = data[1];
                    int maxVolume = data[2];
                }
            }
            break;
            case 51:
            {
                String mac = eventBusMessage.getMessage();
                if (currentMac.equals(mac))
                {
                    // The cast needs a Boolean payload; a null or other type throws here.
                    boolean isOn = (boolean) eventBusMessage.getObj();
                    onRuerChange(isOn);
                }
            }
            break;

            case 52:
            {
                String mac = eventBusMessage.getMessage();
                if (currentMac.equals(mac))
                {
                    boolean isOn = (boolean) eventBusMessage.getObj();
                    onSleepChange(isOn);
                }
            }
            break;

            case 53:
            {
                String mac = eventBusMessage.getMessage();
                if (currentMac.equals(mac))
                {
                    boolean isOn = (boolean) eventBusMessage.getObj();

                    onDiyanshiChangeChange(isOn);
                }
            }
            break;
            case 46:
            {
                String mac = eventBusMessage.getMessage();
                if (currentMac.equals(mac))
                {
                    BleNotifyBean bleNotifyBean = (BleNotifyBean)eventBusMessage.getObj();
                    // Forwards only the raw notify payload bytes, reposted as event 29.
                    byte[] remote_data = bleNotifyBean.getValue();

                    EventBus.getDefault().post(new EventBusMessage(29, remote_data));
                }
            }
            break;
            case 36: {
                qcyConnectManager.getQcyHeadsetClient().readEarbudSetting(currentMac);
            }
            break;
            case 61:
            {
                // Only the low 16 bits of the vendor id are compared, so higher bits do not affect
                // the match. Devices matching neither branch get no reset write, only the log
                // line.
                if ((earphone.getVendorIdInt() & 0xffff) == 19906
                        || (earphone.getVendorIdInt() & 0xffff) == 19649)
                {
                    qcyConnectManager.getQcyHeadsetClient().sendBleData(earphone.getBleMac(),
                            "00001001-0000-1000-8000-00805f9b34fb", new byte[]{-1, 3, 9, 1, 2});
                }

                if ((earphone.getVendorIdInt() & 0xffff) == 19746) {
                    qcyConnectManager.getQcyHeadsetClient().sendBleData(earphone.getBleMac(),
                            "0000000F-0000-1000-8000-00805f9b34fb", new byte[]{0x01});
                }

                Log.e("---EVENT_RESET_BLESETTING---");

            }
            break;
            case 57:
            {
                // Maps the reported preset index to a preset name from the panel's EQ layout; with
                // no layout or no presets the label is left unchanged.
                ControlerPanl.EQLayoutModel eqLayout = controlerPanl != null ? controlerPanl.getEqLayout() : null;
                if (eqLayout != null)
                {
                    ArrayList<SysEQSeted> sysEQSetedList = eqLayout.getSysEQs();
                    if (sysEQSetedList != null && !sysEQSetedList.isEmpty())
                    {
                        int presetIndex = (int)eventBusMessage.getValue();
                        for (SysEQSeted sysEQSeted : sysEQSetedList) {
                            if (presetIndex == sysEQSeted.getIndex()) {
                                mViewModel.setEQString(sysEQSeted.getName());
                                // The return leaves onMessageReceive entirely, which is harmless
                                // because nothing follows the switch.
                                return;
                            }
                        }
                        // No preset has this index, so the label shows the generic "more" text.
                        mViewModel.setEQString(getString(R.string.equalizer_more));
                    }
                }

            }
            break;

            case 60: {
                // Re-runs the same reads as a successful connect but leaves pending handler
                // messages in place.
                Log.e("QCYConnectManager", "updateBattery-3");
                qcyConnectManager.readBattery(currentMac);
                qcyConnectManager.readKeyFunction(currentMac, null);
                qcyConnectManager.readEQData(currentMac, null);
                qcyConnectManager.readSettingStatus(currentMac);
                mHandler.postDelayed(() -> qcyConnectManager.readLanuage(currentMac), 500);
                break;
            }
        }
    }

    /**
     * Removes the bond of every paired device whose address contains mac, so a substring match
     * counts. removeBond is called by reflection; any failure is printed and the loop goes on. A
     * null mac throws at contains.
     */
    private void unPairDevices(String mac)
    {
        Set<BluetoothDevice> devices = ClassisBluetoothManager.getInstance().getmBluetoothAdapter().getBondedDevices();
        for (BluetoothDevice device : devices) {
            String address = device.getAddress();
            if (address != null) {
                if (address.contains(mac)) {
                    try {
                        Method m = device.getClass().getDeclaredMethod("removeBond");
                        m.invoke(device);
                    } catch (Exception e) { e.printStackTrace();}
                }
            }
        }

    }

    private void bleConnectSuccess(String mac) {
        // Cancels the SPP fallback (12) and the failure dialog (2) because BLE is up.
        mHandler.removeMessages(12);
        mHandler.removeMessages(2);

        Log.e("MainActivity", "BLE连接成功！=>" + mac);

        Log.e("QCYConnectManager", "updateBattery-1");
        qcyConnectManager.readBattery(currentMac);
        qcyConnectManager.readKeyFunction(currentMac, null);
        qcyConnectManager.readEQData(currentMac, null);
        qcyConnectManager.readSettingStatus(currentMac);
        // The language read is delayed 500 ms behind the other reads; it runs on the handler and
        // uses the MAC current at that time.
        mHandler.postDelayed(() -> qcyConnectManager.readLanuage(currentMac), 500);
    }


    /**
     * Each of these three setters reposts the toggle as event 35 with an empty string, a fixed id
     * (6, 16 or 9) and the new state.
     */
    public void onRuerChange(boolean isOn) {
        EventBus.getDefault().post(new EventBusMessage(35,
                "", 6, isOn));
    }

    public void onSleepChange(boolean isOn) {
        EventBus.getDefault().post(new EventBusMessage(35,
                "", 16, isOn));
    }

    public void onDiyanshiChangeChange(boolean isOn) {
        // The mask keeps bits 4–11, so the low nibble is ignored: e.g. 0xD15 & 0xFF0 = 0xD10 =
        // 3344 matches. For other devices game mode is forced off while the event still carries
        // isOn.
        if (earphone != null && (earphone.getVendorIdInt() & 0xFF0) == 3344) {
            qcyConnectManager.setQCCGameMode(isOn);
        } else {
            qcyConnectManager.setQCCGameMode(false);
        }
        EventBus.getDefault().post(new EventBusMessage(35,
                "", 9, isOn));
    }


    @Override
    public void handlerManager(Message msg) {
        super.handlerManager(msg);
        Log.e("MainActivity", "handlerManager " + msg.what);
        // Message 3 closes the SPP link 5 s after it opened; onPause removes it and closes SPP
        // directly.
        if (msg.what == 3) {
            if (sppManager != null) {
                sppManager.closeSPPCom();
            }
        } else if (msg.what == 12) {
            if (connectingTextView != null) {
                connectingTextView.setText(R.string.dialog_connect_tip);
            }
            // The tip text is set even with no device; SPP is then skipped.
            if (earphone == null) return;

            // RD devices skip the SPP fallback entirely; every other device gets a new SPP manager
            // each time message 12 fires.
            if (!earphone.isRDDevice()) {
                //强制打开SPP
                sppManager = new BluetoothSPPManager();
                sppManager.setListener(new BluetoothSPPManager.SPPListener() {
                    @Override
                    public void SPPConnectSuccess(BluetoothDevice bluetoothDevice, BluetoothSocket bluetoothSocket) {
                        Log.e("SPP Open Success");
                        // Schedules the close, so SPP stays open for about 5 s per fallback.
                        mHandler.sendEmptyMessageDelayed(3, 5000);
                    }

                    @Override
                    public void SPPConnectFail(BluetoothDevice bluetoothDevice) {
                        Log.e("SPP Open Fail");
                    }

                    @Override
                    public void SPPDisconnected(BluetoothDevice bluetoothDevice) {
                        Log.e("SPP Disconnected");
                    }

                    @Override
                    public void SPPDataReceive(byte[] bytes) {

                    }
                });
                openSPPConnect();
            }
        } else if (msg.what == 30)
        {
            // Cancels the failure dialog because a retry is starting.
            mHandler.removeMessages(2);
            android.util.Log.e("getMessage-home--", currentMac);
            // Retry loop: while connectBLE starts a new attempt, message 30 is queued again 1 s
            // later. The loop stops once a link is connecting or up, or message 30 is removed.
            if (qcyConnectManager.connectBLE(currentMac))
            {
                mHandler.sendEmptyMessageDelayed(30, 1000);
            }
        } else if (msg.what == 2) {
            // Shown only if no failure dialog is visible; exceptions while building or showing it
            // are ignored.
            if (restartBluetoothDialog == null || !restartBluetoothDialog.isShowing()) {
                try {
                    restartBluetoothDialog = DialogUtilsV2.createMessageDialog(mContext,
                            getString(R.string.dialog_connect_fail),
                            getString(R.string.dialog_connect_fail_tip),
                            getString(R.string.dialog_cancel),
                            getString(R.string.add_search_rebtn),
                            new DialogUtilsV2.CommonDialogListener() {
                                @Override
                                public boolean onCancel() {

                                    ClassisBluetoothManager.getInstance().closeBluetooth();
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ClassisBluetoothManager.getInstance().openBluetooth();
                                        }
                                    }, 1000);
                                    return true;
                                }

                                @Override
                                public boolean onOk() {

                                    return true;
                                }
                            });

                    restartBluetoothDialog.show();
                }catch (Exception e) {
                }
            }

        } else if (msg.what == 16)
        {
            // Battery polling runs only for JL or QCC devices; other devices stop here and no new
            // message 16 is queued.
            if (earphone != null && (earphone.isJLDevice() || earphone.isQCCDevice()))
            {
                if (isBleConnected()) {
                    Log.e("QCYConnectManager", "updateBattery-2");
                    qcyConnectManager.readBattery(currentMac);
                }
                // Polls every 10 s once both raw battery values are above zero, otherwise every 3
                // s until they arrive.
                if (earphone.getLeftBatterySrc() > 0 && earphone.getRightBatterySrc() > 0) {
                    mHandler.sendEmptyMessageDelayed(16, 10000);
                } else {
                    mHandler.sendEmptyMessageDelayed(16, 3000);
                }
            }
        } else if (msg.what == 20)
        {
            // Clears the flag that lets A2DP broadcasts start a BLE connect, then posts event 18.
            windowNoShow = false;
            Log.e("ReadWrite", "Handler " + windowNoShow);
            EventBus.getDefault().post(new EventBusMessage(18));
        }
    else if (msg.what == 26)
    {
        try {
            // Only acts when the volume view exists and is visible; the view is hidden after the
            // fade-out animation ends, and errors are ignored.
            if (volumeProgressView != null && volumeProgressView.getVisibility() == View.VISIBLE) {
                new AnimationManager(mContext).simpleAnimation(volumeProgressView,
                        R.anim.view_hide, new AnimationManager.AnimationFinishListener() {
                            @Override
                            public void onAnimationFinish(View view) {
                                volumeProgressView.setVisibility(View.GONE);
                            }
                        });
            }
        }catch (Exception e) {
        }
    }
}

    /**
     * Opens SPP only when the classic device currently connected is one of the earphone's two
     * MACs. It prefers the bonded device among mac, then otherMac, then the connected device.
     */
    private void openSPPConnect()
    {
        BluetoothAdapter mBluetoothAdapter = ClassisBluetoothManager.getInstance().getmBluetoothAdapter();

        BluetoothDevice mBluetoothDevice = ClassicBtUtil.getConnectedBT(mBluetoothAdapter);

        if (mBluetoothDevice != null) {
            if (mBluetoothDevice.getAddress().equals(earphone.getMac())
                    || mBluetoothDevice.getAddress().equals(earphone.getOtherMac()))
            {
                // getRemoteDevice returns an object even for unpaired addresses, so the bond state
                // decides which address to use.
                BluetoothDevice bluetoothDevice = mBluetoothAdapter.getRemoteDevice(earphone.getMac());
                if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    bluetoothDevice = mBluetoothAdapter.getRemoteDevice(earphone.getOtherMac());
                    if (bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                        bluetoothDevice = ClassicBtUtil.getConnectedBT(mBluetoothAdapter);
                    }
                }

                //先开另外一个，再开当前的
                if (!earphone.getMac().equals(earphone.getOtherMac()))
                {
                    BluetoothDevice otherDevice = mBluetoothAdapter.getRemoteDevice(earphone.getOtherMac());
                    if (otherDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        Log.e("MainActivity", "openSPP0 mac = " + bluetoothDevice.getAddress());
                        sppManager.openSPPCom(otherDevice);
                    }
                }

                // The last fallback may return null, in which case only the other-device open
                // above has run.
                if (bluetoothDevice != null) {
                    Log.e("MainActivity", "openSPP mac = " + bluetoothDevice.getAddress());
                    sppManager.openSPPCom(bluetoothDevice);
                }
            }
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // Event 19 is posted on each resume, before the reconnect check.
        EventBus.getDefault().post(new EventBusMessage(19));
        Log.e("QCYConnectManager", "mainActivity onResume");

        windowNoShow = true;
        Log.e("ReadWrite", "onResume " + windowNoShow);
        Log.e("连接稳定性", "OnResume");
        // Reconnects and re-arms the 5 s SPP fallback only when BLE is down; an existing link is
        // kept.
        if (!isBleConnected()) {
            mHandler.removeMessages(12);
            mHandler.sendEmptyMessageDelayed(12, 5000);
            findAndConnectBluetooth();
        }
        mHandler.removeMessages(16);
        // Battery polling restarts 10 s after each resume; onPause removes it.
        mHandler.sendEmptyMessageDelayed(16, 10000);
    }

    @Override
    protected void onPause() {
        Log.e("MainActivity", "onPause");
        super.onPause();
        // Also set on pause, so A2DP broadcasts can still trigger a BLE connect while the screen
        // is hidden until message 20 clears it.
        windowNoShow = true;
        Log.e("ReadWrite", "onPause " + windowNoShow);
        EventBus.getDefault().post(new EventBusMessage(18));
        mHandler.removeMessages(16);
        // Drops a pending SPP close and closes SPP now, so no SPP link outlives the visible
        // screen.
        mHandler.removeMessages(3);
        if (sppManager != null) {
            sppManager.closeSPPCom();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the battery poll and the SPP fallback so neither fires after destroy.
        mHandler.removeMessages(16);
        mHandler.removeMessages(12);

        if (earphone != null) {
            // JL devices are never disconnected here; others are disconnected only when
            // isBleConnected reports false.
            if (!earphone.isJLDevice() && !isBleConnected())
                qcyConnectManager.disconnectBLE(currentMac);
        }
        hideConnectingProgress();
        EventBus.getDefault().post(new EventBusMessage(18));
        qcyConnectManager.jlRelease();
        try {
            // Wrapped in try because unregistering a receiver that is not registered throws; the
            // error is printed only.
            unregisterReceiver(mBluetoothReceiver);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
