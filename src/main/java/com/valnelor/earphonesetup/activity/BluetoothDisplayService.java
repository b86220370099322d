/*
 * Runs as an Android foreground service that shows earbud battery in a persistent notification,
 * runs BLE scanning in step with screen, orientation and Bluetooth state, and decides when to pop
 * up a device window. At creation it loads an earphone catalogue from a raw JSON resource and
 * registers both a system broadcast receiver and EventBus. Advertisement bytes arrive as EventBus
 * code 24 on a background thread. They are matched to the catalogue by vendor ID and parsed into a
 * Devicebind, and checkWindowShow's per-address maps then choose between showing, closing or only
 * updating. A2DP connection broadcasts leave the connected address in curConnectMac for the next
 * matching advertisement, and battery events rebuild the notification icon through initBat and
 * checkInArea.
 */
package com.valnelor.earphonesetup.activity;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import androidx.work.WorkManager;

import com.valnelor.base.BaseActivity;
import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.BuildConfig;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.ServiceLaunchActivity;
import com.valnelor.earphonesetup.manager.BleScanManager;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.RemoteViewManager;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.model.QCYEarphoneBean;
import com.valnelor.earphonesetup.ui.device.DeviceListActivity;
import com.valnelor.utils.FileUtils;
import com.valnelor.utils.LogToFile;
import com.valnelor.utils.QCYLog;
import com.valnelor.utils.SPManager;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class BluetoothDisplayService extends Service {
    /**
     * Static flag that onCreate sets and onDestroy clears, so other classes can tell whether the
     * service is running without binding to it.
     */
    public static boolean isStarted = false;

    private final QCYLog Log = new QCYLog("DisplayService", false);

    /**
     * The three maps hold state per earbud, keyed by an address string joined to a boolean, for
     * example "AA:BB:CC:DD:EE:FFtrue". They hold the last window count seen, the last open flag
     * and the time of the last advertisement.
     */
    private final HashMap<String, Integer> showCounts = new HashMap<>();
    private final HashMap<String, Boolean> isOpens = new HashMap<>();
    private final HashMap<String, Long> isOpensData = new HashMap<>();
    private HashMap<String, String> windowShowFreq;
    /**
     * Holds the "earphones" array from the raw catalogue. Entries are matched by integer
     * "vendorID" against advertisements, or by "title" against the name of an A2DP device.
     */
    private JSONArray earVersions;

    /**
     * Starts true and follows A2DP connect and disconnect broadcasts. While it is false, battery
     * events with code 45 are ignored.
     */
    private boolean isConnected = true;
    /**
     * Kept in a field so that onDestroy can unregister the same receiver instance.
     */
    private BroadcastReceiver mBatInfoReceiver;

    private BleScanManager scanManager;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Holds the last notification built. initBat compares its small icon to decide whether to
     * rebuild. It stays null when setForeground does not build one.
     */
    private Notification notification;
    private NotificationManager manager;
    /**
     * Set to the device address on A2DP connect and cleared on every other A2DP change. The
     * advertisement handler reads it to save the connected device once, then clears it.
     */
    private String curConnectMac = "";
    private int leftBattery = 0;
    private int rightBattery = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogToFile.log("MYTest", "onCreate");
        // The adapter and scan manager are set up before the receiver and the first scan, because
        // both dereference them.
        scanManager = BleScanManager.getInstance(this);
        BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        // EventBus is registered before any broadcast can post or receive events through this
        // instance.
        EventBus.getDefault().register(this);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Shows the default notification text with the empty-battery icon until real battery data
        // arrives.
        setForeground(getResources().getString(R.string.notification_showinfo), com.valnelor.earphonesetup.R.mipmap.a00);

        isStarted = true;
        initBroadcastReceiver();

        // 后台扫描蓝牙
        scanBleDevice();

        windowShowFreq = new HashMap<>();

        // The catalogue is read once per service instance. If the "earphones" key is missing,
        // optJSONArray leaves earVersions null, and the advertisement handler then returns early.
        InputStream inputstream = getResources().openRawResource(R.raw.qcy_earphone);
        earVersions = FileUtils.INSTANCE.readJsonFromInputStream(inputstream).optJSONArray("earphones");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogToFile.log("MYTest", "onStartCommand");
        // Every start command stores the current epoch milliseconds as a string under "lastTime"
        // in the "earphone_sp" preferences.
        String lastTime = "" + new Date().getTime();
        getSharedPreferences("earphone_sp", Context.MODE_PRIVATE).edit().putString("lastTime", lastTime).apply();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e("MYTest", "onDestroy");
        super.onDestroy();
        isStarted = false;
        // Unregistering is wrapped so that a receiver which was never registered cannot throw out
        // of onDestroy.
        try {
            unregisterReceiver(mBatInfoReceiver);
        } catch (Exception e) {
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 显示前台常驻通知
     */
    private void setForeground(String batInfo, int colorID) {
        try {
            // The channel and foreground notification are created only on Android O and later. On
            // older versions this method does nothing, so notification stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.default_notification);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                Intent intent = new Intent(this, DeviceListActivity.class);
                // Request code 3 with FLAG_UPDATE_CURRENT means each rebuild reuses the same
                // pending intent for the device list screen.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Channel "1" has lights, vibration and sound turned off. Creating it again with
                // the same id on later rebuilds does not add a second channel.
                NotificationChannel mChannel = new NotificationChannel("1", name, importance);
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                mChannel.setVibrationPattern(new long[]{0});
                mChannel.setSound(null, null);
                manager.createNotificationChannel(mChannel);

                // colorID is the small-icon resource chosen by checkInArea. The body of the
                // notification is the custom view kept by RemoteViewManager.
                notification = new Notification.Builder(this, "1").setContentIntent(pendingIntent)
                        .setContentTitle(getResources().getString(R.string.notification_showwindow))
                        .setContentText(batInfo)
                        .setSmallIcon(colorID)
                        .setColor(0xff6ed200)
                        .setVisibility(Notification.VISIBILITY_SECRET)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                        .setCustomContentView(RemoteViewManager.getInstance().getBackgroundView())
                        .build();
                // This assignment replaces every flag set by the builder with FLAG_AUTO_CANCEL
                // alone.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                Log.e("BOARD", android.os.Build.BOARD);
                // Id 1 must match the manager.cancel(1) calls in initBat and in the disconnect
                // path, so that a rebuild replaces this notification.
                startForeground(1, notification);
            }
        } catch (Exception e) {
        }
    }


    private void showWindow(Devicebind devicebind, String leftUrl, String rightUrl, String boxUrl, String animationArray) {
        Log.e("leftImg---", leftUrl);
        Log.e("rightImg---", rightUrl);
        Log.e("boxImg", boxUrl);

        // Nothing is shown in landscape, which matches the receiver stopping scans when the device
        // turns landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        // "showWindowTime" is treated as a time before which popups are suppressed. While the
        // current epoch millis are smaller, the call returns.
        if (new Date().getTime() < SPManager.getInstance().getLongValueFromSP("showWindowTime")) {
            return;
        }

        Log.e("Watch1", "blemac=" + devicebind.getBleMac() + ", mac=" + devicebind.getMac() + ", otherMac=" + devicebind.getOtherMac());
        Intent intent = new Intent(this, BluetoothWindowActivity.class);
        // NEW_TASK is required because the activity is started from a service context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("macAddress", devicebind.getMac());
        bundle.putString("otherAddress", devicebind.getOtherMac());
        bundle.putString("name", devicebind.getName());
        bundle.putString("animation", animationArray);
        bundle.putString("animationName", devicebind.getAnimationName());
        bundle.putLong("startTime", System.currentTimeMillis());
        // Null image URLs are left out of the bundle. The left and right URLs are also written
        // onto devicebind before it is serialized, so the activity gets them both ways.
        if (null != leftUrl) {
            bundle.putString("leftUrl", leftUrl);
            devicebind.setLeftImg(leftUrl);
        }
        if (null != rightUrl) {
            bundle.putString("rightUrl", rightUrl);
            devicebind.setRightImg(rightUrl);
        }
        if (null != boxUrl) {
            bundle.putString("boxUrl", boxUrl);
        }
        bundle.putSerializable("earphone", devicebind);
        // All extras travel inside one bundle under "MixInfo", which the window activity must
        // unpack under that key.
        intent.putExtra("MixInfo", bundle);
        startActivity(intent);
    }

    // 关闭窗口
    private void closeWindow(Devicebind devicebind) {
        // The window is closed indirectly, by posting code 1 with the device on EventBus rather
        // than by holding a reference to the activity.
        EventBus.getDefault().post(new EventBusMessage(1, devicebind));
    }

    private void updateBytes(Devicebind devicebind, boolean openLostPortection) {
        // Posts code 2 with the device and the lost-protection bit encoded as 1 or 0 in the value
        // field.
        EventBus.getDefault().post(new EventBusMessage(2, "", openLostPortection ? 1 : 0, devicebind));
    }

    /**
     * 注册屏幕、蓝牙状态等系统广播接收者
     */
    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // "ServiceDestroy" and "CloseNotification" are app-defined action strings, delivered
        // through this same receiver.
        filter.addAction("ServiceDestroy");
        filter.addAction("CloseNotification");
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.intent.action.CONFIGURATION_CHANGED");

        mBatInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogToFile.log("DisplayService", intent.getAction());

                String action = intent.getAction();
                // A broadcast without an action is ignored, because every branch below compares
                // the action.
                if (action == null) {
                    return;
                }
                // Rotating to landscape stops scanning. Returning to portrait restarts it directly
                // with scanBleDevice(false), but only when popups are enabled and Bluetooth is on.
                if (action.equalsIgnoreCase(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    int orientation = getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (mBluetoothAdapter.isEnabled()) {
                            scanManager.stopScanBle();
                        }
                    } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        if (SPManager.getInstance().getBooleanValueFromSP("isShowWindow", true)
                                && mBluetoothAdapter.isEnabled()) {
                            scanManager.scanBleDevice(false);
                        }
                    }
                } else if (action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)) {
                    // Unlocking the device restarts scanning through the guarded wrapper.
                    scanBleDevice();
                } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_ON)) {

                } else if (action.equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
                    Log.e("性能监听", "关闭屏幕");

                    // Turning the screen off stops scanning. If popups are enabled, it also starts
                    // ServiceLaunchActivity with the "serviceLaunch" extra, kept out of recents,
                    // and then posts code 3.
                    if (mBluetoothAdapter.isEnabled()) {
                        scanManager.stopScanBle();
                    }

                    if (SPManager.getInstance().getBooleanValueFromSP("isShowWindow", true)) {
                        Intent launchIntent = new Intent(context, ServiceLaunchActivity.class);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        launchIntent.putExtra("serviceLaunch", true);
                        startActivity(launchIntent);
                    }
                    EventBus.getDefault().post(new EventBusMessage(3));
                } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                    // The per-minute tick rescans only while the keyguard is unlocked and the
                    // current activity has not set windowNoShow.
                    KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                    Log.e("性能监听", "一分钟一次的Tick, 当前的锁屏状态是：" + mKeyguardManager.isKeyguardLocked() + ", 处在不弹窗的页面：" + BaseActivity.windowNoShow);
                    if (!mKeyguardManager.isKeyguardLocked()) {
                        if (!BaseActivity.windowNoShow) {
                            scanBleDevice();
                        }
                    }
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // A missing state extra yields -1, which falls to the default branch and does
                    // nothing.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_ON:
                            // Codes 40 and 41 tell subscribers that the adapter turned on or off.
                            // Only turning on restarts scanning.
                            EventBus.getDefault().post(new EventBusMessage(40));
                            scanBleDevice();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            EventBus.getDefault().post(new EventBusMessage(41));
                            break;
                        default:
                            break;
                    }
                } else if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {

                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The address is cleared on every A2DP change. The connecting and
                    // disconnecting states therefore leave it empty, and only a completed
                    // connection stores a new one.
                    curConnectMac = "";

                    int blueState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                    switch (blueState) {
                        case BluetoothProfile.STATE_CONNECTING:
                            break;
                        case BluetoothProfile.STATE_CONNECTED:
                            isConnected = true;
                            // The stored address is what the advertisement handler later matches
                            // against the device's two addresses.
                            curConnectMac = btDevice.getAddress();
                            Log.e("curConnectMac---STATE_CONNECTED", curConnectMac);

                            QCYEarphoneBean earphoneBean = LitePal.where("mac=?", curConnectMac)
                                    .findFirst(QCYEarphoneBean.class);
                            JSONObject searched = null;

                            // The catalogue is searched by name only for a stored bean flagged
                            // isNoInfo. The first entry whose title is contained in the device
                            // name wins, so a title "A1" would also match the name "A10 Pro" if it
                            // came first.
                            if (earphoneBean != null && earphoneBean.isNoInfo()) {

                                for (int k = 0; k < earVersions.length(); k++) {
                                    try {
                                        JSONObject modeObject = earVersions.getJSONObject(k);
                                        String title = modeObject.optString("title");
                                        if (btDevice.getName().contains(title)) {
                                            searched = modeObject;
                                            break;
                                        }
                                    } catch (Exception e) {
                                        Log.e("DisplayService", "解析JSON错误。");
                                        continue;
                                    }
                                }

                                if (searched != null) {
                                    // A new bean carrying the catalogue's images replaces the
                                    // stored one in memory only. It is not saved here.
                                    earphoneBean = new QCYEarphoneBean(curConnectMac, btDevice.getName(),
                                            searched.optString("leftImg"), searched.optString("rightImg"));
                                }
                            }

                            // Updates the notification's background view with the device name and
                            // earbud images. The empty callback means no rebuild is triggered from
                            // here.
                            if (earphoneBean != null) {
                                RemoteViewManager.getInstance().setBackgroundInfo(getBaseContext(), btDevice.getName(), getBaseContext().getResources().getString(R.string.notification_info), earphoneBean.getLeftImg(), earphoneBean.getRightImg(), () -> {
                                });
                            }

                            try {
                                // The bound device is looked up by its classic address. If found,
                                // the battery icon is refreshed right away.
                                Devicebind temp = LitePal.where("classMac=?", curConnectMac)
                                        .findFirst(Devicebind.class);
                                if (temp != null) {
                                    initBat(temp);
                                    // A popup from this path happens only when the catalogue
                                    // lookup above succeeded, so only for beans flagged isNoInfo.
                                    // Any exception in this block is swallowed.
                                    if (searched != null) {
                                        boolean isShowWindow = SPManager.getInstance().getBooleanValueFromSP("isShowWindow", true);
                                        if (!BaseActivity.windowNoShow && isShowWindow && !BaseActivity.dialogShow) {
                                            showWindow(temp, searched.optString("leftImg"), searched.optString("rightImg"), searched.optString("boxImg"), searched.optString("animation"));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // Code 4 with the address is posted after every completed connection,
                            // whether or not a device record was found.
                            EventBus.getDefault().post(new EventBusMessage(4, curConnectMac));
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            // When the broadcast has no device, the address stays empty and the
                            // lookup below runs with an empty address.
                            isConnected = false;
                            if (btDevice != null) {
                                curConnectMac = btDevice.getAddress();
                            }
                            Devicebind temp = LitePal.where("classMac=?", curConnectMac).findFirst(Devicebind.class);
                            EarphoneListManager.getInstance().addEarphone(temp);
                            EventBus.getDefault().post(new EventBusMessage(6, btDevice));

                            // Resets the background view to the default texts with no images. Once
                            // that view has loaded, the notification is cancelled and rebuilt with
                            // the empty-battery icon.
                            RemoteViewManager.getInstance().setBackgroundInfo(getBaseContext(),
                                    getBaseContext().getResources().getString(R.string.notification_showwindow), getBaseContext().getResources().getString(R.string.notification_showinfo),
                                    "", "",
                                    new RemoteViewManager.ImageLoadListener() {
                                        @Override
                                        public void onImageLoaded() {
                                            Log.e("setForeground---", "R.mipmap.a00");
                                            manager.cancel(1);
                                            setForeground("", com.valnelor.earphonesetup.R.mipmap.a00);
                                        }
                                    });
                            break;
                        default:
                            break;
                    }
                } else if (action.equals("CloseNotification")) {
                    // Closing cancels all WorkManager work and stops the service. That leads to
                    // onDestroy, which unregisters this receiver and EventBus.
                    WorkManager.getInstance().cancelAllWork();
                    stopSelf();
                    Log.e("NotificationService", "CloseNotification");
                }
            }
        };

        registerReceiver(mBatInfoReceiver, filter);
    }

    private void scanBleDevice() {
        // Scanning needs both the "isShowWindow" preference, which defaults to true, and an
        // enabled adapter. If either is missing, the call does nothing.
        if (!SPManager.getInstance().getBooleanValueFromSP("isShowWindow", true)) {
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            return;
        }

        scanManager.scanBleDevice();
    }

    /**
     * Runs on an EventBus background thread, so the UI work below is posted to the main looper.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMessageThread(EventBusMessage messageEvent) {
        if (messageEvent.getCode() == 24) {
            // For code 24 the message carries the BLE address, the value carries the RSSI and the
            // object carries the raw advertisement bytes.
            String deviceMac = messageEvent.getMessage();
            long rssi = messageEvent.getValue();
            byte[] bytes = (byte[]) messageEvent.getObj();

            if (earVersions == null) {
                return;
            }

            // At least 18 bytes are needed because bytes[17] is read later for the window count.
            if (bytes == null || bytes.length < 18) {
                return;
            }

            // Weak signals are dropped. For example, an RSSI of -75 returns here while -60
            // continues.
            if (rssi < -70) {
                return;
            }

            if (!SPManager.getInstance().getBooleanValueFromSP("isShowWindow", true)) {
                return;
            }

            // Reads bytes 0 and 1 as a big-endian 16-bit value. Masking with 0xffff keeps a
            // negative byte 0 from sign-extending, so 0x9A then 0x34 gives 0x9A34.
            int vendorID = ((bytes[1] & 0xff) + ((bytes[0] << 8) & 0xffff));

            JSONObject searched = null;

            for (int k = 0; k < earVersions.length(); k++) {
                try {
                    JSONObject modeObject = earVersions.getJSONObject(k);
                    // Each entry must carry integer "flageID" and "vendorID". An entry missing
                    // either throws, is logged and skipped, and the first entry with an equal
                    // vendorID wins.
                    int flageID = modeObject.getInt("flageID");

                    if (modeObject.getInt("vendorID") == vendorID) {
                        searched = modeObject;
                        break;
                    }

                } catch (Exception e) {
                    Log.e("DisplayService", "解析JSON错误。");
                    searched = null;
                    continue;
                }
            }

            Log.e("获取到JSON=" + searched);
            if (searched == null) {
                return;
            }

            // Devicebind decodes the bytes itself. The addresses and battery levels used below
            // come from that decoding.
            Devicebind devicebind = new Devicebind(bytes);
            devicebind.setCompantID(null != searched ? BuildConfig.CompanyID : 0);
            devicebind.setBleMac(deviceMac);
            boolean isNewVersion = false;

            int chargeType = -1;
            String baseIconPath = "";
            String settingTitle = "";
            String leftImg = null;
            String rightImg = null;
            String boxImg = null;
            String animation = "";

            QCYEarphoneBean earphoneBean = new QCYEarphoneBean();
            earphoneBean.setMac(devicebind.getMac());

            if (searched != null) {
                try {
                    chargeType = searched.getInt("hasSwitch");
                    // True when bit 0x20 or bit 0x02 of byte 4 is set, for example 0x22 gives true
                    // and 0x40 gives false. This value is passed to checkWindowShow as isLeft, so
                    // it becomes the boolean suffix of the state keys.
                    isNewVersion = (bytes[4] & 0x20) > 0 || (bytes[4] & 0x02) > 0;

                    //设置设备名称
                    settingTitle = searched.getString("title");
                    devicebind.setName(settingTitle);

                    //设置控制面板
                    devicebind.setControlPanPath(searched.getString("controlFile"));
                    devicebind.setAnimationName(searched.getString("animifile"));

                    baseIconPath = searched.getString("icon");
                    devicebind.setIcon(baseIconPath);

                    MyApplication.downLoadOfflineCache(searched.getString("animationImgZip"), devicebind.getAnimationName());

                    // Image keys are optional. Missing ones stay null and are left out of the
                    // popup bundle, and a missing animation stays empty.
                    if (searched.has("leftImg")) {
                        leftImg = searched.getString("leftImg");
                    }

                    if (searched.has("rightImg")) {
                        rightImg = searched.getString("rightImg");
                    }

                    if (searched.has("boxImg")) {
                        boxImg = searched.getString("boxImg");
                    }

                    if (searched.has("animation")) {
                        animation = searched.getString("animation");
                    }

                    earphoneBean.setName(devicebind.getName());
                    earphoneBean.setLeftImg(leftImg);
                    earphoneBean.setRightImg(rightImg);

                } catch (JSONException e) {
                    // On a JSON failure, fields set before the failing key keep their values and
                    // the version flag is recomputed with the same mask.
                    isNewVersion = (bytes[4] & 0x20) > 0 || (bytes[4] & 0x02) > 0;
                    e.printStackTrace();
                }
            } else {
                isNewVersion = (bytes[4] & 0x20) > 0 || (bytes[4] & 0x02) > 0;
            }

            earphoneBean.saveToDB();

            // Bit 0 of byte 3 gives the open flag, for example 0x03 means open. Bits 0x40 and 0x04
            // of byte 4 give the paired flag and the lost-protection flag.
            boolean openFlage = (bytes[3] & 0x01) == 0x01;
            boolean mIsPair = (bytes[4] & 0x40) > 0;
            boolean openLostPortection = (bytes[4] & 0x04) > 0;

            // Masking turns the signed byte into the range 0 to 255, so 0xF0 reads as 240 rather
            // than -16.
            int windowFre = 0xff & bytes[17];

            try {
                // Unless the lowercase animation name equals the literal compared here, the name's
                // folder under the files directory must exist and hold at least 100 files.
                // Otherwise the advertisement is dropped without any update. Exceptions, such as a
                // null name, are swallowed and processing continues.
                if (!"qcy".equals(devicebind.getAnimationName().toLowerCase())) {
                    String keyName = String.format("%s%s", getFilesDir() + "/", devicebind.getAnimationName().toLowerCase());
                    File path = new File(keyName);
                    if (!path.exists() || path.listFiles() == null || path.listFiles().length < 100) {
                        return;
                    }
                }
            } catch (Exception e) {
            }

            // Returns 1 to show, 2 to close, 3 to update only and 0 to ignore.
            int showFlage = checkWindowShow(openFlage, isNewVersion, mIsPair, devicebind.getMac(),
                    devicebind.getOtherMac(), windowFre, devicebind.getLeftBattery(), devicebind.getRightBattery());
            if (showFlage == 1) {
                Log.e("Watch333", "BaseActivity.windowNoShow = " + BaseActivity.windowNoShow +
                                     ", BaseActivity.dialogShow=" + BaseActivity.dialogShow);

                // The image values are copied into effectively final locals so the Runnable can
                // capture them. The popup is also skipped while an activity sets windowNoShow or a
                // dialog is showing.
                if (!BaseActivity.windowNoShow && !BaseActivity.dialogShow) {
                    Log.e("Watch333", "openFlage = " + showFlage + ", windowNoShow=" + BaseActivity.windowNoShow);
                    String finalLeftImg = leftImg;
                    String finalRightImg = rightImg;
                    String finalBoxImg = boxImg;
                    String finalAnimation = animation;
                    Handler handler;
                    handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showWindow(devicebind, finalLeftImg, finalRightImg, finalBoxImg, finalAnimation);
                        }

                    });
                }
            } else {

                // 经典蓝牙连接 ， 蓝牙连接状态发生，前面会保存好 curConnectMac
                if (devicebind.getMac().equals(curConnectMac) || devicebind.getOtherMac().equals(curConnectMac)) {
                    curConnectMac = "";
                    Log.e("Watch333", "经典蓝牙连接添加设备--->" + devicebind.getBleMac());

                    devicebind.saveToDB(true);
                    EarphoneListManager.getInstance().addEarphone(devicebind);
                }

                // Result 2 closes the window and then still updates, result 0 returns with no
                // update, and result 3 falls through to the update.
                if (showFlage == 2) {
                    closeWindow(devicebind);
                } else if (showFlage == 0) {
                    return;
                }
            }

            // Reached for results 1, 2 and 3. Subscribers receive the fresh device data and the
            // lost-protection state.
            updateBytes(devicebind, openLostPortection);

        } else if (messageEvent.getCode() == 67) {
            // Code 67 is only logged.
            Log.e("EVENT_CHANGE_ICON-" , "EVENT_CHANGE_ICON");


        }
    }

    /**
     * Runs on the main thread. RequiresApi only affects lint and does not gate delivery at
     * runtime.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventBusMessage messageEvent) {
        // Code 18 starts scanning through the guarded wrapper, while code 19 stops it directly
        // without checking the adapter.
        if (messageEvent.getCode() == 18) {
            scanBleDevice();

        } else if (messageEvent.getCode() == 19) {
            scanManager.stopScanBle();
        } else if (messageEvent.getCode() == 45) {
            // Battery events carry the Devicebind as their object. They are applied only while
            // isConnected is true from the last A2DP broadcast.
            if (!isConnected) {
                return;
            }
            Devicebind temp = (Devicebind) messageEvent.getObj();
            initBat(temp);
        }
    }

    private void initBat(Devicebind temp) {
        // Picks the battery-pair icon. The comparison below uses the small icon's resource id, so
        // the value returned here must be a resource id.
        int colorID = checkInArea(temp.getLeftBattery(), temp.getRightBattery());
        Log.e("setForeground---", colorID + "R.mipmap.a00");
        // The notification is rebuilt only when it is missing or the battery bucket icon changes,
        // so repeated battery events in the same bucket leave it alone.
        if (notification == null || colorID != notification.getSmallIcon().getResId()) {
            manager.cancel(1);
            setForeground("", colorID);
        }
    }

    /**
     * 决定是否显示窗口
     *
     * @return 1 显示窗口，2 关闭窗口，3 仅更新，0 不处理
     */
    private int checkWindowShow(boolean openFlage, boolean isLeft, boolean mIsPair, String mac,
                                String otherMac, int windowFre, int leftBattery, int rightBattery) {
        // Reads the previous state for the key address+isLeft. The defaults are closed, time 0 and
        // count 511. Because 511 lies outside the 0 to 255 range of windowFre, the first
        // advertisement always counts as a changed window count.
        boolean isOpen = isOpens.get(mac + isLeft) != null ?
                isOpens.get(mac + isLeft) : false;
        long times = isOpensData.get(mac + isLeft) != null ?
                isOpensData.get(mac + isLeft) : 0;
        int windowTime = showCounts.get(mac + isLeft) != null ?
                showCounts.get(mac + isLeft) : 511;

        long now = new Date().getTime();

        // If more than 4 hours (14,400,000 ms) have passed since the last advertisement for this
        // key, the stored state is treated as closed. With the default time of 0, this also holds
        // the first time a key is seen.
        if ((now - times) > 4 * 60 * 60 * 1000) {
            isOpen = false;
        }

        // The timestamp is refreshed on every call, whatever the result, so only a silence longer
        // than 4 hours resets the state.
        isOpensData.put(mac + isLeft, now);

        boolean isNotChangedWindowTimes = (windowFre == windowTime);

        Log.e("DisplayService22", "save 0 " + mac + isLeft + isOpen + "," + windowTime);
        // When the open flag differs from the stored one, the new state is stored and the result
        // is 1 for opened or 2 for closed. For example, a stored false followed by an advertised
        // true returns 1.
        if (openFlage != isOpen) {
            showCounts.put(mac + isLeft, windowFre);
            isOpens.put(mac + isLeft, openFlage);

            // When paired, the same state is copied to the other suffix of this address and to
            // both suffixes of the other address. An advertisement from the partner earbud then
            // finds no change and does not pop up again.
            if (mIsPair) {
                Log.e("DisplayService22", "save 1 " + mac + !isLeft + windowFre);
                showCounts.put(mac + !isLeft, windowFre);
                isOpens.put(mac + !isLeft, openFlage);

                showCounts.put(otherMac + !isLeft, windowFre);
                isOpens.put(otherMac + !isLeft, openFlage);

                showCounts.put(otherMac + isLeft, windowFre);
                isOpens.put(otherMac + isLeft, openFlage);
            }

            Log.e("DisplayService22", "1、" + (mIsPair ? "配对 " : "断开 ") +
                    (isLeft ? "左" : "右") + "【" + leftBattery + "," + rightBattery + "】" + "--【" + (openFlage ? "开" : "关") + "，" + (isOpen ? "开" : "关") + "】--【" + windowFre + ","+ windowTime + "】" + mac);

            return openFlage ? 1 : 2;
        } else if (openFlage && !isNotChangedWindowTimes) {
            showCounts.put(mac + isLeft, windowFre);
            isOpens.put(mac + isLeft, openFlage);

            if (mIsPair) {
                Log.e("DisplayService22", "save 2 " + mac + !isLeft + windowFre);
                showCounts.put(mac + !isLeft, windowFre);
                isOpens.put(mac + !isLeft, openFlage);

                showCounts.put(otherMac + !isLeft, windowFre);
                isOpens.put(otherMac + !isLeft, openFlage);

                showCounts.put(otherMac + isLeft, windowFre);
                isOpens.put(otherMac + isLeft, openFlage);
            }

            Log.e("DisplayService22", "2、" + (mIsPair ? "配对 " : "断开 ") +
                    (isLeft ? "左" : "右") + "【" + leftBattery + "," + rightBattery + "】" + "--【" + (openFlage ? "开" : "关") + "，" + (isOpen ? "开" : "关") + "】--【" + windowFre + ","+ windowTime + "】" + mac);

            return 1;
        } else if (!openFlage && !mIsPair) {
            Log.e("DisplayService22", "4、" + (mIsPair ? "配对 " : "断开 ") +
                    (isLeft ? "左" : "右") + "【" + leftBattery + "," + rightBattery + "】" + "--【" + (openFlage ? "开" : "关") + "，" + (isOpen ? "开" : "关") + "】--【" + windowFre + ","+ windowTime + "】" + mac);
            return 0;
        } else {

            Log.e("DisplayService22", "3、" + (mIsPair ? "配对 " : "断开 ") +
                    (isLeft ? "左" : "右") + "【" + leftBattery + "," + rightBattery + "】" + "--【" + (openFlage ? "开" : "关") + "，" + (isOpen ? "开" : "关") + "】--【" + windowFre + ","+ windowTime + "】" + mac);

            if (mIsPair) {
                showCounts.put(mac + !isLeft, windowFre);
                isOpens.put(mac + !isLeft, openFlage);

                showCounts.put(otherMac + !isLeft, windowFre);
                isOpens.put(otherMac + !isLeft, openFlage);

                showCounts.put(otherMac + isLeft, windowFre);
                isOpens.put(otherMac + isLeft, openFlage);
            }

            return 3;
        }
    }

    /**
     * 根据左右耳电量选择通知栏图标
     */
    private int checkInArea(int mLeftPower, int mRightPower) {
        // Each side falls in a bucket of 0, [10,30), [30,50), [50,70), [70,90) or [90,100], and
        // the pair picks the icon. For example, left 45 and right 72 give a3050_7090. 1 to 9 count
        // as the lowest bucket.
        if (mLeftPower > 0 && mLeftPower < 10) mLeftPower = 10;
        // After this clamp, levels from 1 to 9 fall into the 10 to 30 bucket, while 0 keeps its
        // own empty-side icon.
        if (mRightPower > 0 && mRightPower < 10) mRightPower = 10;
        int resultID;
        // The left level picks the group and the right level picks the icon within it. A left
        // level of 90 or more, including anything above 100, reaches the final group. For example,
        // left 0 with right 0 gives a00.
        if (mLeftPower == 0) {
            if (mRightPower == 0) {
                resultID = R.mipmap.a00;
            } else if (mRightPower >= 10 && mRightPower < 30) {
                resultID = R.mipmap.a0_1030;
            } else if (mRightPower >= 30 && mRightPower < 50) {
                resultID = R.mipmap.a0_3050;
            } else if (mRightPower >= 50 && mRightPower < 70) {
                resultID = R.mipmap.a0_5070;
            } else if (mRightPower >= 70 && mRightPower < 90) {
                resultID = R.mipmap.a0_7090;
            } else {
                resultID = R.mipmap.a0_90100;
            }
        } else if (mLeftPower >= 10 && mLeftPower < 30) {
            if (mRightPower == 0) {
                resultID = R.mipmap.a1030_0;
            } else if (mRightPower >= 10 && mRightPower < 30) {
                resultID = R.mipmap.a1030_1030;
            } else if (mRightPower >= 30 && mRightPower < 50) {
                resultID = R.mipmap.a1030_3050;
            } else if (mRightPower >= 50 && mRightPower < 70) {
                resultID = R.mipmap.a1030_5070;
            } else if (mRightPower >= 70 && mRightPower < 90) {
                resultID = R.mipmap.a1030_7090;
            } else {
                resultID = R.mipmap.a1030_90100;
            }
        } else if (mLeftPower >= 30 && mLeftPower < 50) {
            if (mRightPower == 0) {
                resultID = R.mipmap.a3050_0;
            } else if (mRightPower >= 10 && mRightPower < 30) {
                resultID = R.mipmap.a3050_1030;
            } else if (mRightPower >= 30 && mRightPower < 50) {
                resultID = R.mipmap.a3050_3050;
            } else if (mRightPower >= 50 && mRightPower < 70) {
                resultID = R.mipmap.a3050_5070;
            } else if (mRightPower >= 70 && mRightPower < 90) {
                resultID = R.mipmap.a3050_7090;
            } else if (mRightPower >= 90 && mRightPower <= 100) {
                // In this group and the following groups, a right level above 100 falls to the
                // empty icon a00 rather than the 90 to 100 icon.
                resultID = R.mipmap.a3050_90100;
            } else {
                resultID = R.mipmap.a00;
            }
        } else if (mLeftPower >= 50 && mLeftPower < 70) {
            if (mRightPower == 0) {
                resultID = R.mipmap.a5070_0;
            } else if (mRightPower >= 10 && mRightPower < 30) {
                resultID = R.mipmap.a5070_1030;
            } else if (mRightPower >= 30 && mRightPower < 50) {
                resultID = R.mipmap.a5070_3050;
            } else if (mRightPower >= 50 && mRightPower < 70) {
                resultID = R.mipmap.a5070_5070;
            } else if (mRightPower >= 70 && mRightPower < 90) {
                resultID = R.mipmap.a5070_7090;
            } else if (mRightPower >= 90 && mRightPower <= 100) {
                resultID = R.mipmap.a5070_90100;
            } else {
                resultID = R.mipmap.a00;
            }
        } else if (mLeftPower >= 70 && mLeftPower < 90) {
            if (mRightPower == 0) {
                resultID = R.mipmap.a7090_0;
            } else if (mRightPower >= 10 && mRightPower < 30) {
                resultID = R.mipmap.a7090_1030;
            } else if (mRightPower >= 30 && mRightPower < 50) {
                resultID = R.mipmap.a7090_3050;
            } else if (mRightPower >= 50 && mRightPower < 70) {
                resultID = R.mipmap.a7090_5070;
            } else if (mRightPower >= 70 && mRightPower < 90) {
                resultID = R.mipmap.a7090_7090;
            } else if (mRightPower >= 90 && mRightPower <= 100) {
                resultID = R.mipmap.a7090_90100;
            } else {
                resultID = R.mipmap.a00;
            }
        } else {
            if (mRightPower == 0) {
                resultID = R.mipmap.a90100_0;
            } else if (mRightPower >= 10 && mRightPower < 30) {
                resultID = R.mipmap.a90100_1030;
            } else if (mRightPower >= 30 && mRightPower < 50) {
                resultID = R.mipmap.a90100_3050;
            } else if (mRightPower >= 50 && mRightPower < 70) {
                resultID = R.mipmap.a90100_5070;
            } else if (mRightPower >= 70 && mRightPower < 90) {
                resultID = R.mipmap.a90100_7090;
            } else if (mRightPower >= 90 && mRightPower <= 100) {
                resultID = R.mipmap.a90100_90100;
            } else {
                resultID = R.mipmap.a00;
            }
        }
        return resultID;
    }
}
