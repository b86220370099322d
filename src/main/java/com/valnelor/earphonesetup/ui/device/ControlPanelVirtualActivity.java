/*
 * Shows a device control panel for a simulated earphone that has no real Bluetooth link. onCreate
 * builds a Devicebind from intent extras with the fixed address "VirtualMAC", and initView then
 * calls refreshView. refreshView reads a JSON layout from the app assets into a ControlerPanl,
 * restores saved key selections from SPManager, hands the panel to ControlpanelManager and the
 * view model, and rebuilds each panel section. onMessageReceive acts on EventBus codes, mostly
 * only when the event's address matches currentMac, to update connection, volume, EQ and voice
 * labels or to re-post data under other codes. Each onResume marks the device connected with full
 * batteries, and click handlers open the EQ, voice, touch-check and web screens.
 */
package com.valnelor.earphonesetup.ui.device;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.activity.TouchCheckActivity;
import com.valnelor.earphonesetup.activity.VoiceTypeActivity;
import com.valnelor.earphonesetup.activity.WebviewActivity;
import com.valnelor.earphonesetup.databinding.ActivityMainBinding;
import com.valnelor.earphonesetup.manager.AnimationManager;
import com.valnelor.earphonesetup.manager.ClassisBluetoothManager;
import com.valnelor.earphonesetup.manager.JSONPathManager;
import com.valnelor.earphonesetup.manager.QCYCmdManager;
import com.valnelor.earphonesetup.manager.controlpan.ControlpanelManager;
import com.valnelor.earphonesetup.model.BleNotifyBean;
import com.valnelor.earphonesetup.model.ControlerPanl;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.model.controlpanel.EarphoneKey;
import com.valnelor.earphonesetup.model.controlpanel.SysEQSeted;
import com.valnelor.earphonesetup.utils.DialogUtilsV2;
import com.valnelor.earphonesetup.view.VolumeProgressView;
import com.valnelor.earphonesetup.view.controlpan.itemview.ItemViewANCModel;
import com.valnelor.earphonesetup.newui.EQActivity;
import com.valnelor.earphonesetup.newui.ItemViewFunButton2;
import com.valnelor.earphonesetup.view.controlpan.moreitem.RootItemView;
import com.valnelor.utils.FileUtils;
import com.valnelor.utils.QCYLog;
import com.valnelor.utils.SPManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for mContext, mHandler, SCREEN_WIDTH, SCREEN_DENSITY and the overridden
 * handlerManager and onMessageReceive hooks; mHandler delivers the delayed messages handled below.
 */
