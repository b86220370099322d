/*
 * Shows a popup for one earphone pair whose addresses and images arrive in the launching intent's
 * "MixInfo" bundle, plays an entry animation, and then picks a step from the bond and classic
 * connection state of the two addresses. Classic discovery through qcyConnectManager, a broadcast
 * receiver for bond, ACL and A2DP events, and EventBus messages all move the screen forward
 * through showViewStep. The current step lives in showStep, and the search callback, the receiver
 * and the event handler all read it before acting. MyHandler's delayed messages drive timeouts,
 * text changes, delayed connects and the final close, which normally runs through hideAnim. Menu
 * actions can also mute the popup for an hour or a day, or turn it off through shared preferences.
 */
package com.valnelor.earphonesetup.activity;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.manager.AnimationManager;
import com.valnelor.earphonesetup.manager.BleScanManager;
import com.valnelor.earphonesetup.manager.ClassisBluetoothManager;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.manager.RemoteViewManager;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.newui.HomePageActivity;
import com.valnelor.earphonesetup.ui.device.DeviceListActivity;
import com.valnelor.earphonesetup.utils.ClassicBtUtil;
import com.valnelor.earphonesetup.utils.DialogUtilsV2;
import com.valnelor.earphonesetup.view.BatteryImageViewPop;
import com.valnelor.earphonesetup.view.BatteryValueTextView;
import com.valnelor.earphonesetup.view.MyGLView;
import com.valnelor.manager.ThreadPoolManager;
import com.valnelor.utils.LogToFile;
import com.valnelor.utils.MusicControlUtils;
import com.valnelor.utils.SPManager;
import com.valnelor.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Steps shown are 0 (not bonded), 1 (waiting to pair), 2 and 21 (connecting) and 3 (connected with
 * battery display); every step change goes through showViewStep.
 */
public class BluetoothWindowActivity extends AppCompatActivity {

    /**
     * Holds three frame numbers that are parsed to ints for MyGLView.setRootPath; they come from
     * the comma-separated "animation" extra or from a vendor-based default.
     */
    private String[] animationArray;
    /**
     * Lower-cased and passed with filePath to MyGLView.setRootPath.
     */
    private String animationName;
    private AnimationManager animationUtils;
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
    private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
    private View connectedView;
    /**
     * currentMac and otherMac are the two classic addresses that incoming events and broadcasts
     * are matched against.
     */
    private String currentMac;
    private LinearLayout mConnectdeLayout;
    private View noPairView;
    private TextView waitPairView;
    private Devicebind curEarphone;
    /**
     * Set while hideLayout's animation runs, so a second call made during that animation is
     * ignored until the finish callback clears it.
     */
    private boolean isHideAnimation;
    AnimationManager animationManager = new AnimationManager(this);

    private SimpleDraweeView leftImg;
    private SimpleDraweeView rightImg;
    private SimpleDraweeView boxImage;
    private String earName;
    private String filePath;
    private MyGLView mAminationView;
    /**
     * Read by the search callback, the receiver and the EventBus handler, which only act in
     * certain steps; for example, discovery results count only in steps 1 and 2.
     */
    private int showStep = 0;
    /**
     * MyHandler holds the activity weakly, so delayed messages of up to 60,000 ms do not keep a
     * finished activity reachable.
     */
    Handler mHandler = new MyHandler(this);
    private ConstraintLayout rootView;
    private BatteryImageViewPop leftChargImg;
    private BatteryImageViewPop rightChargImg;
    private BatteryImageViewPop boxChargImg;
    private BatteryValueTextView leftBatteryTxt;
    private BatteryValueTextView rightBatteryTxt;
    private BatteryValueTextView boxBatteryTxt;
    private TextView connectingView;
    private BleScanManager scanManager;
    private BroadcastReceiver mBluetoothReceiver;
    private TextView foundConnectText;
    private TextView mTitle;
    private LinearLayout menuLayout;
    private View backgroundView;
    private QCYConnectManager qcyConnectManager;
    private String otherMac;
    private Devicebind lastLeftDevice;
    private Devicebind lastRightDevice;
    private long lastUpdateLeftTime;
    private long lastUpdateRightTime;
    private TextView batteryInfoLayout;
    private ImageView playImageView;
    private TextView okButton;
    private TextView moreButton;

    /**
     * Built-in image URIs, which are replaced in onCreate when the bundle carries "leftUrl",
     * "rightUrl" or "boxUrl".
     */
    private String leftUrl = "asset:///image/app_qcy_qt13_left.png";
    private String rightUrl = "asset:///image/app_qcy_qt13_right.png";
    private String boxUrl = "asset:///image/app_qcy_qt13_box.png";

