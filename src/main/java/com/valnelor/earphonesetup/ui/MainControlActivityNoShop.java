/*
 * Hosts the main screen without a shop page: a ViewPager of the device, JPContentFragment and user
 * pages, switched by a custom radio group. The selected tab and red-dot flags live in
 * MainControlViewModel, whose data is bound to the layout. onCreate follows the same setup as the
 * shop variant. On first entry it also asks once to ignore battery optimizations, and it calls
 * checkLocationPermissions. The BLE scan is restarted on every resume. Back presses first let the
 * content page go back, then return to the device tab, then leave device edit mode, and only then
 * move the task to the background.
 */
package com.valnelor.earphonesetup.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.adapter.MyFragmentPagerAdapter;
import com.valnelor.earphonesetup.databinding.ActivityDevicelistNoshopBinding;
import com.valnelor.earphonesetup.fragment.ContentFragment;
import com.valnelor.earphonesetup.fragment.ContentFragment2;
import com.valnelor.earphonesetup.fragment.JPContentFragment;
import com.valnelor.earphonesetup.fragment.UserFragment;
import com.valnelor.earphonesetup.manager.BleScanManager;
import com.valnelor.earphonesetup.manager.UserManager;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.model.UserInfo;
import com.valnelor.earphonesetup.ui.device.DeviceMainFragment;
import com.valnelor.earphonesetup.utils.HTTPApi;
import com.valnelor.earphonesetup.view.MyRadioGroup;
import com.valnelor.utils.BatteryPermissionChecker;
import com.valnelor.utils.LocationPermissionChecker;
import com.valnelor.utils.SPManager;
import com.valnelor.utils.floatwindow.FloatWindowPermissionChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备列表
 */
public class MainControlActivityNoShop extends BaseActivity {

    private MainControlViewModel mViewModel;
    private ActivityDevicelistNoshopBinding mBinding;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Pager index of the selected tab. Here it matches the button order: 0 device, 1 content, 2
     * user.
     */
    private int mCurrentPosition = 0;// 0 1 2
    private DeviceMainFragment earphoneFragment;//耳机
    /**
     * contentFragment and contentFragment2 are never assigned in this class, so the listener's
     * null checks always skip their refresh calls.
     */
    private ContentFragment contentFragment;
    private UserFragment userFragment;//用户页
    private ContentFragment2 contentFragment2;
    private JPContentFragment jpcontentFragment;//内容页

    private long lastTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewModelProviders returns the same MainControlViewModel for this activity across
        // configuration changes.
        mViewModel = ViewModelProviders.of(this).get(MainControlViewModel.class);
        mBinding = ActivityDevicelistNoshopBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        lastTime = new Date().getTime();
        // The tab listener dereferences earphoneFragment and userFragment, created in
        // initViewPager, so no tab may be checked before that call.
        initView();
        initData();
        initViewPager();
        subscribeUI();
        FloatWindowPermissionChecker.askForFloatWindowPermission(this);
        LocationPermissionChecker.askForLocationPermission(this);