public class ControlPanelVirtualActivity extends BaseActivity {
    private final QCYLog Log = new QCYLog("MainActivity", false);
    /**
     * Stays null until refreshView parses the asset JSON, so each refresh method and click handler
     * checks it before use.
     */
    private ControlerPanl controlerPanl;
    private ActivityMainBinding activityMainBinding;
    private TextView connectingTextView;
    private TextView virtualTitleView;
    private VolumeProgressView volumeProgressView;
    private Dialog restartBluetoothDialog;
    /**
     * Assigned in onCreate before initView runs, so the methods below use it without null checks.
     */
    private Devicebind earphone;
    /**
     * -1 marks no item as selected in refreshANCLayout until event 49 stores a mode, and a stored
     * mode only shows the next time refreshANCLayout runs.
     */
    private int curANCMode = -1;
    private String curVersion;
    private String currentMac;
    private boolean hasNewVersion;
    private JSONArray allLanuage;
    private String curLanuage;
    private String earJsonPath;
    private AnimationManager animationManager;
    private ControlPanelViewModel mViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is fetched first because the observer registered below and the data set
        // later in refreshView both go through it.
        mViewModel = ViewModelProviders.of(this).get(ControlPanelViewModel.class);
        activityMainBinding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(activityMainBinding.getRoot());
        animationManager = new AnimationManager(this);
        Log.e("MainActivity onCreate");
        // Each ControlPanelViewData the view model emits is pushed into the data-binding layout by
        // updateView; it is registered ahead of initView, which feeds the first panel data.
        mViewModel.setObservers(this, viewData -> updateView(viewData));
        String title = getIntent().getStringExtra("title");
        // Missing int extras default to 0 and missing string extras come back null.
        int vendorID = getIntent().getIntExtra("vendorID", 0);
        int flageID = getIntent().getIntExtra("flageID", 0);
        String imgurl = getIntent().getStringExtra("imgurl");
        // Names the asset file under "json/" that refreshView parses.
        String controlpan = getIntent().getStringExtra("controlpan");
        earphone = new Devicebind();
        earphone.setName(title);
        earphone.setVendorID(vendorID);
        earphone.setCompantID(flageID);
        earphone.setIcon(imgurl);
        earphone.setControlPanPath(controlpan);
        earphone.setBleMac("VirtualMAC");
        // Every address-filtered event below is compared with this value, and saved key settings
        // are stored under names built from it.
        currentMac = "VirtualMAC";
        earJsonPath = JSONPathManager.getFunJsonPath(earphone.getName());
        initView();
    }

    private void updateView(ControlPanelViewData viewData) {
        activityMainBinding.setViewData(viewData);
    }

    /**
     * Sets both side images from the panel URLs and copies the same URLs onto earphone; it does
     * nothing before a panel has been parsed.
     */
    private void refreshImageLayout() {
        if (controlerPanl == null) {
            return;
        }
        activityMainBinding.leftDeviceImgview.setImageURI(controlerPanl.getLeftImageUrl());
        activityMainBinding.rightDeviceImgview.setImageURI(controlerPanl.getRightImageUrl());
        if (earphone != null) {
            earphone.setLeftImg(controlerPanl.getLeftImageUrl());
            earphone.setRightImg(controlerPanl.getRightImageUrl());
        }
    }

    /**
     * Both sides are always drawn at 100, since no device reports a battery level here.
     */
    private void refreshBattery() {
        activityMainBinding.leftBatteryView.setBatteryValue(100);
        activityMainBinding.rightBatteryView.setBatteryValue(100);
        activityMainBinding.leftBatteryView.setChanage(true);
        activityMainBinding.rightBatteryView.setChanage(true);
    }

    private void refreshFindEarLayout() {
        if (controlerPanl == null || controlerPanl.getFindLayoutModel() == null) {
            return;
        }
        activityMainBinding.findviewTitle.setText(controlerPanl.getFindLayoutModel().getName());
    }

    /**
     * Clears the container before adding items, so a repeated call replaces the rows instead of
     * duplicating them. A null or empty item list leaves the container empty.
     */
    private void refreshOtherSettingLayout() {
        if (controlerPanl != null) {
            ArrayList<ControlerPanl.OtherItemModel> otherItemModels = controlerPanl.getOtherItems();
            activityMainBinding.othersettingLayout.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins in LayoutParams are pixels, so each row gets 20 px above and below whatever
            // the screen density.
            lp.setMargins(0, 20, 0, 20);
            if (otherItemModels != null && !otherItemModels.isEmpty()) {
                for (ControlerPanl.OtherItemModel itemModel : otherItemModels) {
                    // Each row view comes from the RootItemView factory, given the context,
                    // currentMac and its item model.
                    RootItemView itemView = RootItemView.getRootItemViewInstance(mContext, currentMac, itemModel);
                    activityMainBinding.othersettingLayout.addView(itemView, lp);
                }
            }
        }
    }

    private void refreshInfoLayout() {

    }

    private void refreshANCLayout() {
        if (controlerPanl != null) {
            ControlerPanl.ANCLayoutModel ancLayoutModel = controlerPanl.getAncLayout();
            if (ancLayoutModel != null) {
                ArrayList<ControlerPanl.ANCItemModel> ancItemList = ancLayoutModel.getAncItems();
                if (ancItemList != null) {
                    // Each ANC item gets a quarter of the screen width, for example 1080 / 4 = 270
                    // px, so five items need 1350 px, more than the screen holds.
                    int itemWidth = BaseActivity.SCREEN_WIDTH / 4;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    activityMainBinding.ancLayout.removeAllViews();
                    for (ControlerPanl.ANCItemModel ancItemModel : ancItemList) {
                        // The last argument marks the item as selected when its ANC ID equals
                        // curANCMode.
                        ItemViewANCModel ancView = new ItemViewANCModel(mContext, currentMac, ancItemModel, ancItemModel.getAncID() == curANCMode);
                        activityMainBinding.ancLayout.addView(ancView, lp);
                    }
                }
            }
        }
    }

    /**
     * Picks one key-function layout and rebuilds the four key containers from it: left keys, right
     * keys, and the left and right call keys.
     */
    private void refreshKeyFunLayout() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ControlerPanl.KeyFunctionLayoutModel keyFunctionLayoutModel = null;
        if (controlerPanl == null) {
            return;
        }
        // Prefer the V2 key layout when the device supports it, otherwise V1
        if (earphone.checkSuport("0000000D-0000-1000-8000-00805f9b34fb")) {
            keyFunctionLayoutModel = controlerPanl.getKfLayoutV2();
            if (keyFunctionLayoutModel == null) {
                keyFunctionLayoutModel = controlerPanl.getKfLayoutV1();
            }
        } else {
            keyFunctionLayoutModel = controlerPanl.getKfLayoutV1();
            if (keyFunctionLayoutModel == null) {
                keyFunctionLayoutModel = controlerPanl.getKfLayoutV2();
            }
        }
        // With neither layout present the method returns before any removeAllViews call, so views
        // from an earlier call stay on screen.
        if (keyFunctionLayoutModel == null) {
            return;
        }
        ArrayList<EarphoneKey> leftKeys = keyFunctionLayoutModel.getLeftKey();
        // Each container is cleared before it is filled, so calling the method again rebuilds it
        // instead of appending duplicates.
        activityMainBinding.leftButtonLayout.removeAllViews();
        if (leftKeys != null) {
            for (int i = 0; i < leftKeys.size(); i++) {
                ItemViewFunButton2 itemViewFunButton = new ItemViewFunButton2(mContext, currentMac, leftKeys.get(i), true);
                activityMainBinding.leftButtonLayout.addView(itemViewFunButton, lp);
            }
        }
        ArrayList<EarphoneKey> rightKeys = keyFunctionLayoutModel.getRightKey();
        activityMainBinding.rightButtonLayout.removeAllViews();
        if (rightKeys != null) {
            for (int i = 0; i < rightKeys.size(); i++) {
                ItemViewFunButton2 itemViewFunButton = new ItemViewFunButton2(mContext, currentMac, rightKeys.get(i), true);
                activityMainBinding.rightButtonLayout.addView(itemViewFunButton, lp);
            }
        }
        activityMainBinding.leftCallBtnLayout.removeAllViews();
        HashMap<String, String> leftCallBtnHashMap = keyFunctionLayoutModel.getLeftCallKey();
        if (leftCallBtnHashMap != null && !leftCallBtnHashMap.isEmpty()) {
            for (String key : leftCallBtnHashMap.keySet()) {
                // Call keys use a different constructor: the label is the map key followed by the
                // call-tip string, and the value is the map value. HashMap iteration order is
                // unspecified, so the rows may not follow the JSON order.
                ItemViewFunButton2 itemViewFunButton = new ItemViewFunButton2(mContext, key + getString(R.string.device_call_tip), leftCallBtnHashMap.get(key), true);
                activityMainBinding.leftCallBtnLayout.addView(itemViewFunButton, lp);
            }
        }
        activityMainBinding.rightCallBtnLayout.removeAllViews();
        HashMap<String, String> rightCallBtnHashMap = keyFunctionLayoutModel.getRightCallKey();
        if (rightCallBtnHashMap != null && !rightCallBtnHashMap.isEmpty()) {
            for (String key : rightCallBtnHashMap.keySet()) {
                ItemViewFunButton2 itemViewFunButton = new ItemViewFunButton2(mContext, key + getString(R.string.device_call_tip), rightCallBtnHashMap.get(key), true);
                activityMainBinding.rightCallBtnLayout.addView(itemViewFunButton, lp);
            }
        }
    }

    /**
     * If the asset can't be read the panel is not rebuilt. If "layouts" is missing, getJSONArray
     * throws JSONException before controlerPanl is assigned, so on a first run it stays null and
     * the refresh calls at the end fill nothing.
     */
    private void refreshView() {
        Log.e("refreshView");
        JSONObject jsonObject = FileUtils.INSTANCE.readJsonFromAsset("json/" + earphone.getControlPanPath());
        if (jsonObject != null) {
            try {
                JSONArray layouts = jsonObject.getJSONArray("layouts");
                controlerPanl = new ControlerPanl(layouts);
                ControlerPanl.KeyFunctionLayoutModel keyFunctionLayoutModel = controlerPanl.getKfLayoutV2();
                if (keyFunctionLayoutModel != null) {
                    ArrayList<EarphoneKey> leftKey = keyFunctionLayoutModel.getLeftKey();
                    if (leftKey != null) {
                        for (EarphoneKey key : leftKey) {
                            // The setting name joins the address and the key's event ID, for
                            // example "VirtualMAC" and event 3 give "VirtualMAC_3". Only a stored
                            // value of 0 or more replaces the curSelect that came from the JSON.
                            String keySettingName = String.format("%s_%d", currentMac, key.getEventID());
                            int sp = SPManager.getInstance().getIntValueFromSP(keySettingName);
                            if (sp >= 0) {
                                key.setCurSelect(sp);
                            }
                        }
                    }

                    ArrayList<EarphoneKey> rightKey = keyFunctionLayoutModel.getRightKey();
                    if (rightKey != null) {
                        for (EarphoneKey key : rightKey) {
                            String keySettingName = String.format("%s_%d", currentMac, key.getEventID());
                            int sp = SPManager.getInstance().getIntValueFromSP(keySettingName);
                            if (sp >= 0) {
                                key.setCurSelect(sp);
                            }
                        }
                    }
                }
                // Saved selections are restored into the V1 layout as well, because
                // refreshKeyFunLayout may display either version.
                ControlerPanl.KeyFunctionLayoutModel keyFunctionLayoutModelV1 = controlerPanl.getKfLayoutV1();
                if (keyFunctionLayoutModelV1 != null) {
                    if (keyFunctionLayoutModelV1.getLeftKey() != null) {
                        ArrayList<EarphoneKey> leftKey = keyFunctionLayoutModelV1.getLeftKey();
                        for (EarphoneKey key : leftKey) {
                            String keySettingName = String.format("%s_%d", currentMac, key.getEventID());
                            int sp = SPManager.getInstance().getIntValueFromSP(keySettingName);
                            if (sp >= 0) {
                                key.setCurSelect(sp);
                            }
                        }
                    }
                    if (keyFunctionLayoutModelV1.getRightKey() != null) {
                        ArrayList<EarphoneKey> rightKey = keyFunctionLayoutModelV1.getRightKey();
                        for (EarphoneKey key : rightKey) {
                            String keySettingName = String.format("%s_%d", currentMac, key.getEventID());
                            int sp = SPManager.getInstance().getIntValueFromSP(keySettingName);
                            if (sp >= 0) {
                                key.setCurSelect(sp);
                            }
                        }
                    }
                }
                // The same panel object is put in the ControlpanelManager singleton and passed to
                // the view model together with earphone.
                ControlpanelManager.getInstance().setControlerPanl(controlerPanl);
                mViewModel.setControlerPanl(controlerPanl, earphone);
                if (controlerPanl.getInfoLayoutModel() != null) {
                    String infoText = controlerPanl.getInfoLayoutModel().getInfo();
                    // The info text is rendered as HTML; an empty string leaves the warning text
                    // view unchanged.
                    if (!infoText.isEmpty()) {
                        activityMainBinding.warminfoTextview.setText(Html.fromHtml(infoText));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // These calls run even after a failed parse, since each one checks controlerPanl itself.
        refreshImageLayout();
        refreshKeyFunLayout();
        refreshANCLayout();
        refreshFindEarLayout();
        refreshOtherSettingLayout();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending handler messages 16 and 12 so they aren't delivered after the screen is
        // gone, then posts event 18 on the bus.
        mHandler.removeMessages(16);
        mHandler.removeMessages(12);
        EventBus.getDefault().post(new EventBusMessage(18));
        hideConnectingProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view model is switched to virtual mode and a successful connection is simulated on
        // every resume, which also hides any disconnected notice left by event 43.
        mViewModel.enableVirtual();
        bleConnectSuccess(currentMac);
        // Removing before sending keeps at most one message 16 pending, due 10 * 1000 = 10000 ms
        // from now; onPause and onDestroy cancel it.
        mHandler.removeMessages(16);
        mHandler.sendEmptyMessageDelayed(16, 10 * 1000);
    }

    @Override
    protected void onPause() {
        Log.e("MainActivity", "onPause");
        super.onPause();
        // Messages 16 and 3 are cancelled while the screen is not visible.
        mHandler.removeMessages(16);
        mHandler.removeMessages(3);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMessageReceive(EventBusMessage eventBusMessage) {
        super.onMessageReceive(eventBusMessage);
        int code = eventBusMessage.getCode();
        switch (code) {
            case 44: {
                if (eventBusMessage.getMessage().equals(currentMac)) {
                    android.util.Log.e("QCYConnectManager", "connectBle Startconnecting" + currentMac);
                    showConnectingProgress();
                }
                break;
            }
            case 42: {
                if (eventBusMessage.getMessage().equals(currentMac)) {
                    Log.e("MainActivity", (currentMac + "--->BLE Connected"));
                    // The online state is set to 2 on connect and to 1 on disconnect (event 43).
                    earphone.setOnline(2);

                    bleConnectSuccess(currentMac);
                    Log.e("start ReadVersion4");
                    hideConnectingProgress();
                }
                break;
            }
            // Codes that need no handling here
            case 4:
            case 22:
            case 28:
            case 36:
            case 45:
            case 48:
                break;
            case 46: {
                String bleDeviceMac = eventBusMessage.getMessage();
                if (currentMac.equals(bleDeviceMac)) {
                    BleNotifyBean bleNotifyBean = (BleNotifyBean) eventBusMessage.getObj();
                    byte[] data = bleNotifyBean.getValue();
                    // The raw notification bytes are re-posted on the bus unchanged under code 29.
                    EventBus.getDefault().post(new EventBusMessage(29, data));
                }
                break;
            }

            case 43: {
                if (eventBusMessage.getMessage().equals(currentMac)) {
                    Log.e("MainActivity", (currentMac + "--->BLE Disconnected"));
                    // The disconnect path drops the command manager's entry for currentMac, zeroes
                    // the view model's battery values, shows both battery views as offline and
                    // makes the disconnected notice visible.
                    earphone.setOnline(1);

                    QCYCmdManager.removeJLDevice(currentMac);
                    mViewModel.setBattery(0, 0, 0);
                    activityMainBinding.leftBatteryView.setOffLine();
                    activityMainBinding.rightBatteryView.setOffLine();
                    activityMainBinding.disconnectedText.setVisibility(View.VISIBLE);
                    Log.e("MainActivity", "BLE连接断开了！=>" + currentMac);
                }
                break;
            }
            case 47: {
                if (eventBusMessage.getMessage().equals(currentMac)) {
                    hideConnectingProgress();
                    // A new dialog is built only when none exists or the previous one is no longer
                    // showing, so repeated events don't stack dialogs.
                    if (restartBluetoothDialog == null || !restartBluetoothDialog.isShowing()) {
                        restartBluetoothDialog = DialogUtilsV2.createMessageDialog(mContext, getString(R.string.dialog_connect_fail), getString(R.string.dialog_connect_fail_tip), getString(R.string.button_ok), getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
                            @Override
                            public boolean onOk() {
                                // OK switches Bluetooth off and posts a switch-on 1000 ms later
                                // through mHandler; returning true from either callback is passed
                                // back to the dialog utility.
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
                            public boolean onCancel() {
                                return true;
                            }
                        });
                        restartBluetoothDialog.show();
                    }
                }
                break;
            }
            case 57: {
                // Matches the event value against the preset indexes to label the current EQ. For
                // example, value 2 with presets indexed 0, 1 and 2 shows the third preset's name.
                // The return leaves onMessageReceive entirely, and with no match the label becomes
                // the "more" string. A missing EQ layout or an empty preset list leaves the label
                // unchanged.
                ControlerPanl.EQLayoutModel eqLayoutModel = controlerPanl == null ? null : controlerPanl.getEqLayout();
                if (eqLayoutModel != null) {
                    ArrayList<SysEQSeted> eqSetedList = eqLayoutModel.getSysEQs();
                    if (eqSetedList != null && !eqSetedList.isEmpty()) {
                        int presetIndex = (int) eventBusMessage.getValue();
                        for (SysEQSeted eqSeted : eqSetedList) {
                            if (presetIndex == eqSeted.getIndex()) {
                                mViewModel.setEQString(eqSeted.getName());
                                return;
                            }
                        }
                        mViewModel.setEQString(getString(R.string.equalizer_more));
                    }
                }
                break;
            }
            case 62: {
                ControlerPanl.FunBean funBean = (ControlerPanl.FunBean) eventBusMessage.getObj();
                HashMap<String, Object> maps = new HashMap<>();
                // The event value becomes a string key mapped to the command ID, for example value
                // 5 gives {"5": cmdID}, and the map is re-posted as code 55 for currentMac.
                maps.put("" + eventBusMessage.getValue(), funBean.getCmdID());
                EventBus.getDefault().post(new EventBusMessage(55, currentMac, 0, maps));
                break;
            }
            case 49: {
                String bleDeviceMac = eventBusMessage.getMessage();
                if (currentMac.equals(bleDeviceMac)) {
                    int[] data = (int[]) eventBusMessage.getObj();
                    // Only the stored mode is used afterwards, and it affects highlighting the
                    // next time refreshANCLayout runs.
                    curANCMode = data[0];
                    int ancCmdID = data[0];
                    int ancValue = data[1];
                }
                break;
            }
            case 50: {
                String bleDeviceMac = eventBusMessage.getMessage();
                if (currentMac.equals(bleDeviceMac)) {
                    int[] data = (int[]) eventBusMessage.getObj();
                    // The array is read as left volume, right volume and maximum, in that order.
                    onVoiceValueChange(data[0], data[1], data[2]);
                }
                break;

            }
            case 51: {
                String bleDeviceMac = eventBusMessage.getMessage();
                if (currentMac.equals(bleDeviceMac)) {
                    // The boolean payload is unboxed and forwarded through the matching handler,
                    // which re-posts it as code 35.
                    onRuerChange((Boolean) eventBusMessage.getObj());
                }
                break;
            }
            case 52: {
                String bleDeviceMac = eventBusMessage.getMessage();
                if (currentMac.equals(bleDeviceMac)) {
                    onSleepChange((Boolean) eventBusMessage.getObj());
                }
                break;
            }
            case 53: {
                String bleDeviceMac = eventBusMessage.getMessage();
                if (currentMac.equals(bleDeviceMac)) {
                    onDiyanshiChangeChange((Boolean) eventBusMessage.getObj());
                }
                break;
            }
            case 58: {
                String bleDeviceMac = eventBusMessage.getMessage();
                String json = (String) eventBusMessage.getObj();
                // The address is compared ignoring case against earphone's address, which onCreate
                // set to the same value as currentMac. Splitting "," yields an empty array, hence
                // the length check. For "en,1" the first part "en" becomes curLanuage.
                if (bleDeviceMac.equalsIgnoreCase(earphone.getBleMac()) && !json.isEmpty()) {
                    String[] arrs = json.split(",");
                    if (arrs.length > 0) {
                        curLanuage = arrs[0];
                        if (curLanuage != null && !curLanuage.isEmpty() && allLanuage != null) {
                            for (int i = 0; i < allLanuage.length(); i++) {
                                // The loop does not stop at a match, so when several entries share
                                // the sign, the last one's prompt ends up as the voice label.
                                if (allLanuage.optJSONObject(i).optString("promptSign").equalsIgnoreCase(curLanuage)) {
                                    String prompt = allLanuage.optJSONObject(i).optString("prompt");
                                    mViewModel.setVoiceString(prompt);
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Must run after setContentView and after earphone is filled, since it reads both and ends by
     * parsing the panel. The connecting mask starts hidden.
     */
    private void initView() {
        activityMainBinding.connectProgressMask.setVisibility(View.GONE);
        connectingTextView = findViewById(R.id.dialog_msg);
        virtualTitleView = findViewById(R.id.virtual_title);
        if (earphone != null) {
            activityMainBinding.earphoneName.setText(earphone.getName());
            virtualTitleView.setText(getString(R.string.virtual_testinfo, earphone.getName()));
        }
        volumeProgressView = findViewById(R.id.volumeprogress);
        // The listener does nothing, so dragging the volume bar sends no command.
        volumeProgressView.setOnProgressChangeListener((view, progress) -> {
        });
        refreshView();
    }

    /**
     * Cancels message 12, hides the disconnected notice and redraws both batteries at 100, with
     * the view model given 100, 100 and 0.
     */
    private void bleConnectSuccess(String deviceMac) {
        mHandler.removeMessages(12);
        activityMainBinding.disconnectedText.setVisibility(View.GONE);
        Log.e("MainActivity", "BLE连接成功！=>" + deviceMac);
        refreshBattery();
        mViewModel.setBattery(100, 100, 0);
    }

    public void backClick(View view) {
        onBackPressed();
    }

    @Override
    public void handlerManager(Message msg) {
        super.handlerManager(msg);
        Log.e("MainActivity", "handlerManager " + msg.what);
        switch (msg.what) {
            case 26:
                try {
                    if (volumeProgressView != null && volumeProgressView.getVisibility() == View.VISIBLE) {
                        AnimationManager animationManager = new AnimationManager(mContext);
                        animationManager.simpleAnimation(volumeProgressView, R.anim.view_hide, new AnimationManager.AnimationFinishListener() {
                            @Override
                            public void onAnimationFinish(View view) {
                                volumeProgressView.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception ignored) {
                }
                break;
        }
    }

    private void showConnectingProgress() {
        Log.e("QCYConnectManager", "showConnectingProgress");
        activityMainBinding.connectProgressMask.setVisibility(View.VISIBLE);
        connectingTextView.setText(R.string.dialog_connecting);
    }

    private void hideConnectingProgress() {
        Log.e("QCYConnectManager", "hideConnectingProgress");
        activityMainBinding.connectProgressMask.setVisibility(View.GONE);
    }

    public void onVoiceValueChange(int leftVolume, int rightVolume, int maxVolume) {
        volumeProgressView.setMax(maxVolume);
        // The bar shows the integer average of both sides, for example left 7 and right 8 give 15
        // / 2 = 7, against the reported maximum.
        volumeProgressView.setProgress((leftVolume + rightVolume) / 2);
        // Each volume update restarts the 6000 ms timer for message 26, so the bar hides six
        // seconds after the last update.
        mHandler.removeMessages(26);
        mHandler.sendEmptyMessageDelayed(26, 6000);
    }

    public void onRuerChange(boolean curOpenOrClose) {
        // The three toggle handlers post code 35 with an empty message, their own int (6, 16 or 9)
        // and the new boolean state.
        EventBus.getDefault().post(new EventBusMessage(35, "", 6, curOpenOrClose));
    }

    public void onSleepChange(boolean curOpenOrClose) {
        EventBus.getDefault().post(new EventBusMessage(35, "", 16, curOpenOrClose));
    }

    public void onDiyanshiChangeChange(boolean curOpenOrClose) {
        EventBus.getDefault().post(new EventBusMessage(35, "", 9, curOpenOrClose));
    }

    /**
     * Toggles the volume bar. Hiding is immediate without animation, and showing schedules message
     * 26 to fade it out after 6000 ms; the earlier removal keeps a single timer.
     */
    public void volumeAction(View view) {
        mHandler.removeMessages(26);
        if (volumeProgressView.getVisibility() == View.VISIBLE) {
            volumeProgressView.setVisibility(View.GONE);
        } else {
            volumeProgressView.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(26, 6000);
        }
    }

    public void onBatteryInfoAction(View view) {
        // Both button labels are passed as empty strings, and both callbacks return true.
        DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.common_tip), mContext.getString(R.string.battery_info_tip), "", "", new DialogUtilsV2.CommonDialogListener() {
            @Override
            public boolean onOk() {
                return true;
            }

            @Override
            public boolean onCancel() {
                return true;
            }
        }).show();
    }

    /**
     * Toggles the view model flag first and then reads the new state, so the animation direction
     * matches it. The target height is 50 dp per call row, for example density 3 with 4 rows gives
     * 3 * 50 * 4 = 600 px. When the animation ends the view model refreshes its values.
     */
    public void onLeftMoreAction(View view) {
        mViewModel.changeLeftCallShow();
        int leftCount = activityMainBinding.leftCallBtnLayout.getChildCount();
        int itemViewHeight = (int) (SCREEN_DENSITY * 50.0F * leftCount);
        animationManager.openAnimation(activityMainBinding.leftCallBtnLayout, mViewModel.isLeftCallShow(),
                itemViewHeight, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mViewModel.refreshViewValue();
                    }
                });
    }

    /**
     * Same as onLeftMoreAction but for the right call rows and the view model's right-side flag.
     */
    public void onRightMoreAction(View view) {
        mViewModel.changeRightCallShow();
        int rightCount = activityMainBinding.rightCallBtnLayout.getChildCount();
        int itemViewHeight = (int) (SCREEN_DENSITY * 50.0F * rightCount);
        animationManager.openAnimation(activityMainBinding.rightCallBtnLayout, mViewModel.isRightCallShow(),
                itemViewHeight, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mViewModel.refreshViewValue();
                    }
                });
    }

    public void onEqAction(View view) {
        // For a QCC device whose connect status is anything other than 3, an information dialog is
        // shown and the EQ screen is not opened.
        if (earphone.isQCCDevice() && earphone.getEarphoneConnectStatus() != 3) {
            DialogUtilsV2.createMessageDialog(mContext,
                    mContext.getString(R.string.dialog_single_tip),
                    mContext.getString(R.string.dialog_msg_single_tip),
                    mContext.getString(R.string.button_ok), "", new DialogUtilsV2.CommonDialogListener() {
                        @Override
                        public boolean onOk() {
                            return true;
                        }

                        @Override
                        public boolean onCancel() {
                            return true;
                        }
                    }).show();
            return;
        }
        Intent intent = new Intent(mContext, EQActivity.class);
        intent.putExtra("deviceMac", earphone.getBleMac());
        // The EQ layout extra is null when no panel has been parsed, and EQActivity receives the
        // same address as currentMac.
        intent.putExtra("EQlayout", controlerPanl == null ? null : controlerPanl.getEqLayout());
        mContext.startActivity(intent);
    }

    public void onVoiceAction(View view) {
        Intent intent = new Intent(mContext, VoiceTypeActivity.class);
        intent.putExtra("deviceMac", earphone.getBleMac());
        mContext.startActivity(intent);
    }

    public void onRetryConnectAction(View view) {

    }

    public void onTouchCheckAction(View view) {
        Intent intent = new Intent(mContext, TouchCheckActivity.class);
        // The extra named "Devicebind" carries only the address string, not the Devicebind object.
        intent.putExtra("Devicebind", earphone.getBleMac());
        intent.putExtra("touchCheckJson", controlerPanl == null ? null : controlerPanl.getTouchCheckJson().toString());
        mContext.startActivity(intent);
    }

    public void onWarmCloseAction(View view) {
        if (controlerPanl != null && controlerPanl.getInfoLayoutModel() != null) {
            // Stores the info entry's index under "info_showindex" followed by the vendor ID, for
            // example vendor 12 gives "info_showindex12", and then hides the info section. Nothing
            // happens without a parsed panel or info model.
            int infoIndex = controlerPanl.getInfoLayoutModel().getInfoIndex();
            SPManager.getInstance().setIntValueToSP("info_showindex" + earphone.getVendorIdInt(), infoIndex);
            activityMainBinding.infoshowLayout.setVisibility(View.GONE);
        }
    }

    public void onWarmInfoAction(View view) {

    }

    public void onShopAction(View view) {
        // Opens WebviewActivity with a fixed title and a fixed store address passed as extras.
        Intent intent = new Intent(mContext, WebviewActivity.class);
        intent.putExtra("Title", "Omix");
        intent.putExtra("url", "https://shop.omix.example/");
        startActivity(intent);
    }

    public void onMapShowAction(View view) {

    }
}