    private final BroadcastReceiver homeWatcherReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                } else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // When the extra is missing, an empty bundle stands in, so every later read returns its
        // default (null, 0 or "").
        Bundle bundle = intent.getBundleExtra("MixInfo");
        if(bundle == null){
            bundle = new Bundle();
        }
        long startTime = bundle.getLong("startTime");
        long currentMills = System.currentTimeMillis();
        // A launch older than 5,000 ms is forwarded unchanged to the device list instead of
        // showing the popup. For example, startTime 10,000 and now 16,000 gives 6,000 > 5,000,
        // so it redirects. An intent without "MixInfo" reads startTime 0 and redirects too.
        if(currentMills - startTime > 5000){
            intent.setClass(this, DeviceListActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        Log.e("WindowActivity444","onCreate =====" + bundle.toString());

        Window window = getWindow();
        // Lets the layout draw under a transparent status bar while keeping stable insets.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);

        setContentView(R.layout.activity_window);

        // The connect manager is taken from the application context, so it is not tied to this
        // activity's lifetime.
        qcyConnectManager = QCYConnectManager.getInstance(MyApplication.getContext());
        if (filePath == null) {
            // Animation frames are looked up under the app's private files directory followed by a
            // slash.
            filePath = getFilesDir() + "/";
        }
        animationUtils = new AnimationManager(this);

        scanManager = BleScanManager.getInstance(BluetoothWindowActivity.this);
        currentMac = bundle.getString("macAddress");
        otherMac = bundle.getString("otherAddress");
        earName = bundle.getString("name");
        animationName = bundle.getString("animationName");
        // Defaults to "", so the split runs only when the extra is present; for example
        // "46,136,227" gives three entries.
        String ani = bundle.getString("animation", "");
        if (!ani.isEmpty()) {
            animationArray = ani.split(",");
        }


        // Without a serialized earphone, one is built from separate extras, with vendorId and
        // compantId defaulting to 0. Its images are set from leftUrl and rightUrl here, before the
        // bundle overrides below run, so it keeps the built-in asset URIs.
        if(bundle.getSerializable("earphone")==null){
            String mac = bundle.getString("bleMac");
            int vendorId = bundle.getInt("vendorId",0);
            int compantId = bundle.getInt("compantId",0);
            curEarphone = new Devicebind();
            curEarphone.setCompantID(compantId);
            curEarphone.setBleMac(mac);
            curEarphone.setAnimationName(animationName);
            curEarphone.setMac(currentMac);
            curEarphone.setOtherMac(otherMac);
            curEarphone.setName(earName);
            curEarphone.setVendorID(vendorId);

            curEarphone.setLeftImg(leftUrl);
            curEarphone.setRightImg(rightUrl);
            Log.e("curEarphone--null--", new Gson().toJson(curEarphone));

        }else {
            curEarphone = (Devicebind) bundle.getSerializable("earphone");
            Log.e("curEarphone----", new Gson().toJson(curEarphone));
        }

        // Paired with the unregister call in onDestroy; events are delivered on the main thread,
        // so they arrive only after onCreate has finished setting up the views.
        EventBus.getDefault().register(this);

        if(bundle.containsKey("leftUrl")){
            leftUrl = bundle.getString("leftUrl");
            LogToFile.log("WindowActivity","leftUrl "+leftUrl);
        }

        if(bundle.containsKey("rightUrl")){
            rightUrl = bundle.getString("rightUrl");
        }

        if(bundle.containsKey("boxUrl")){
            boxUrl = bundle.getString("boxUrl");
        }

        // The static reset runs before initView looks up the GL view.
        MyGLView.resetView();
        LogToFile.log("WindowActivity", "window Create: currentMAC->" + currentMac + "; otherMAC->" + otherMac);

        // Broadcasts reach the main thread only after onCreate returns, so the receiver never sees
        // views that are not yet set up.
        registerBluetoothReceiver();

        initView();

        // Images are set after initView because the Drawee views only exist once it has run.
        if(leftUrl!=null)leftImg.setImageURI(leftUrl);
        if(rightUrl!=null)rightImg.setImageURI(rightUrl);
        if(boxUrl!=null)boxImage.setImageURI(boxUrl);

        // The default is used when the extra is missing or does not hold exactly three parts; for
        // example "1,2" has length 2 and is replaced. The vendor ID selects between the two
        // built-in frame triples.
        if (animationArray == null || animationArray.length != 3) {
            if (curEarphone == null) {
                animationArray = new String[]{"51", "178", "233"};
                return;
            } else {
                switch (curEarphone.getVendorID()) {
                    case T1S:
                    case T4:
                        animationArray = new String[]{"46", "136", "227"};
                        break;
                    case T5S:
                    case T5:
                    default:
                        animationArray = new String[]{"51", "178", "233"};
                }
            }
        }
        // Integer.parseInt throws NumberFormatException if any of the three entries is not a plain
        // integer.
        mAminationView.setRootPath(filePath, animationName.toLowerCase(), Integer.parseInt(animationArray[0]), Integer.parseInt(animationArray[1]), Integer.parseInt(animationArray[2]));
        mTitle.setText(earName);
        // The step is chosen only when the entry animation ends, inside showAnim's listener.
        showAnim();
    }

    /**
     * Opens the BLE link only for devices that report isQCCDevice, using the separate BLE address;
     * it is called once the connected step is reached.
     */
    private void connectQCCBle() {

        if(curEarphone!=null&&curEarphone.isQCCDevice()){
            qcyConnectManager.connectBLE(curEarphone.getBleMac());
        }


    }

    /**
     * Only logs the new intent; getIntent() still returns the original, so the addresses and
     * images from the first launch stay in use.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("WindowActivity", "onNewIntent =====");
    }


    /**
     * Replaces the default back behaviour with the hide animation, which finishes the activity
     * when it ends. The hasStarted check stops repeated presses from restarting the fade.
     */
    @Override
    public void onBackPressed() {
        if (hideAnimation == null || !hideAnimation.hasStarted()) {
            hideAnim();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.e("WindowActivity", keyCode + "----" + event.getAction());
        return super.onKeyUp(keyCode, event);
    }

    /**
     * When onCreate redirected early, the receiver and scanManager were never set up; the try
     * block catches the exception that unregistering them then raises.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogToFile.log("QCYConnectManager", "window Destroy");
        EventBus.getDefault().unregister(this);
        try {
            unregisterReceiver(mBluetoothReceiver);
            // The scan is stopped only when it is running in low-latency mode.
            if(scanManager.isScaning()&&scanManager.isLowLatency()){
                scanManager.scanBleDevice(false);
            }
            Log.e("BleScanManager","popWindow Destroy scan");
            LogToFile.log("WindowActivity", "window Destroy");

        } catch (Exception e) {
        }
    }

    /**
     * Forwards the lifecycle to the GL animation view; onPause below does the same.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAminationView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAminationView.onPause();
    }

    /**
     * The receiver is created once and reused. It is registered for bond changes, A2DP connection
     * changes, system dialog closes and ACL connections, all of which MyBluetoothReceiver handles.
     */
    private void registerBluetoothReceiver() {
        if (mBluetoothReceiver == null) {
            mBluetoothReceiver = new BluetoothWindowActivity.MyBluetoothReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        registerReceiver(mBluetoothReceiver, filter);

    }

    /**
     * Each call first records the step and clears any pending message 19, so a connecting timeout
     * armed in an earlier step cannot change the text later.
     */
    public void showViewStep(int step) {
        showStep = step;
        mHandler.removeMessages(19);
        switch (step) {
            case 0:
                mAminationView.setVisibility(View.VISIBLE);
                mAminationView.startAnimation(0);
                mConnectdeLayout.setVisibility(View.GONE);
                // Step 0 shows the "place to link" title formatted with earName, starts animation
                // segment 0 and shows the not-paired view with its connect button.
                mTitle.setText(getResources().getString(R.string.window_placelink, earName));
                noPairView.setVisibility(View.VISIBLE);
                waitPairView.setVisibility(View.GONE);
                connectingView.setVisibility(View.GONE);
                connectedView.setVisibility(View.GONE);
                break;
            case 1:
                mConnectdeLayout.setVisibility(View.GONE);
                mTitle.setText(earName);
                noPairView.setVisibility(View.GONE);
                waitPairView.setVisibility(View.VISIBLE);
                connectingView.setVisibility(View.GONE);
                connectedView.setVisibility(View.GONE);
                break;
            case 2:
            case 21:
                mConnectdeLayout.setVisibility(View.GONE);
                mTitle.setText(earName);

                noPairView.setVisibility(View.GONE);
                waitPairView.setVisibility(View.GONE);
                connectingView.setVisibility(View.VISIBLE);
                connectedView.setVisibility(View.GONE);
                // After 40,000 ms without reaching step 3, message 19 switches the connecting text
                // and schedules a close 60,000 ms later, so the popup closes about 100 s after
                // entering step 2.
                mHandler.sendEmptyMessageDelayed(19, 40000);
                break;
            case 3:
                mAminationView.setVisibility(View.VISIBLE);
                mAminationView.startAnimation(3);
                mTitle.setText(earName);
                noPairView.setVisibility(View.GONE);
                waitPairView.setVisibility(View.GONE);
                connectingView.setVisibility(View.GONE);
                connectedView.setVisibility(View.VISIBLE);

                // refreshView also arms the 60,000 ms close timer (message 17) that starts once
                // the pair is connected.
                refreshView(curEarphone);


                // The notification callback posts EventBus code 59; this class does not handle
                // that code.
                RemoteViewManager.getInstance().setBackgroundInfo(getBaseContext(),
                        curEarphone.getName(), getBaseContext().getResources().getString(R.string.notification_info),
                        curEarphone.getLeftImg(), curEarphone.getRightImg(),
                        () -> EventBus.getDefault().post(new EventBusMessage(59)));

                Log.e("Watch333", "弹窗蓝牙连接添加设备--->" + curEarphone.getBleMac());
                // The device is persisted, added to the list and made current before the BLE
                // connection starts, so the list already holds it when BLE events arrive.
                curEarphone.saveToDB(true);
                EarphoneListManager.getInstance().addEarphone(curEarphone);
                EarphoneListManager.getInstance().setCurDevice(curEarphone);
                connectQCCBle();

                // After 1,800 ms the GL view fades out and is set to GONE when the fade ends,
                // while the connected layout becomes VISIBLE as its scale-in starts.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation fadeOutAnimation = AnimationUtils.loadAnimation(BluetoothWindowActivity.this, R.anim.view_hide);
                        Animation scaleInAnimation = AnimationUtils.loadAnimation(BluetoothWindowActivity.this, R.anim.view_show);

                        mAminationView.startAnimation(fadeOutAnimation);
                        mConnectdeLayout.startAnimation(scaleInAnimation);

                        scaleInAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // 动画开始执行时的操作
                                mConnectdeLayout.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        // 为渐隐动画设置动画监听器
                        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // 动画执行结束时的操作
                                mAminationView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });



                    }
                }, 1800);
            // Unknown steps fall here; they still clear message 19 and update showStep.
            default:
                return;
        }
    }

    /**
     * Sets the flag before starting, and the finish callback clears it and hides the view, so only
     * one hide animation runs at a time.
     */
    private void hideLayout(View layout) {
        if (isHideAnimation) {
            return;
        } else {
            isHideAnimation = true;
        }
        animationUtils.simpleObjectAnimation(layout, R.animator.view_deleteitem, new AnimationManager.AnimationFinishListener() {
            @Override
            public void onAnimationFinish(View view) {
                isHideAnimation = false;
                layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The view is made visible before the animation so the animation can be seen.
     */
    private void showLayout(View layout) {
        layout.setVisibility(View.VISIBLE);
        animationUtils.simpleObjectAnimation(layout, R.animator.view_show, new AnimationManager.AnimationFinishListener() {
            @Override
            public void onAnimationFinish(View view) {

            }
        });
    }

    /**
     * Each update clears and re-arms message 17, so the popup closes 60,000 ms after the last
     * battery refresh. Values outside 1..100 hide the related text; for example a box value of 0
     * or 255 hides the box image and text and resets the image value to 0.
     */
    public void refreshView(Devicebind earphone) {


        mHandler.removeMessages(17);
        mHandler.sendEmptyMessageDelayed(17, 60000);
        curEarphone = earphone;
        leftChargImg.setBatteryValue(earphone.getLeftBattery());
        leftBatteryTxt.setText(earphone.getLeftBattery() + "%", TextView.BufferType.NORMAL);
        rightChargImg.setBatteryValue(earphone.getRightBattery());
        rightBatteryTxt.setText(earphone.getRightBattery() + "%", TextView.BufferType.NORMAL);
        boxChargImg.setBatteryValue(earphone.getBoxBattery());
        boxBatteryTxt.setText(earphone.getBoxBattery() + "%", TextView.BufferType.NORMAL);

        if (earphone.getBoxBattery() > 0 && earphone.getBoxBattery() <= 100) {
            boxChargImg.setVisibility(View.VISIBLE);
            boxBatteryTxt.setVisibility(View.VISIBLE);
        } else {
            boxChargImg.setVisibility(View.GONE);
            boxChargImg.setBatteryValue(0);
            boxBatteryTxt.setVisibility(View.INVISIBLE);

        }
        leftChargImg.setChanage(curEarphone.isLeftCharging());
        if (curEarphone.getLeftBattery() > 0 && earphone.getLeftBattery() <= 100) {
            leftBatteryTxt.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the text's layout space, so the earbud images do
            // not shift.
            leftBatteryTxt.setVisibility(View.INVISIBLE);

        }
        rightChargImg.setChanage(curEarphone.isRightCharging());
        if (curEarphone.getRightBattery() > 0 && earphone.getRightBattery() <= 100) {
            rightBatteryTxt.setVisibility(View.VISIBLE);
        } else {
            rightBatteryTxt.setVisibility(View.INVISIBLE);
        }
        boxChargImg.setChanage(curEarphone.isBoxCharging());
    }

    /**
     * Called by message 19 when connecting has taken 40,000 ms.
     */
    private void changeConnectText() {
        connectingView.setText(R.string.pop_unconnect_mode );
    }

    /**
     * Called by message 18 when 10,000 ms pass after the connect button without a paired event.
     */
    private void changeFoundText() {
        waitPairView.setText(R.string.pop_unpair_mode);
    }

    private void initView() {
        rootView = (ConstraintLayout) findViewById(R.id.rootview);
        // Tapping anywhere on the root closes the menu and the battery tip.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuLayout.setVisibility(View.GONE);
                batteryInfoLayout.setVisibility(View.GONE);
            }
        });
        batteryInfoLayout = (TextView) findViewById(R.id.battery_tip_layout);

        menuLayout = (LinearLayout) findViewById(R.id.cancelmenu_layout);
        backgroundView = findViewById(R.id.background_view);
        // Taps on the dimmed background, like the cancel and OK buttons, go through onBackPressed
        // and so close with the hide animation.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        mTitle = (TextView) findViewById(R.id.title);
        foundConnectText = (TextView) findViewById(R.id.connect_btn);
        foundConnectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    menuLayout.setVisibility(View.GONE);
                }
                // Moves to the waiting step, starts classic discovery and arms message 18 for
                // 10,000 ms; a paired EventBus message or a matching discovery result cancels it.
                showViewStep(1);
                startClassicBluetooth();
                mHandler.removeMessages(18);
                mHandler.sendEmptyMessageDelayed(18, 10000);
            }
        });
        TextView disConnectText = (TextView) findViewById(R.id.cancel_btn);
        disConnectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        leftChargImg = (BatteryImageViewPop) findViewById(R.id.left_charen_img);
        rightChargImg = (BatteryImageViewPop) findViewById(R.id.right_charen_img);
        leftBatteryTxt = (BatteryValueTextView) findViewById(R.id.left_battery);
        rightBatteryTxt = (BatteryValueTextView) findViewById(R.id.right_battery);

        leftImg = (SimpleDraweeView) findViewById(R.id.left_img);
        rightImg = (SimpleDraweeView) findViewById(R.id.right_img);

        boxChargImg = (BatteryImageViewPop) findViewById(R.id.box_charen_img);
        boxBatteryTxt = (BatteryValueTextView) findViewById(R.id.box_battery);

        boxImage = (SimpleDraweeView) findViewById(R.id.box_img);

        okButton = (TextView) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        moreButton = (TextView) findViewById(R.id.more_btn);
        // Opens the home page with this earphone registered as current, then finishes at once
        // without the hide animation.
        moreButton.setOnClickListener(v -> {
            if (menuLayout.getVisibility() == View.VISIBLE) {
                menuLayout.setVisibility(View.GONE);
            }

            EarphoneListManager.getInstance().addEarphone(curEarphone);
            EarphoneListManager.getInstance().setCurDevice(curEarphone);
            startActivity(new Intent(BluetoothWindowActivity.this, HomePageActivity.class));
            finish();
        });

        mConnectdeLayout = (LinearLayout) findViewById(R.id.connected_show);

        mAminationView = (MyGLView) findViewById(R.id.animation_glview);
        noPairView = findViewById(R.id.nopair_view);
        waitPairView = (TextView) findViewById(R.id.waitpair_view);
        connectingView = (TextView) findViewById(R.id.connecting_view);
        connectedView = findViewById(R.id.connected_view);

        // Tapping any battery value shows the tip text; a tap on the root hides it again.
        leftBatteryTxt.setOnClickListener(view -> batteryInfoLayout.setVisibility(View.VISIBLE));
        rightBatteryTxt.setOnClickListener(view -> batteryInfoLayout.setVisibility(View.VISIBLE));
        boxBatteryTxt.setOnClickListener(view -> batteryInfoLayout.setVisibility(View.VISIBLE));

        playImageView = (ImageView) findViewById(R.id.play_img);
        // The play icon starts out matching the current music state.
        if (MusicControlUtils.isMusicActivity()) {
            playImageView.setImageResource(R.mipmap.icon_music_pause);
        } else {
            playImageView.setImageResource(R.mipmap.icon_music_play);
        }
    }

    /**
     * Runs on the main thread. Codes 1 and 6 close the popup for a matching device, code 2 carries
     * pairing progress or battery data, code 42 requests a BLE battery read, and code 45 refreshes
     * without checking the address.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(EventBusMessage messageBean) {
        switch (messageBean.getCode()) {
            case 1:
                Devicebind device = (Devicebind) messageBean.getObj();
                // Code 1 compares both of the event device's addresses with currentMac only; code
                // 6 below compares the single address with both currentMac and otherMac.
                if (device.getMac().equals(currentMac)||device.getOtherMac().equals(currentMac)) {
                    if(hideAnimation != null && hideAnimation.hasStarted()){

                    } else {
                        LogToFile.log("WindowActivity", "hideAnim =>EVENT_CLOSEWINDOW");
                        hideAnim();
                    }
                }
                break;
            case 3:
                LogToFile.log("WindowActivity", "hideAnim =>EVENT_SCREEN_OFF");
                break;
            case 2:
                // Step 21 (classic connected without a valid BLE address) becomes step 3 on the
                // first code 2 event. The check below then refreshes the battery from that same
                // event if its addresses match.
                if (showStep == 21) {
                    showViewStep(3);
                }
                if (showStep == 3) {
                    Devicebind dev = (Devicebind) messageBean.getObj();

                    if(dev.getMac().equals(currentMac)||dev.getOtherMac().equals(currentMac)){
                        dev.logBattery();
                        refreshView(dev);
                    }

                } else {
                    // A value of 1 means paired. Removing message 18 stops the "unpair mode" text
                    // and the close timer it would arm.
                    boolean isPaired = messageBean.getValue() == 1;
                    Log.e("连接监听", "正在搜索连接配对" + isPaired);
                    if (isPaired) {
                        mHandler.removeMessages(18);
                        waitPairView.setText(R.string.tip_check_connected);
                    }
                }
                break;
            case 6:
                BluetoothDevice bluetoothDevice = (BluetoothDevice) messageBean.getObj();
                if (bluetoothDevice.getAddress().equals(currentMac) || bluetoothDevice.getAddress().equals(otherMac)) {
                    if (hideAnimation == null || !hideAnimation.hasStarted()) {
                        LogToFile.log("WindowActivity", "hideAnim =>EVENT_CLOSEWINDOW");
                        hideAnim();
                    }
                }
                break;
            case 42:
                // The BLE read is for curEarphone's BLE address; the result is expected to come
                // back through another event.
                qcyConnectManager.readBattery(curEarphone.getBleMac());
                break;
            case 45:
                refreshView((Devicebind) messageBean.getObj());
                break;
            default:
                break;
        }
    }




    /**
     * When the entry animation ends: both addresses unbonded gives step 0; bonded but neither
     * classic-connected gives step 2 and starts discovery; otherwise it gives step 3 if the BLE
     * address passes isBleMac, or step 21.
     */
    public void showAnim() {
        LogToFile.log("WindowActivity", "showAnim =>" + curEarphone.getMac());

        Animation scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.window_show);
        rootView.startAnimation(scaleAnimation);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.e("BleScanManager","PopWindow scan");
                mAminationView.setVisibility(View.VISIBLE);
                int boundState = qcyConnectManager.getBoundState(currentMac);
                final int otherBoundState = qcyConnectManager.getBoundState(otherMac);
                if(boundState == BluetoothDevice.BOND_NONE&&otherBoundState == BluetoothDevice.BOND_NONE){
                    Log.e("WindowActivity", "showViewStep(0);");
                    showViewStep(0);
                }else{
                    boolean connectState = ClassicBtUtil.isClassicBtConnected(currentMac,ClassisBluetoothManager.getInstance().getmBluetoothAdapter());
                    boolean connectOther = ClassicBtUtil.isClassicBtConnected(otherMac,ClassisBluetoothManager.getInstance().getmBluetoothAdapter());
                    if(!connectState&&!connectOther) {
                        LogToFile.log("WindowActivity", "showViewStep(1);");
                        showViewStep(2);
                        startClassicBluetooth();
                    }else {
                        LogToFile.log("WindowActivity", "showViewStep(3);");
                        if (StringUtils.isBleMac(curEarphone.getBleMac())) {
                            LogToFile.log("WindowActivity", "3showViewStep(3);");
                            showViewStep(3);
                        } else {
                            LogToFile.log("WindowActivity", "2showViewStep(2);");
                            showViewStep(21);
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }


    /**
     * Shared with onBackPressed and the event handler, which check hasStarted so a close already
     * running is not restarted.
     */
    Animation hideAnimation;
    /**
     * The activity finishes only in onAnimationEnd. overridePendingTransition(0, 0) removes the
     * system exit transition because the window has already animated out. Message 17 calls this
     * without the hasStarted check.
     */
    public void hideAnim() {

        LogToFile.log("WindowActivity", "hideAnim =>" + curEarphone.getMac());

        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.window_hide);
        rootView.startAnimation(hideAnimation);

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.setVisibility(View.GONE);
                finish();

                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Toggles the cancel menu between visible and gone.
     */
    public void moreCancelAction(View view) {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
        } else {
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores isShowWindow as false, stops background work and the display service, then closes
     * through onBackPressed.
     */
    public void nolongerAction(View view) {
        SPManager.getInstance().setBooleanValueToSP("isShowWindow", false);
        stopWindow();
        onBackPressed();
    }

    private void stopWindow() {
        // cancelAllWork cancels every WorkManager job of the app, not only those tied to this
        // popup.
        WorkManager.getInstance().cancelAllWork();
        Intent intent = new Intent(this, BluetoothDisplayService.class);
        stopService(intent);
    }

    /**
     * Stores now plus 86,400,000 ms (24 h) as showWindowTime; the int product fits below 2^31.
     */
    public void oneDayAction(View view) {
        long t = new Date().getTime() + 24 * 60 * 60 * 1000;
        SPManager.getInstance().setLongValueToSP("showWindowTime", t);
        onBackPressed();
    }

    public void oneHourAction(View view) {
        // Same as oneDayAction but with 3,600,000 ms (1 h).
        long t = new Date().getTime() + 60 * 60 * 1000;
        SPManager.getInstance().setLongValueToSP("showWindowTime", t);
        onBackPressed();
    }

    /**
     * First disconnects headset and A2DP from every bonded device that is currently
     * classic-connected, then connects the given address.
     */
    private void connectDevice(String mac) {
        Set<BluetoothDevice> devices = ClassisBluetoothManager.getInstance().getmBluetoothAdapter().getBondedDevices();
        for (BluetoothDevice bluetoothDevice : devices) {
            if (ClassicBtUtil.isClassicBtConnected(bluetoothDevice.getAddress(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter())) {
                ClassicBtUtil.disconnectHeadsetAndA2dp(bluetoothDevice.getAddress(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter(), ClassisBluetoothManager.getInstance().getmBluetoothHeadset(), ClassisBluetoothManager.getInstance().getmBluetoothA2dp());
            }
        }

        LogToFile.log("WindowActivity", mac);
        ClassicBtUtil.connectHeadsetAndA2dp(mac, ClassisBluetoothManager.getInstance().getmBluetoothAdapter(), ClassisBluetoothManager.getInstance().getmBluetoothHeadset(), ClassisBluetoothManager.getInstance().getmBluetoothA2dp());
    }

    /**
     * Matches with contains, so the full address matches itself. removeBond is not public API, so
     * it is called by reflection; a failure is printed and the loop goes on to the next device.
     */
    private void unPairDevices(String mac) {
        Set<BluetoothDevice> devices = ClassisBluetoothManager.getInstance().getmBluetoothAdapter().getBondedDevices();
        for (BluetoothDevice bluetoothDevice : devices) {
            String address = bluetoothDevice.getAddress();
            if (address != null && address.contains(mac)) {
                try {
                    Method remove = bluetoothDevice.getClass().getDeclaredMethod("removeBond");
                    remove.invoke(bluetoothDevice);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on the main thread. Device matches use contains against curEarphone's two addresses,
     * not the currentMac and otherMac fields.
     */
    private class MyBluetoothReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();

            LogToFile.log("WindowActivity", action);

            switch (action) {
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    switch (device.getBondState()) {
                        case BluetoothDevice.BOND_BONDED:
                            // Once either address becomes bonded, discovery stops and headset and
                            // A2DP connections are requested right away.
                            if (device.getAddress().contains(curEarphone.getMac())||device.getAddress().contains(curEarphone.getOtherMac())) {
                                qcyConnectManager.stopSearch();
                                LogToFile.log("WindowActivity", device.getAddress()+"connectHeadsetAndA2dp");
                                ClassicBtUtil.connectHeadsetAndA2dp(device.getAddress(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter(), ClassisBluetoothManager.getInstance().getmBluetoothHeadset(), ClassisBluetoothManager.getInstance().getmBluetoothA2dp());
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogToFile.log("WindowActivity", "ACTION_ACL_CONNECTED" + intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1) );

                    // An ACL link for the pair cancels the delayed connect (message 22) because a
                    // link already exists.
                    if ((device.getAddress().contains(curEarphone.getMac())||device.getAddress().contains(curEarphone.getOtherMac()) )) {
                        mHandler.removeMessages(22);
                    }
                    break;
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    // Home and recent-apps reasons finish at once without the hide animation; lock
                    // and assist are ignored.
                    if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                        //短按Home键
                        finish();
                    } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                        //长按Home键 或者 activity切换键
                        finish();
                    } else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                        //锁屏
                    } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                    }
                    break;
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    LogToFile.log("WindowActivity", "ACTION_CONNECTION_STATE_CHANGED" + intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1) );
                    if(device == null){
                        return;
                    }

                    if (device.getAddress().contains(curEarphone.getMac())||device.getAddress().contains(curEarphone.getOtherMac())) {
                        int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
                        switch (state) {
                            case BluetoothA2dp.STATE_CONNECTED://连接成功
                                LogToFile.log("WindowActivity", "connected ");
                                mHandler.removeMessages(22);
                                // Step 21 is not below 3, so a pair already shown as connected
                                // without a BLE address is not moved to step 3 here; that happens
                                // through EventBus code 2.
                                if(showStep < 3){
                                    qcyConnectManager.stopSearch();
                                    showViewStep(3);

                                }
                                break;
                            case BluetoothA2dp.STATE_CONNECTING:
                                mHandler.removeMessages(22);
                                break;
                            case BluetoothA2dp.STATE_DISCONNECTED://设备断开连接/连接不成功
                                Log.e("WindowActivity", "hideAnim =>STATE_DISCONNECTED");
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Static nested class, so it holds no implicit reference to the activity; messages that arrive
     * after the activity is collected are dropped by the null check.
     */
    protected static class MyHandler extends Handler {
        private WeakReference<BluetoothWindowActivity> reference;

        public MyHandler(BluetoothWindowActivity activity) {
            this.reference = new WeakReference<>(activity);
        }


        // 17: close the window, 18/19: pairing/connecting timeout text, 22: connect a bonded device
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (reference != null && reference.get() != null) {
                BluetoothWindowActivity activity = reference.get();

                if (msg.what == 17) {
                    activity.hideAnim();
                } else if (msg.what == 18) {
                    activity.changeFoundText();
                    // Messages 18 and 19 both re-arm the 60,000 ms close, so the timeout text
                    // stays visible for a minute before the popup hides.
                    activity.mHandler.removeMessages(17);
                    activity.mHandler.sendEmptyMessageDelayed(17, 60000);
                }else if (msg.what == 19) {
                    activity.changeConnectText();
                    activity.mHandler.removeMessages(17);
                    activity.mHandler.sendEmptyMessageDelayed(17, 60000);
                }else if (msg.what == 22) {
                    // msg.obj carries the address set in startClassicBluetooth; the connect is
                    // attempted only if isCanBtConnect allows it when the 7,000 ms delay ends.
                    if(ClassicBtUtil.isCanBtConnect((String)msg.obj, ClassisBluetoothManager.getInstance().getmBluetoothAdapter())){
                        LogToFile.log("WindowActivity", msg.obj+" connectHeadsetAndA2dp");
                        ClassicBtUtil.connectHeadsetAndA2dp((String)msg.obj, ClassisBluetoothManager.getInstance().getmBluetoothAdapter(), ClassisBluetoothManager.getInstance().getmBluetoothHeadset(), ClassisBluetoothManager.getInstance().getmBluetoothA2dp());
                    }
                }
            }
        }
    }


    private void startClassicBluetooth() {


        // Builds a classic-only search with 10,000 and 3 as its duration and repeat arguments.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothClassicDevice(10000, 3)
                .build();
        qcyConnectManager.startSearchDevice(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
            }

            @Override
            public void onDeviceFounded(SearchResult device) {

                LogToFile.log("WindowActivity", device.getAddress()+" onDeviceFounded showStep = "+showStep);

                // Results count only while waiting to pair or connecting. A match must equal one
                // of curEarphone's addresses (a local otherMac shadows the field) and be classic
                // or dual type, so BLE-only results are ignored.
                if (showStep == 1 || showStep == 2) {
                    String earphoneMac = curEarphone.getMac();
                    String otherMac = curEarphone.getOtherMac();
                    if ((earphoneMac.equals(device.getAddress())||otherMac.equals(device.getAddress()) ) &&(device.device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC||device.device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL)) {
                        qcyConnectManager.stopSearch();
                        mHandler.removeMessages(18);
                        // An unbonded match starts bonding; if createBond returns false, any bond
                        // on that address is removed. An already bonded match gets a connect
                        // attempt 7,000 ms later, which an ACL or connecting A2DP broadcast
                        // cancels.
                        if (device.device.getBondState() == BluetoothDevice.BOND_NONE) {
                            boolean bondStarted = device.device.createBond();
                            LogToFile.log("WindowActivity", device.getAddress()+"createBond() " + bondStarted);
                            if (!bondStarted) {
                                unPairDevices(device.getAddress());
                            } else {
                                // Only step 1 moves forward to 2; step 2 stays as it is, which
                                // keeps its 40,000 ms timeout running.
                                if(showStep < 2){
                                    LogToFile.log("WindowActivity", "found showViewStep(2);");
                                    showViewStep(2);
                                }
                            }
                        } else {
                            Message msg = mHandler.obtainMessage(22, device.getAddress());
                            mHandler.sendMessageDelayed(msg, 7000);
                        }

                    }
                }
            }

            @Override
            public void onSearchStopped() {

            }

            @Override
            public void onSearchCanceled() {

            }
        });

    }


    /**
     * Delegates to MusicControlUtils; nextAction does the same for the next track.
     */
    public void previousAction(View view) {
        MusicControlUtils.previousMusic();
    }

    /**
     * When music is playing, it pauses and shows the play icon. Otherwise it starts playback,
     * shows the pause icon at once, and after 1,000 ms on a pool thread checks again; if nothing
     * is playing, it offers on the UI thread to open a music player.
     */
    public void playAction(View view) {
        if (MusicControlUtils.isMusicActivity()) {
            MusicControlUtils.pauseMusic();
            playImageView.setImageResource(R.mipmap.icon_music_play);
            return;
        } else {
            MusicControlUtils.startMusic();
            ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!MusicControlUtils.isMusicActivity()) {
                        runOnUiThread(() -> {
                            try {
                                DialogUtilsV2.createMessageDialog(
                                        MyApplication.getContext(),
                                        getString(R.string.common_tip),
                                        getString(R.string.openmusic),
                                        getString(R.string.dialog_ok),
                                        getString(R.string.dialog_cancel),
                                        new DialogUtilsV2.CommonDialogListener() {
                                            @Override
                                            public boolean onOk() {
                                                try {
                                                    // Failures to start the music player action, such as
                                                    // no app handling it, are caught and ignored, and
                                                    // the dialog closes either way.
                                                    Intent launchIntent = new Intent("android.intent.action.MUSIC_PLAYER");
                                                    startActivity(launchIntent);
                                                } catch (Exception e) {
                                                }
                                                return true;
                                            }
                                            @Override
                                            public boolean onCancel() {
                                                return true;
                                            }

                                        }
                                ).show();
                            } catch (Exception e) {

                            }
                        });
                    }
                }
            });
            playImageView.setImageResource(R.mipmap.icon_music_pause);
        }
    }

    public void nextAction(View view) {
        MusicControlUtils.nextMusic();
    }
}
