/*
 * Runs the control screen for the earphone that EarphoneListManager reports as current. It builds
 * the panel from a bundled JSON asset, keeps a BLE link to the earphone's BLE address, and shows
 * battery, volume, key, ANC and EQ state. Connection work comes from three sources that lead into
 * findAndConnectBluetooth or handlerManager: lifecycle callbacks, an A2DP broadcast receiver, and
 * EventBus codes delivered to onMessageReceive. Delayed handler messages act as timers for connect
 * retries, the connect-failure dialog, a fallback classic SPP link, battery polling and volume
 * auto-hide. Most paths remove a message before posting it again, so only one copy stays pending.
 * currentMac, earphone and controlerPanl are set in onCreate and initView, and the event, handler
 * and click methods read them afterwards.
 */
package com.valnelor.earphonesetup.ui.device;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.valnelor.base.BaseActivity;
import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.activity.TouchCheckActivity;
import com.valnelor.earphonesetup.activity.VoiceTypeActivity;
import com.valnelor.earphonesetup.databinding.ActivityMainBinding;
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
import com.valnelor.earphonesetup.utils.ClassicBtUtil;
import com.valnelor.earphonesetup.utils.DialogUtilsV2;
import com.valnelor.earphonesetup.view.VolumeProgressView;
import com.valnelor.earphonesetup.view.controlpan.itemview.ItemViewANCModel;
import com.valnelor.earphonesetup.newui.EQActivity;
import com.valnelor.earphonesetup.newui.ItemViewFunButton2;
import com.valnelor.earphonesetup.view.controlpan.moreitem.RootItemView;
import com.valnelor.manager.ToastManager;
import com.valnelor.utils.FileUtils;
import com.valnelor.utils.QCYLog;
import com.valnelor.utils.SPManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlPanelActivity extends BaseActivity {
    /**
     * Holds the view data bound into the layout. Battery values, the EQ label and call-key
     * visibility are set through it rather than directly on views.
     */
    private ControlPanelViewModel mViewModel;
    private ActivityMainBinding activityMainBinding;
    private AnimationManager animationManager;

    /**
     * Parsed panel definition filled by refreshView. The section refresh methods, the EQ event and
     * the click handlers read their layout models from it.
     */
    private ControlerPanl controlerPanl;
    private String earJsonPath;


    private boolean hasNewVersion;
    /**
     * BLE address of the current earphone. The connects, reads and event filters in this screen
     * are keyed on it. It stays null when onCreate finds no current device, because nothing else
     * assigns it.
     */
    private String currentMac;
    /**
     * Last known firmware version. Event 48 sets it, and each battery event checks it so that a
     * null or "0.0.0" value triggers another version read.
     */
    private String curVersion;
    private String curLanuage;
    private Devicebind earphone;

    private QCYConnectManager qcyConnectManager;//蓝牙连接、读写操作管理器
    private BluetoothSPPManager sppManager;//经典蓝牙连接管理器

    private VolumeProgressView volumeProgressView;
    private TextView connectingTextView;//连接提示文字
    private int startType;
    /**
     * ANC mode id reported by the earphone, where -1 means nothing has been reported yet. No ANC
     * item is built as selected until event 49 has stored a mode and refreshANCLayout runs again.
     */
    private int curANCMode = -1;

    private final QCYLog Log = new QCYLog("MainActivity", false);

    /**
     * Callback for a BLE read of the battery bytes. Only result code 0 is passed to
     * receiveBatteryData; any other code is logged and ignored.
     */
    private final BleReadResponse mEarphoneStauts = new BleReadResponse() {
        @Override
        public void onResponse(int code, byte[] data) {
            Log.e("MainActivity", String.format("read: code=%d, %s", code, ByteUtils.byteToString(data)));
            if (code == 0) {
                receiveBatteryData(data);
            }
        }
    };


    private BroadcastReceiver mBluetoothReceiver;
    private Dialog requestBluetoothDialog;
    private Dialog restartBluetoothDialog;
    private Dialog requestConnectBluetoothDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer forwards each new view-data object to updateView, which binds it into the
        // layout.
        mViewModel = ViewModelProviders.of(this).get(ControlPanelViewModel.class);
        activityMainBinding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(activityMainBinding.getRoot());
        animationManager = new AnimationManager(this);
        Log.e("MainActivity onCreate");
        // The receiver is registered here, before the first connect attempt, and unregistered in
        // onDestroy.
        initBroadcastReceiver();
        qcyConnectManager = QCYConnectManager.getInstance(MyApplication.getContext());
        mViewModel.setObservers(this, mControlPanelViewData -> updateView(mControlPanelViewData));

        // When there is no current device, initView is skipped, so the panel, views and volume
        // listener are never set up. The timer and connect attempt below still run.
        earphone = EarphoneListManager.getInstance().getCurDevice();//本地存储的耳机
        if (earphone != null) {
            Log.e("22222-----","earphone == null");
            currentMac = earphone.getBleMac();
            if (currentMac != null) {
                // Saves this address as the last used device before the view is built.
                SPManager.getInstance().setStringValueToSP("lastUseDevice", currentMac);
            }
            initView();
        }else {
            Log.e("11111-----","earphone == null");
        }
        // Message 12 fires after 5 s unless bleConnectSuccess, onBackPressed or onDestroy removes
        // it first. Removing it first keeps only one copy pending.
        mHandler.removeMessages(12);
        mHandler.sendEmptyMessageDelayed(12,5000);

        findAndConnectBluetooth();
    }

    /**
     * Listens for A2DP connection changes. Adapter state changes are in the filter, but onReceive
     * does not act on them.
     */
    private void initBroadcastReceiver() {

        IntentFilter btHeadsetFilter = new IntentFilter();
        btHeadsetFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        btHeadsetFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        mBluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }

                if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                    int connectState = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
                    if (connectState == BluetoothA2dp.STATE_DISCONNECTED) {//断开

                    } else if (connectState == BluetoothA2dp.STATE_CONNECTING) {//正在连接

                    } else if (connectState == BluetoothA2dp.STATE_CONNECTED) {//连接上
                        // A new A2DP connection starts a BLE connect only while windowNoShow is
                        // true and the BLE link is down. This avoids the disconnect branch of
                        // findAndConnectBluetooth while a link is up.
                        if (windowNoShow) {
                            if (!isBleConnected()) {
                                findAndConnectBluetooth();
                            }
                        }
                    }
                }
            }
        };
        registerReceiver(mBluetoothReceiver, btHeadsetFilter);
    }


    private void updateView(ControlPanelViewData mControlPanelViewData) {
        activityMainBinding.setViewData(mControlPanelViewData);
    }

    /**
     * Shows the panel's left and right images and copies their URLs onto the current earphone
     * object.
     */
    private void refreshImageLayout() {
        activityMainBinding.leftDeviceImgview.setImageURI(controlerPanl.getLeftImageUrl());
        activityMainBinding.rightDeviceImgview.setImageURI(controlerPanl.getRightImageUrl());

        if (earphone != null) {
            earphone.setLeftImg(controlerPanl.getLeftImageUrl());
            earphone.setRightImg(controlerPanl.getRightImageUrl());
        }
    }

    /**
     * Reads the battery levels and charging flags already stored on the earphone and does not
     * query the device. Call it after receiveBatteryData or a battery event has updated those
     * values.
     */
    private void refreshBattery() {
        if (earphone != null) {
            activityMainBinding.leftBatteryView.setBatteryValue(earphone.getLeftBattery());
            activityMainBinding.rightBatteryView.setBatteryValue(earphone.getRightBattery());
            activityMainBinding.leftBatteryView.setChanage(earphone.isLeftCharging());
            activityMainBinding.rightBatteryView.setChanage(earphone.isRightCharging());
        }
    }

    /**
     * Only the title of the find section is set here, and only when the panel has a find model.
     */
    private void refreshFindEarLayout() {
        if (controlerPanl != null) {
            if (controlerPanl.getFindLayoutModel() != null) {
                activityMainBinding.findviewTitle.setText(controlerPanl.getFindLayoutModel().getName());
            }
        }
    }

    /**
     * Rebuilds the extra settings list from scratch each time. Each item view comes from the
     * RootItemView factory, and any item for which the factory returns null is left out. The
     * 20-pixel top and bottom margins are raw pixels, because setMargins takes pixels.
     */
    private void refreshOtherSettingLayout() {
        if (controlerPanl != null) {
            ArrayList<ControlerPanl.OtherItemModel> otherItemModels = controlerPanl.getOtherItems();
            activityMainBinding.othersettingLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 20, 0, 20);
            if (otherItemModels != null && !otherItemModels.isEmpty()) {
                for (ControlerPanl.OtherItemModel otherItemModel : otherItemModels) {
                    RootItemView rootItemView = RootItemView.getRootItemViewInstance(mContext, currentMac, otherItemModel);
                    if (rootItemView != null) {
                        activityMainBinding.othersettingLayout.addView(rootItemView, params);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the ANC row when the panel has ANC items. When the model or its item list is
     * missing, the old row stays as it was.
     */
    private void refreshANCLayout() {
        if (controlerPanl != null) {
            ControlerPanl.ANCLayoutModel model = controlerPanl.getAncLayout();
            if (model != null) {
                ArrayList<ControlerPanl.ANCItemModel> ancItemModels = model.getAncItems();
                if (ancItemModels != null) {
                    // Each ANC item gets a quarter of the screen width, for example 270 px on a
                    // 1080 px wide screen. The item whose id equals curANCMode is built as
                    // selected.
                    int widht = SCREEN_WIDTH / 4;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widht, LinearLayout.LayoutParams.MATCH_PARENT);
                    activityMainBinding.ancLayout.removeAllViews();
                    for (ControlerPanl.ANCItemModel ancItemModel : ancItemModels) {
                        ItemViewANCModel ancItemView = new ItemViewANCModel(mContext, currentMac, ancItemModel, ancItemModel.getAncID() == curANCMode);
                        activityMainBinding.ancLayout.addView(ancItemView, params);
                    }
                }
            }
        }
    }

    /**
     * Picks the key-function model. If the earphone supports the characteristic UUID below, V2 is
     * preferred and V1 is the fallback; otherwise V1 is preferred and V2 is the fallback. If
     * neither exists, the method returns before clearing anything, so the button rows keep their
     * old content.
     */
    private void refreshKeyFunLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ControlerPanl.KeyFunctionLayoutModel functionLayoutModel = null;

        if (earphone != null && earphone.checkSuport("0000000D-0000-1000-8000-00805f9b34fb")) {
            functionLayoutModel = controlerPanl.getKfLayoutV2();
            if (functionLayoutModel == null) {
                functionLayoutModel = controlerPanl.getKfLayoutV1();
            }
        } else {
            functionLayoutModel = controlerPanl.getKfLayoutV1();
            if (functionLayoutModel == null) {
                functionLayoutModel = controlerPanl.getKfLayoutV2();
            }
        }

        if (functionLayoutModel == null) return;
        //左耳按钮
        ArrayList<EarphoneKey> leftKeys = functionLayoutModel.getLeftKey();
        activityMainBinding.leftButtonLayout.removeAllViews();
        if (leftKeys != null) {
            for (int i = 0; i < leftKeys.size(); i++) {
                ItemViewFunButton2 itemViewFunButton = new ItemViewFunButton2(mContext, currentMac, leftKeys.get(i), true);
                activityMainBinding.leftButtonLayout.addView(itemViewFunButton, params);
            }
        }

        //右耳按钮
        ArrayList<EarphoneKey> rightKeys = functionLayoutModel.getRightKey();
        activityMainBinding.rightButtonLayout.removeAllViews();
        if (rightKeys != null) {
            for (int i = 0; i < rightKeys.size(); i++) {
                ItemViewFunButton2 itemViewFunButton = new ItemViewFunButton2(mContext, currentMac, rightKeys.get(i), true);
                activityMainBinding.rightButtonLayout.addView(itemViewFunButton, params);
            }
        }
        // Call-key maps give one button per entry. The label is the map key followed by the call
        // tip string, and the map value is passed as the button's second text. HashMap iteration
        // order is not fixed, so these buttons may appear in any order.
        activityMainBinding.leftCallBtnLayout.removeAllViews();
        HashMap<String, String> leftCalls = functionLayoutModel.getLeftCallKey();
        if (leftCalls != null && !leftCalls.isEmpty()) {
            Set<String> keys = leftCalls.keySet();
            for (String key : keys) {
                ItemViewFunButton2 viewFunButton = new ItemViewFunButton2(mContext, key + getString(R.string.device_call_tip), leftCalls.get(key), true);
                activityMainBinding.leftCallBtnLayout.addView(viewFunButton, params);
            }
        }

        activityMainBinding.rightCallBtnLayout.removeAllViews();
        HashMap<String, String> rightCalls = functionLayoutModel.getRightCallKey();
        if (rightCalls != null && !rightCalls.isEmpty()) {
            Set<String> keys = rightCalls.keySet();
            for (String key : keys) {
                ItemViewFunButton2 viewFunButton = new ItemViewFunButton2(mContext, key + getString(R.string.device_call_tip), rightCalls.get(key), true);
                activityMainBinding.rightCallBtnLayout.addView(viewFunButton, params);
            }
        }
    }

    /**
     * Loads the panel definition from a fixed asset, restores saved key choices, and publishes the
     * panel to ControlpanelManager and the view model. It then rebuilds each section. On a
     * JSONException, the section refreshes still run with whatever controlerPanl already held.
     */
    private void refreshView() {
        Log.e("refreshView");
        JSONObject rootJson = FileUtils.INSTANCE.readJsonFromAsset("json/earphone_t13_zh.json");
        if (rootJson != null) {
            try {
                JSONArray layouts = rootJson.getJSONArray("layouts");
                controlerPanl = new ControlerPanl(layouts);
                ControlerPanl.KeyFunctionLayoutModel functionLayoutModel = controlerPanl.getKfLayoutV2();
                if (functionLayoutModel != null) {
                    ArrayList<EarphoneKey> leftKeys = functionLayoutModel.getLeftKey();
                    for (EarphoneKey key : leftKeys) {
                        // Saved choices are stored per device and key as "<mac>_<eventId>", so
                        // event id 3 gives "<mac>_3". A negative stored value leaves the key's
                        // default selection untouched.
                        String keyMac = String.format("%s_%d", currentMac, key.getEventID());
                        int selected = SPManager.getInstance().getIntValueFromSP(keyMac);
                        if (selected >= 0) {
                            key.setCurSelect(selected);
                        }
                    }
                    ArrayList<EarphoneKey> rightKeys = functionLayoutModel.getRightKey();
                    for (EarphoneKey key : rightKeys) {
                        String keyMac = String.format("%s_%d", currentMac, key.getEventID());
                        int selected = SPManager.getInstance().getIntValueFromSP(keyMac);
                        if (selected >= 0) {
                            key.setCurSelect(selected);
                        }
                    }
                }

                // Applies the same restore to the V1 model, but each side's list is null-checked
                // first, so a V1 model with only one side still loads.
                ControlerPanl.KeyFunctionLayoutModel functionLayoutModelV1 = controlerPanl.getKfLayoutV1();
                if (functionLayoutModelV1 != null) {
                    if (functionLayoutModelV1.getLeftKey() != null) {
                        ArrayList<EarphoneKey> leftKeys = functionLayoutModelV1.getLeftKey();
                        for (EarphoneKey key : leftKeys) {
                            String keyMac = String.format("%s_%d", currentMac, key.getEventID());
                            int selected = SPManager.getInstance().getIntValueFromSP(keyMac);
                            if (selected >= 0) {
                                key.setCurSelect(selected);
                            }
                        }
                    }

                    if (functionLayoutModelV1.getRightKey() != null) {
                        ArrayList<EarphoneKey> rightKeys = functionLayoutModelV1.getRightKey();
                        for (EarphoneKey key : rightKeys) {
                            String keyMac = String.format("%s_%d", currentMac, key.getEventID());
                            int selected = SPManager.getInstance().getIntValueFromSP(keyMac);
                            if (selected >= 0) {
                                key.setCurSelect(selected);
                            }
                        }
                    }
                }
                // The manager and the view model receive this same ControlerPanl instance, with
                // the restored selections already applied.
                ControlpanelManager.getInstance().setControlerPanl(controlerPanl);
                mViewModel.setControlerPanl(controlerPanl, earphone);

                // The info text replaces the warning text view only when it is non-empty.
                if (controlerPanl.getInfoLayoutModel() != null) {
                    String info = controlerPanl.getInfoLayoutModel().getInfo();
                    if (!info.isEmpty()) {
                        activityMainBinding.warminfoTextview.setText(info);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        refreshImageLayout();
        refreshKeyFunLayout();
        refreshANCLayout();
        refreshFindEarLayout();
        refreshOtherSettingLayout();
    }


    @Override
    protected void onDestroy() {
        // Cancels the battery poll and the no-connect timer so that neither fires after the
        // activity is gone.
        super.onDestroy();
        mHandler.removeMessages(16);
        mHandler.removeMessages(12);

        if (earphone != null && !earphone.isJLDevice()) {
            if (!isBleConnected()) {
                qcyConnectManager.disconnectBLE(currentMac);//断开连接
            }
        }

        // Event 18 is also posted from onPause and from handler message 20.
        EventBus.getDefault().post(new EventBusMessage(18));
        if (activityMainBinding.findearphoneView != null) {
            activityMainBinding.findearphoneView.onDestroy();
        }
        // Releases the JL resources held by the connect manager and hides the connecting mask
        // before the receiver is removed.
        qcyConnectManager.jlRelease();
        hideConnectingProgress();

        // Exceptions from unregistering are swallowed, so an unregister that fails does not stop
        // teardown.
        try {
            unregisterReceiver(mBluetoothReceiver);
        } catch (Exception e) {
        }
    }


    @Override
    protected void onResume() {
        // Each return to the screen posts event 19 and sets windowNoShow. If the BLE link is down,
        // it restarts the 5 s no-connect timer and tries to connect again.
        super.onResume();
        EventBus.getDefault().post(new EventBusMessage(19));
        Log.e("QCYConnectManager", "mainActivity onResume");
        windowNoShow = true;
        Log.e("ReadWrite", "onResume " + windowNoShow);
        Log.e("连接稳定性", "OnResume");
        if (!isBleConnected()) {
            mHandler.removeMessages(12);
            mHandler.sendEmptyMessageDelayed(12,5000);
            findAndConnectBluetooth();
        }

        // Restarts the battery poll 10 s after resuming. onPause cancels it again.
        mHandler.removeMessages(16);
        mHandler.sendEmptyMessageDelayed(16, 10 * 1000);
    }

    @Override
    protected void onPause() {
        Log.e("MainActivity", "onPause");
        super.onPause();
        windowNoShow = true;
        Log.e("ReadWrite", "onPause " + windowNoShow);
        if (activityMainBinding.findearphoneView != null) {
            activityMainBinding.findearphoneView.onPause();
        }
        EventBus.getDefault().post(new EventBusMessage(18));
        mHandler.removeMessages(16);
        mHandler.removeMessages(3);
        if (sppManager != null) {
            sppManager.closeSPPCom();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 打开经典蓝牙连接
     */
    private void openSPPConnect() {
        // Does nothing unless the connected classic device matches one of the earphone's two
        // stored addresses. It uses the first bonded device among mac and otherMac, and otherwise
        // the connected device itself. When the two stored addresses differ and otherMac is
        // bonded, it also opens SPP to otherMac, so openSPPCom can be called twice. sppManager
        // must already exist, which handler message 12 ensures before calling here.
        BluetoothAdapter mBluetoothAdapter = ClassisBluetoothManager.getInstance().getmBluetoothAdapter();
        BluetoothDevice a2dpDevice = ClassicBtUtil.getConnectedBT(mBluetoothAdapter);
        if (a2dpDevice != null && (a2dpDevice.getAddress().equals(earphone.getMac()) || a2dpDevice.getAddress().equals(earphone.getOtherMac()))) {
            BluetoothDevice btDev = mBluetoothAdapter.getRemoteDevice(earphone.getMac());
            if (btDev.getBondState() != BluetoothDevice.BOND_BONDED) {
                btDev = mBluetoothAdapter.getRemoteDevice(earphone.getOtherMac());
                if (btDev.getBondState() != BluetoothDevice.BOND_BONDED) {
                    btDev = ClassicBtUtil.getConnectedBT(mBluetoothAdapter);
                }
            }
            if (!earphone.getMac().equals(earphone.getOtherMac())) {
                BluetoothDevice otherDevice = mBluetoothAdapter.getRemoteDevice(earphone.getOtherMac());
                if (otherDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                    Log.e("MainActivity", "openSPP0 mac = " + btDev.getAddress());
                    sppManager.openSPPCom(otherDevice);
                }
            }
            if (btDev != null) {
                Log.e("MainActivity", "openSPP mac = " + btDev.getAddress());
                sppManager.openSPPCom(btDev);
            }
        }
    }

    /**
     * 寻找扫描耳机并连接(自动)
     */
    private void findAndConnectBluetooth() {
        Log.e("开始搜索连接BLE " + currentMac);
        // When Bluetooth is off, this only asks the user to turn it on and then returns. The
        // dialog is built once, and both of its callbacks clear the field so a later call can
        // build it again. Errors while building or showing it are swallowed.
        if (!ClassisBluetoothManager.getInstance().isBluetoothEnable()) {
            try {
                if (requestBluetoothDialog == null) {
                    requestBluetoothDialog = DialogUtilsV2.createMessageDialog(ControlPanelActivity.this,
                            getResources().getString(R.string.main_openbluetooth),
                            getResources().getString(R.string.main_openbluetooth_tip), getString(R.string.button_ok), getString(R.string.dialog_cancel),
                            new DialogUtilsV2.CommonDialogListener() {
                                @Override
                                public boolean onOk() {
                                    ClassisBluetoothManager.getInstance().openBluetooth();
                                    requestBluetoothDialog = null;
                                    return true;
                                }

                                @Override
                                public boolean onCancel() {
                                    requestBluetoothDialog = null;
                                    return true;
                                }
                            });
                    requestBluetoothDialog.show();
                }
            } catch (Exception e) {
            }
            return;
        }
        if (isBleConnected()) {//已连接时先断开，1秒后重连

            showConnectingProgress();
            qcyConnectManager.disconnectBLE(currentMac);//断开连接
            mHandler.removeMessages(30);
            mHandler.sendEmptyMessageDelayed(30, 1000);
            Log.e("连接稳定性", "判断到已连接，断开1S后重连");
        } else if (isBleConnecting()) {
            Log.e("连接稳定性", "正在连接，退出");
        } else {
            showConnectingProgress();
            Log.e("连接稳定性", "开始连接BLE");
            // When connectBLE returns true, message 30 is queued for one second later. When it
            // returns false, nothing is queued and the connecting mask stays visible.
            if (qcyConnectManager.connectBLE(currentMac)) {
                mHandler.removeMessages(30);
                mHandler.sendEmptyMessageDelayed(30, 1 * 1000);
            }
        }
    }

    @Override
    public void onMessageReceive(EventBusMessage event) {
        super.onMessageReceive(event);
        // Handles EventBus codes. Most cases act only when the event's message string equals
        // currentMac, so events for other devices are ignored.
        switch (event.getCode()) {
            case 4://蓝牙已连接
                Log.e("ReadWrite", "EVENT_BLUETOOTH_CONNECTED " + windowNoShow);
                if (!isBleConnected()) {
                    findAndConnectBluetooth();
                }
                break;
            case 22://取消配对
                // Removes the bond for both stored classic addresses, the main one and the other
                // one.
                unPairDevices(earphone.getMac());
                unPairDevices(earphone.getOtherMac());
                Log.e("aaaabbbbb", "unPairDevices " + earphone.getMac() + earphone.getOtherMac());
                break;
            case 42://连接
                // On connect, marks the device with online state 2 and lets bleConnectSuccess
                // queue the status reads. It then reads the earbud setting and version, hides the
                // mask and rebuilds the key rows.
                if (event.getMessage().equals(currentMac)) {
                    Log.e("MainActivity", currentMac + "--->BLE Connected");
                    earphone.setOnline(2);
                    qcyConnectManager.setSendTime(true);
                    bleConnectSuccess(currentMac);

                    Log.e("start ReadVersion4");
                    qcyConnectManager.getQcyHeadsetClient().readEarbudSetting(currentMac);//EV
                    qcyConnectManager.readVersion(currentMac);//版本
                    hideConnectingProgress();
                    refreshKeyFunLayout();
                }
                break;
            case 43://断开
                // On disconnect, marks online state 1, calls QCYCmdManager.removeJLDevice for this
                // address, zeroes the view-model battery, shows both battery views offline and
                // shows the disconnected text.
                if (event.getMessage().equals(currentMac)) {
                    Log.e("MainActivity", currentMac + "--->BLE Disconnected");
                    earphone.setOnline(1);
                    QCYCmdManager.removeJLDevice(currentMac);
                    mViewModel.setBattery(0, 0, 0);
                    activityMainBinding.leftBatteryView.setOffLine();
                    activityMainBinding.rightBatteryView.setOffLine();
                    activityMainBinding.disconnectedText.setVisibility(View.VISIBLE);//显示断开连接的提示
                    Log.e("MainActivity", "BLE连接断开了！=>" + currentMac);
                }
                break;
            case 48://版本信息更新
                // Copies the version string the earphone object now holds, which ends the repeated
                // version reads in the battery case.
                if (currentMac.equals(event.getMessage())) {
                    curVersion = earphone.getVarsionInfo();
                }
                break;
            case 47:
                // Starts the 5 s connect-failure timer, message 2. Event 44, a successful connect,
                // a back press or message 30 cancels it.
                if (currentMac.equals(event.getMessage())) {
                    mHandler.removeMessages(2);
                    mHandler.sendEmptyMessageDelayed(2, 5000);//5秒后提示连接失败
                }
                break;
            case 44:
                // Cancels the failure timer, closes the restart dialog if it is showing, and shows
                // the connecting mask again.
                if (currentMac.equals(event.getMessage())) {
                    mHandler.removeMessages(2);
                    if (restartBluetoothDialog != null && restartBluetoothDialog.isShowing()) {
                        restartBluetoothDialog.dismiss();
                    }
                    showConnectingProgress();
                }
                break;
            case 45://电量更新
                if (currentMac.equals(event.getMessage())) {
                    // Battery values come already stored on the earphone object. They are drawn,
                    // passed to the view model and re-posted as event 5 together with the device.
                    refreshBattery();
                    mViewModel.setBattery(earphone.getLeftBattery(), earphone.getRightBattery(), earphone.getBoxBattery());
                    //同时推送给首页
                    EventBus.getDefault().post(new EventBusMessage(5, earphone));//设备列表获取到电量

                    // A null or "0.0.0" version counts as unknown, so each battery update reads
                    // the version again until event 48 stores a real one.
                    if (curVersion == null || curVersion.equals("0.0.0")) {
                        Log.e("start ReadVersion4");
                        qcyConnectManager.readVersion(currentMac);
                    }
                }
                break;
            case 49://ANC状态读取
                if (currentMac.equals(event.getMessage())) {
                    // Only the first array element is used. It is stored, but the ANC row is not
                    // rebuilt here.
                    int[] status = (int[]) event.getObj();
                    curANCMode = status[0];
                }
                break;
            case 50://音量
                if (currentMac.equals(event.getMessage())) {
                    // The array holds the left, right and maximum volume, in that order.
                    int[] voice = (int[]) event.getObj();
                    onVoiceValueChange(voice[0], voice[1], voice[2]);
                }
                break;
            case 51://卡点模式
                if (currentMac.equals(event.getMessage())) {
                    boolean rhythmic = (Boolean) event.getObj();
                    onRuerChange(rhythmic);
                }
                break;
            case 52:
                if (currentMac.equals(event.getMessage())) {
                    boolean sleep = (Boolean) event.getObj();
                    onSleepChange(sleep);
                }
                break;
            case 53://低延迟
                if (currentMac.equals(event.getMessage())) {
                    boolean lowLatency = (Boolean) event.getObj();
                    onDiyanshiChangeChange(lowLatency);
                }
                break;
            case 56://读取耳机设置
                // Reads the earbud setting for currentMac without checking which device the event
                // names.
                qcyConnectManager.getQcyHeadsetClient().readEarbudSetting(currentMac);
                break;
            case 60://重新读取耳机状态
                Log.e("QCYConnectManager", "updateBattery-3");
                qcyConnectManager.readBattery(currentMac);
                qcyConnectManager.readKeyFunction(currentMac, null);
                qcyConnectManager.readEQData(currentMac, null);
                qcyConnectManager.readSettingStatus(currentMac);
                // Language is read 500 ms after the other reads, in the same order
                // bleConnectSuccess uses.
                mHandler.postDelayed(() -> qcyConnectManager.readLanuage(currentMac), 500);
                break;
            case 61://按厂商向耳机发送指令
                // The vendor id is masked to its low 16 bits before each comparison. Only matching
                // ids get the fixed command bytes written to the named characteristic; other
                // vendors get nothing.
                if ((earphone.getVendorIdInt() & 0xffff) == 0x4DC2 || (earphone.getVendorIdInt() & 0xffff) == 0x4CC1) {
                    qcyConnectManager.getQcyHeadsetClient().sendBleData(earphone.getBleMac(), "00001001-0000-1000-8000-00805f9b34fb",
                            new byte[]{(byte) 0xFF, 0x03, 0x09, 0x01, 0x02});
                }
                if ((earphone.getVendorIdInt() & 0xffff)  == 0x4D22) {
                    qcyConnectManager.getQcyHeadsetClient().sendBleData(earphone.getBleMac(), "0000000F-0000-1000-8000-00805f9b34fb",
                            new byte[]{0x01});
                }
                Log.e("aaaabbbbb", "unPairDevices " + earphone.getMac() + earphone.getOtherMac());
                break;
            case 46:
                if (currentMac.equals(event.getMessage())) {
                    // Raw notify bytes are re-posted unchanged as event 29 for other listeners.
                    BleNotifyBean bean = (BleNotifyBean) event.getObj();
                    byte[] value = bean.getValue();
                    EventBus.getDefault().post(new EventBusMessage(29, value));
                }
                break;
            case 57://EQ恢复默认或者设置
                // Reads the event value as an EQ preset index and matches it against the panel's
                // system presets. A match sets that preset's name and returns from
                // onMessageReceive; otherwise the label becomes the equalizer_more string. If the
                // panel has no EQ layout or no presets, the label is left unchanged.
                ControlerPanl.EQLayoutModel eqModel = controlerPanl.getEqLayout();
                if (eqModel != null) {
                    ArrayList<SysEQSeted> sysEQSeteds = eqModel.getSysEQs();
                    if (sysEQSeteds != null && !sysEQSeteds.isEmpty()) {
                        int presetIndex = (int) event.getValue();
                        for (SysEQSeted eqSeted : sysEQSeteds) {
                            if (presetIndex == eqSeted.getIndex()) {
                                mViewModel.setEQString(eqSeted.getName());
                                return;
                            }
                        }
                        mViewModel.setEQString(getString(R.string.equalizer_more));
                    }
                }
                break;
            default:
                break;
        }
    }

    //取消与该地址匹配的已配对设备
    private void unPairDevices(String mac) {
        // Uses contains to match, so any bonded address that contains mac as a substring is
        // unbonded. removeBond is a hidden BluetoothDevice method called through reflection. A
        // failure for one device is printed and the loop goes on to the next.
        BluetoothAdapter adapter = ClassisBluetoothManager.getInstance().getmBluetoothAdapter();
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        for (BluetoothDevice device : bondedDevices) {
            String address = device.getAddress();
            if (address == null) {
                continue;
            }
            if (address.contains(mac)) {
                try {
                    Method m = device.getClass().getDeclaredMethod("removeBond");
                    m.invoke(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initView() {
        // The mask starts hidden; findAndConnectBluetooth and event 44 show it when a connect
        // begins.
        activityMainBinding.connectProgressMask.setVisibility(View.GONE);
        connectingTextView = findViewById(R.id.dialog_msg);

        if (earphone != null) {
            activityMainBinding.earphoneName.setText(earphone.getName());
        }
        volumeProgressView = findViewById(R.id.volumeprogress);
        // Sends slider changes with the same value for the left and right sides, and only while
        // BLE is connected. Otherwise the change is dropped.
        volumeProgressView.setOnProgressChangeListener(new VolumeProgressView.OnVolumeProgressChangeListener() {
            @Override
            public void onProgressChange(VolumeProgressView volumeProgressView, int progress) {
                if (isBleConnected()) {
                    qcyConnectManager.getQcyHeadsetClient().setVoiceValue(currentMac, progress, progress);
                }
            }
        });
        refreshView();
    }

    @Override
    public void onBackPressed() {
        // Both timers are cleared first. A back press while the mask is showing only hides the
        // mask and cancels the pending failure dialog and SPP fallback. A later back press
        // disconnects BLE, opens the device list and finishes this screen.
        mHandler.removeMessages(2);
        mHandler.removeMessages(12);
        if (activityMainBinding.connectProgressMask.getVisibility() == View.VISIBLE) {
            activityMainBinding.connectProgressMask.setVisibility(View.GONE);
            return;
        }
        Log.e("MainActivity", "onBackPressed");
        //断开蓝牙连接
        qcyConnectManager.disconnectBLE(currentMac);

        startActivity(new Intent(ControlPanelActivity.this, DeviceListActivity.class));
        finish();
    }

    /**
     * 蓝牙连接成功的操作
     */
    private void bleConnectSuccess(String mac) {
        // Cancels the no-connect and failure timers, hides the disconnected text, and queues reads
        // for battery, key functions, EQ and setting status, with language half a second later.
        // The mac parameter is used only in the log; the reads use currentMac.
        mHandler.removeMessages(12);
        mHandler.removeMessages(2);
        activityMainBinding.disconnectedText.setVisibility(View.GONE);//隐藏断开连接的提示
        {
            Log.e("MainActivity", "BLE连接成功！=>" + mac);
            Log.e("QCYConnectManager", "updateBattery-1");
            qcyConnectManager.readBattery(currentMac);//电量读取
            qcyConnectManager.readKeyFunction(currentMac, null);
            qcyConnectManager.readEQData(currentMac, null);//EQ
            qcyConnectManager.readSettingStatus(currentMac);
            mHandler.postDelayed(()->{
                qcyConnectManager.readLanuage(currentMac);//语言
            },500);
        }

    }

    private void checkClassicConnect() {
        // Does nothing when the classic link to the main address is up. Otherwise, while no such
        // dialog is pending, it offers to connect the headset and A2DP profiles to that address.
        if (ClassicBtUtil.isClassicBtConnected(earphone.getMac(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter())) {
        } else {
            if (requestConnectBluetoothDialog == null) {
                requestConnectBluetoothDialog = DialogUtilsV2.createMessageDialog(ControlPanelActivity.this, "连接蓝牙耳机", "您的手机未连接耳机，无法使用耳机听音乐，是否需要连接？", getString(R.string.button_ok), getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
                    @Override
                    public boolean onOk() {
                        ClassicBtUtil.connectHeadsetAndA2dp(earphone.getMac(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter(), ClassisBluetoothManager.getInstance().getmBluetoothHeadset(), ClassisBluetoothManager.getInstance().getmBluetoothA2dp());
                        requestConnectBluetoothDialog = null;
                        return true;
                    }

                    @Override
                    public boolean onCancel() {
                        requestConnectBluetoothDialog = null;
                        return true;
                    }
                });
                requestConnectBluetoothDialog.show();
            }
        }
    }

    private void receiveBatteryData(byte[] value) {
        // Needs at least three bytes: left, right and case. In each byte, the top bit is the
        // charging flag and the low seven bits are the level. For example, 0xD0 masks to 208,
        // shifting right by 7 gives 1, so it is charging, and 0xD0 & 0x7F gives 80. Extra bytes
        // are ignored, and null or shorter arrays change nothing.
        if (value != null && value.length >= 3) {
            earphone.setLeftCharging(((value[0] & 0xff) >> 7) == 1);
            int leftBattery = value[0] & 0x7f;
            if (leftBattery > 0) {
                earphone.setLeftBattery(leftBattery);
            } else {
                earphone.setLeftBattery(0);
            }
            earphone.setRightCharging(((value[1] & 0xff) >> 7) == 1);
            int rightBattery = value[1] & 0x7f;
            if (rightBattery > 0) {
                earphone.setRightBattery(rightBattery);
            } else {
                earphone.setRightBattery(0);
            }
            earphone.setBoxCharging(((value[2] & 0xff) >> 7) == 1);
            int boxBattery = value[2] & 0x7f;
            // The case level is kept only when it is from 1 to 100; otherwise 0 is stored.
            if (boxBattery > 100 || boxBattery <= 0) {
                earphone.setBoxBattery(0);
            } else {
                earphone.setBoxBattery(boxBattery);
            }
            // After storing, the battery views, the view model and event 5 for the device list all
            // receive the new values.
            refreshBattery();
            mViewModel.setBattery(earphone.getLeftBattery(), earphone.getRightBattery(), earphone.getBoxBattery());
            //同时推送给首页
            EventBus.getDefault().post(new EventBusMessage(5, earphone));//设备列表获取到电量
        }
    }

    public void backClick(View view) {
        onBackPressed();
    }


    @Override
    public void handlerManager(Message msg) {
        // The base class handler runs first. The branches below cover the timer messages that this
        // screen posts.
        super.handlerManager(msg);
        Log.e("MainActivity", "handlerManager " + msg.what);
        // Message 3 closes the SPP link 5 s after it opened.
        if (msg.what == 3) {
            if (sppManager != null) {
                sppManager.closeSPPCom();
            }
        } else if (msg.what == 12) {//没连接上
            // Message 12 means BLE did not connect within 5 s. The mask text changes to the
            // connect tip. If isRDDevice is false, a new SPP manager replaces the old reference
            // and a classic SPP link is opened.
            if (connectingTextView != null) {
                connectingTextView.setText(R.string.dialog_connect_tip);
            }
            if (!earphone.isRDDevice()) {
                // 打开经典蓝牙
                sppManager = new BluetoothSPPManager();
                sppManager.setListener(new BluetoothSPPManager.SPPListener() {
                    @Override
                    public void SPPConnectSuccess(BluetoothDevice device, BluetoothSocket socket) {
                        Log.e("SPP Open Success");
                        // Closing is scheduled 5 s after each successful open. onPause cancels it
                        // and closes the link directly.
                        mHandler.sendEmptyMessageDelayed(3, 5000);//5秒后关闭
                    }

                    @Override
                    public void SPPConnectFail(BluetoothDevice device) {
                        Log.e("SPP Open Fail");
                    }

                    @Override
                    public void SPPDataReceive(byte[] value) {
                    }

                    @Override
                    public void SPPDisconnected(BluetoothDevice device) {
                        Log.e("SPP Disconnected");
                    }
                });
                openSPPConnect();
            }
        } else if (msg.what == 30) {//连接不成功
            // Message 30 cancels the failure timer and then calls connectBLE. When connectBLE
            // returns true, disconnectBLE follows and message 30 repeats one second later. When it
            // returns false, the repetition stops.
            mHandler.removeMessages(2);//取消必须重启TAG
            if (qcyConnectManager.connectBLE(currentMac)) {
                qcyConnectManager.disconnectBLE(currentMac);
                mHandler.sendEmptyMessageDelayed(30, 1000);
            }
        } else if (msg.what == 2) {
            // Message 2 hides the mask and shows the connect-failure dialog unless one is already
            // showing. Errors from building or showing it are swallowed.
            hideConnectingProgress();
            if (restartBluetoothDialog == null || !restartBluetoothDialog.isShowing()) {
                try {
                    restartBluetoothDialog = DialogUtilsV2.createMessageDialog(mContext
                            , getString(R.string.dialog_connect_fail), getString(R.string.dialog_connect_fail_tip),
                            getString(R.string.dialog_cancel), getString(R.string.add_search_rebtn), new DialogUtilsV2.CommonDialogListener() {//重新扫描
                                @Override
                                public boolean onCancel() {
                                    // 重启蓝牙
                                    ClassisBluetoothManager.getInstance().closeBluetooth();
                                    // The listener's onCancel, not onOk, restarts the adapter: it
                                    // closes Bluetooth and reopens it one second later.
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
                } catch (Exception e) {
                }
            }

        } else if (msg.what == 16) {
            //读取电量和佩戴状态等
            if (earphone != null && (earphone.isJLDevice() || earphone.isQCCDevice())) {
                // Runs only for devices where isJLDevice or isQCCDevice is true, and reads the
                // battery only while BLE is connected. For other devices, the poll stops after
                // this run.
                if (isBleConnected()) {
                    Log.e("QCYConnectManager", "updateBattery-2");
                    qcyConnectManager.readBattery(currentMac);
                }
                // Polls again after 10 s once both raw levels are above zero, and after 3 s
                // otherwise. For example, a right raw level of 0 gives a 3 s interval.
                if (earphone.getLeftBatterySrc() > 0 && earphone.getRightBatterySrc() > 0) {
                    mHandler.sendEmptyMessageDelayed(16, 10 * 1000);
                } else {
                    mHandler.sendEmptyMessageDelayed(16, 3000);//3s
                }
            }
        } else if (msg.what == 20) {
            // Message 20 clears windowNoShow, so the A2DP receiver stops starting reconnects, and
            // it posts event 18.
            windowNoShow = false;
            Log.e("ReadWrite", "Handler " + windowNoShow);
            EventBus.getDefault().post(new EventBusMessage(18));
        } else if (msg.what == 26) {
            try {
                // Message 26 hides the volume slider with the view_hide animation and sets it to
                // GONE when the animation ends. Errors are swallowed.
                if (volumeProgressView != null && volumeProgressView.getVisibility() == View.VISIBLE) {
                    new AnimationManager(mContext).simpleAnimation(volumeProgressView,
                            R.anim.view_hide, new AnimationManager.AnimationFinishListener() {
                                @Override
                                public void onAnimationFinish(View view) {
                                    volumeProgressView.setVisibility(View.GONE);

                                }
                            });
                }
            } catch (Exception e) {
            }
        }
    }

    //显示连接框
    private void showConnectingProgress() {
        activityMainBinding.connectProgressMask.setVisibility(View.VISIBLE);
        // The text view is null until initView runs, which is why it is checked.
        if (connectingTextView != null) {
            connectingTextView.setText(R.string.dialog_connecting);
        }
    }

    //隐藏连接框
    private void hideConnectingProgress() {
        Log.e("QCYConnectManager", "hideConnectingProgress");
        activityMainBinding.connectProgressMask.setVisibility(View.GONE);
    }


    private boolean isBleConnected() {
        // Both state checks ask the headset client about currentMac each time; this activity keeps
        // no connection flag of its own.
        return qcyConnectManager.getQcyHeadsetClient().isBleConnected(currentMac);
    }

    private boolean isBleConnecting() {
        return qcyConnectManager.getQcyHeadsetClient().isBleConnecting(currentMac);
    }

    public void onVoiceValueChange(int voiceLeft, int voiceRight, int voiceMax) {
        // The slider shows the average of both sides using integer division, so left 7 and right 8
        // give 7. It hides itself 6 s after the last update.
        volumeProgressView.setMax(voiceMax);
        volumeProgressView.setProgress((voiceLeft + voiceRight) / 2);
        mHandler.removeMessages(26);
        mHandler.sendEmptyMessageDelayed(26, 6 * 1000);
    }

    public void onRuerChange(boolean rhythmic) {
        // Rhythm, sleep and low-latency changes are re-posted as event 35 with sub-codes 6, 16 and
        // 9 respectively, with the boolean as payload.
        EventBus.getDefault().post(new EventBusMessage(35, "", 6, rhythmic));
    }

    public void onSleepChange(boolean sleep) {
        EventBus.getDefault().post(new EventBusMessage(35, "", 16, sleep));
    }

    public void onDiyanshiChangeChange(boolean lowLatency) {
        // Game mode follows lowLatency only when bits 4 to 11 of the vendor id equal 0xd10; for
        // example, an id of 0x1D13 masks to 0xD10. Any other earphone, or a missing one, gets game
        // mode turned off.
        if (earphone != null && (earphone.getVendorIdInt() & 0xff0) == 0xd10) {
            qcyConnectManager.setQCCGameMode(lowLatency);
        } else {
            qcyConnectManager.setQCCGameMode(false);
        }
        EventBus.getDefault().post(new EventBusMessage(35, "", 9, lowLatency));
    }


    public void volumeAction(View view) {
        // Toggles the slider. Showing it also reads the earbud setting so that event 50 can
        // refresh the values, and starts the 6 s auto-hide.
        mHandler.removeMessages(26);
        if (volumeProgressView.getVisibility() == View.VISIBLE) {
            volumeProgressView.setVisibility(View.GONE);
        } else {
            volumeProgressView.setVisibility(View.VISIBLE);
            qcyConnectManager.getQcyHeadsetClient().readEarbudSetting(currentMac);//EV
            mHandler.sendEmptyMessageDelayed(26, 6 * 1000);
        }
    }

    public void onRetryConnectAction(View view) {
        findAndConnectBluetooth();
    }

    public void onBatteryInfoAction(View view) {
        // Shows a tip dialog whose two callbacks only close it.
        DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.common_tip),
                mContext.getString(R.string.battery_info_tip), "", "", new DialogUtilsV2.CommonDialogListener() {
                    @Override
                    public boolean onCancel() {
                        return true;
                    }

                    @Override
                    public boolean onOk() {
                        return true;
                    }
                }).show();
    }

    public void onLeftMoreAction(View view) {
        // The target height is 50 per call button, multiplied by SCREEN_DENSITY; for example, 3
        // buttons at density 2.0 give 300 px. The view model's values are refreshed when the
        // animation ends.
        mViewModel.changeLeftCallShow();
        int childCount = activityMainBinding.leftCallBtnLayout.getChildCount();
        int height = (int) (50 * childCount * SCREEN_DENSITY);
        animationManager.openAnimation(activityMainBinding.leftCallBtnLayout, mViewModel.isLeftCallShow(), height, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mViewModel.refreshViewValue();
            }
        });
    }

    public void onRightMoreAction(View view) {
        // Does the same as onLeftMoreAction, but for the right call buttons.
        mViewModel.changeRightCallShow();
        int childCount = activityMainBinding.rightCallBtnLayout.getChildCount();
        int height = (int) (50 * childCount * SCREEN_DENSITY);
        animationManager.openAnimation(activityMainBinding.rightCallBtnLayout, mViewModel.isRightCallShow(), height, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mViewModel.refreshViewValue();
            }
        });
    }

    public void onEqAction(View view) {
        // Refuses EQ in three cases: when isQCCDevice is true and the connect status is not 0x03,
        // when game mode is on, or when BLE is down. Otherwise it starts EQActivity with the BLE
        // address and the EQ layout model.
        if (earphone.isQCCDevice() && earphone.getEarphoneConnectStatus() != 0x03) {//单耳的时候不显示
            DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.dialog_single_tip),
                    mContext.getString(R.string.dialog_msg_single_tip), mContext.getString(R.string.button_ok), "", new DialogUtilsV2.CommonDialogListener() {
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
        if (qcyConnectManager.isQCCGameMode()) {
            ToastManager.show(mContext, mContext.getString(R.string.toast_exitgamemode));
            return;
        }
        if (isBleConnected()) {
            Intent intent = new Intent(mContext, EQActivity.class);
            intent.putExtra("deviceMac", earphone.getBleMac());
            intent.putExtra("EQlayout", controlerPanl.getEqLayout());
            mContext.startActivity(intent);
        } else {
            ToastManager.show(mContext, R.string.toast_noble);
        }
    }

    public void onVoiceAction(View view) {
        // Uses the same status check as onEqAction, but BLE connection is tested first and game
        // mode is not checked.
        if (isBleConnected()) {
            if (earphone.isQCCDevice() && earphone.getEarphoneConnectStatus()!=0x03){//单耳不显示
                DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.dialog_single_tip),
                        mContext.getString(R.string.dialog_msg_single_tip), mContext.getString(R.string.button_ok), "", new DialogUtilsV2.CommonDialogListener() {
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
            Intent intent = new Intent(mContext, VoiceTypeActivity.class);
            intent.putExtra("deviceMac", earphone.getBleMac());
            mContext.startActivity(intent);
        } else {
            ToastManager.show(mContext, R.string.toast_noble);
        }
    }

    public void onTouchCheckAction(View view) {
        // The extra named Devicebind carries the BLE address string, and the touch-check JSON is
        // passed as text.
        Intent intent = new Intent(mContext, TouchCheckActivity.class);
        intent.putExtra("Devicebind", earphone.getBleMac());
        intent.putExtra("touchCheckJson", controlerPanl.getTouchCheckJson().toString());
        mContext.startActivity(intent);
    }

    public void onMapShowAction(View view) {

    }

    public void onWarmCloseAction(View view) {
        // Saves the dismissed info index per vendor id under "info_showindex" plus the id, so
        // vendor id 100 gives "info_showindex100". It then hides the info bar.
        if (controlerPanl != null) {
            if (controlerPanl.getInfoLayoutModel() != null) {
                int infoindex = controlerPanl.getInfoLayoutModel().getInfoIndex();
                SPManager.getInstance().setIntValueToSP("info_showindex" + earphone.getVendorIdInt(), infoindex);
                activityMainBinding.infoshowLayout.setVisibility(View.GONE);
            }
        }
    }

    public void onWarmInfoAction(View view) {
        if (controlerPanl.getInfoLayoutModel() != null) {
            // Confirming the dialog dismisses the info in the same way as the close button,
            // passing a null view.
            String warmInfo = controlerPanl.getInfoLayoutModel().getInfo();
            DialogUtilsV2.createMessageDialog(ControlPanelActivity.this, getString(R.string.common_tip)
                    , warmInfo, getString(R.string.button_ok), "", new DialogUtilsV2.CommonDialogListener() {
                        @Override
                        public boolean onOk() {
                            onWarmCloseAction(null);
                            return true;
                        }

                        @Override
                        public boolean onCancel() {
                            return true;
                        }
                    }).show();
        }
    }


    private void refreshInfoLayout() {

    }

}