        // 首次进入时请求忽略电池优化
        if (!SPManager.getInstance().getBooleanValueFromSP("second_bgsetting", false)) {
            SPManager.getInstance().setBooleanValueToSP("second_bgsetting", true);
            boolean isOK = BatteryPermissionChecker.checkBattery();
            if (!isOK) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The "package:" URI names this app, so the system dialog asks about this package
                // only.
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                startActivity(intent);
            }
        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        BleScanManager.getInstance(this).scanBleDevice(true);
        checkLocationPermissions();
    }

    private void subscribeUI() {
        mViewModel.setObservers(this, this::updateView);
    }

    private void updateView(MainControlViewData data) {
        mBinding.setViewData(data);
    }

    @Override
    public void onMessageReceive(EventBusMessage message) {
        switch (message.getCode()) {
            case 9: {
                // Code 9 arms a one-minute timer whose expiry posts EventBusMessage 10. Repeated
                // code 9 messages can queue more than one expiry.
                mHandler.sendEmptyMessageDelayed(5, 60000);
            }
            break;
            case 11: {
                // Code 11 restarts the timer; removing message 5 first leaves one expiry, 60
                // seconds from now.
                mHandler.removeMessages(5);
                mHandler.sendEmptyMessageDelayed(5, 60000);
            }
            break;
            case 13: {
                Log.e("MainController", "" + message.getValue());

                long v = message.getValue();
                // The low 16 bits are split into two bytes, e.g. 0x0201 gives type 2 and flag 1.
                // Only type sets a red flag; flag is just logged.
                int type = (int) ((v & 0xFF00) >> 8);
                int flag = (int) (v & 0xFF);
                Log.e("MainController", type + "; flag=" + flag);
                mViewModel.setRedFlag(type);
            }
            break;
        }
    }

    @Override
    public void handlerManager(Message msg) {
        super.handlerManager(msg);
        switch (msg.what) {
            case 5: {
                // Fires 60 seconds after the last code 9 or code 11.
                EventBus.getDefault().post(new EventBusMessage(10));
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        long currentTime = new Date().getTime();
        Log.e("OOOOOOOO", "MainController onResume1");
        // Clears the shared static dialog flag whenever this screen returns to the foreground.
        BaseActivity.dialogShow = false;
        if (userFragment != null) {
            userFragment.refreshUserView();
        }
        // Unlike onCreate alone, this restarts the BLE scan each time the screen is resumed.
        BleScanManager.getInstance(this).scanBleDevice(true);
        Log.e("OOOOOOOO", "MainController onResume2");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 初始化数据 读取本地保存的用户信息，并从服务器获取最新用户信息
     */
    private void initData() {

        String userJsonStr = SPManager.getInstance().getStringValueFromSP("UserInfo");
        // Only a stored, non-empty user is restored. It is applied to UserManager before the
        // server refresh, so data is available at once.
        if (userJsonStr != null && !userJsonStr.isEmpty()) {
            Gson gson = new Gson();
            UserInfo userInfo = gson.fromJson(userJsonStr, UserInfo.class);
            Log.e("MainController", "setAlias " + userInfo.getAccount());
            UserManager.getInstance().setUserInfo(userInfo);
            // On success the server's "data" object replaces the user in UserManager and in
            // SPManager. A failure only logs, leaving the cached user in place.
            HTTPApi.getUserInfo(userInfo.getUserId(), new HTTPApi.JsonCallback() {
                @Override
                public void onFailure(Call call, int errno, String errmsg) {
                    Log.e("TAG", "apc");
                }

                @Override
                public void onResponse(Call call, JSONObject json) throws IOException {
                    if (json.has("data")) {
                        try {
                            String rsp = json.getJSONObject("data").toString();
                            Gson gson = new Gson();
                            UserInfo userInfo = gson.fromJson(rsp, UserInfo.class);
                            UserManager.getInstance().setUserInfo(userInfo);
                            SPManager.getInstance().setStringValueToSP("UserInfo", rsp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.e("TAG", "apc success");
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // First chance at back goes to the content page, which consumes it while it can go back
        // itself.
        if (mCurrentPosition == 1) {
            if (jpcontentFragment != null && jpcontentFragment.isCanBack()) {
                jpcontentFragment.goBack();
                return;
            }
        }
        // Any other tab returns to the device tab. check(rb_tab0) fires the listener, which resets
        // mCurrentPosition and the view model.
        if (mCurrentPosition != 0) {
            mBinding.rgMainTab.check(R.id.rb_tab0);
        } else {
            // On the device tab, back first leaves edit mode. Only when not editing does it post
            // code 23 and send the task to the background without finishing.
            if (earphoneFragment.isEditMode()) {
                earphoneFragment.exitEditModel();
            } else {
                EventBus.getDefault().post(new EventBusMessage(23));
                moveTaskToBack(true);
            }
        }
    }

    private void initView() {
        mBinding.rgMainTab.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private void initViewPager() {
        List<Fragment> list = new ArrayList<>();
        earphoneFragment = new DeviceMainFragment();
        list.add(earphoneFragment);

        jpcontentFragment = new JPContentFragment();
        list.add(jpcontentFragment);
        // The content page's own back button is routed into onBackPressed, so it follows the same
        // order as the system back key.
        jpcontentFragment.setListener(new JPContentFragment.OnFragmentBackClickListener() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });

        userFragment = new UserFragment();
        list.add(userFragment);

        // The pager order is device, content, user, so checked tab indexes map directly onto
        // pages.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), list);
        mBinding.mainPagerview.setAdapter(adapter);
        mBinding.mainPagerview.setOffscreenPageLimit(2);
        // The pager starts on the device page without animation, matching the initial
        // mCurrentPosition of 0.
        mBinding.mainPagerview.setCurrentItem(0, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBinding.mainPagerview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                }
            });
        }
    }

    private final MyRadioGroup.OnCheckedChangeListener onCheckedChangeListener = new MyRadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(MyRadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_tab0:
                    mCurrentPosition = 0;
                    // Calls the fragment's onResume directly to refresh the device page on each
                    // return to this tab.
                    earphoneFragment.onResume();
                    break;
                case R.id.rb_tab1:
                    mCurrentPosition = 1;
                    // Leaving the device tab always ends its edit mode, so the device page is
                    // never in edit mode while it is off-screen.
                    earphoneFragment.exitEditModel();
                    if (contentFragment != null) {
                        contentFragment.refreshViewFromNetwork();
                    }
                    if (contentFragment2 != null) {
                        contentFragment2.refreshViewFromNetwork();
                    }
                    break;
                case R.id.rb_tab2:
                    earphoneFragment.exitEditModel();
                    mCurrentPosition = 2;
                    userFragment.refreshUserView();
                    break;
            }
            // Clears the new tab's red flag, switches the page without animation and stores the
            // index, in that order.
            mViewModel.clsRedFlag(mCurrentPosition);
            mBinding.mainPagerview.setCurrentItem(mCurrentPosition, false);
            mViewModel.setCurrentSelectIndex(mCurrentPosition);
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent resets the running activity to the device tab; the check also runs the
        // listener, so state and view model agree.
        mBinding.mainPagerview.setCurrentItem(0, false);
        mBinding.rgMainTab.check(R.id.rb_tab0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events are passed straight to the default handling.
        return super.onTouchEvent(event);
    }
}
