/*
 * Hosts the main screen: a ViewPager of four fragments switched by a custom radio group, with the
 * selected tab and red-dot flags kept in a view model. The view model's MainControlViewData is
 * pushed into the layout binding. onCreate registers the tab listener, restores the cached user
 * and refreshes it from the server, and builds the pager. It then subscribes to the view model,
 * asks for float-window and location permission and starts a BLE scan. EventBus codes 9 and 11 run
 * a one-minute timer through mHandler that posts code 10, and code 13 sets a tab's red flag.
 * mCurrentPosition, written by the tab listener, decides how back presses are handled.
 */
package com.valnelor.earphonesetup.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.adapter.MyFragmentPagerAdapter;
import com.valnelor.earphonesetup.databinding.ActivityDevicelistBinding;
import com.valnelor.earphonesetup.fragment.ContentFragment;
import com.valnelor.earphonesetup.fragment.ContentFragment2;
import com.valnelor.earphonesetup.fragment.JPContentFragment;
import com.valnelor.earphonesetup.fragment.TmallShopFragment;
import com.valnelor.earphonesetup.fragment.UserFragment;
import com.valnelor.earphonesetup.manager.BleScanManager;
import com.valnelor.earphonesetup.manager.UserManager;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.model.UserInfo;
import com.valnelor.earphonesetup.ui.device.DeviceMainFragment;
import com.valnelor.earphonesetup.utils.HTTPApi;
import com.valnelor.earphonesetup.view.MyRadioGroup;
import com.valnelor.utils.LocationPermissionChecker;
import com.valnelor.utils.SPManager;
import com.valnelor.utils.floatwindow.FloatWindowPermissionChecker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备列表
 */
public class MainControlActivity extends BaseActivity {


    private MainControlViewModel mViewModel;
    private ActivityDevicelistBinding mBinding;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Holds the pager index, not the button order: rb_tab2 maps to 3 and rb_tab3 to 2, matching
     * the pager order device, content, shop, user.
     */
    private int mCurrentPosition = 0;// 0 1 2 3
    private DeviceMainFragment earphoneFragment;//耳机
    private ContentFragment contentFragment;//中文内容页
    private UserFragment userFragment;//用户页
    /**
     * Only one of contentFragment, contentFragment2 and jpcontentFragment is created in
     * initViewPager, chosen by locale; the other two stay null.
     */
    private ContentFragment2 contentFragment2;//意大利语、西班牙语、法语用
    private JPContentFragment jpcontentFragment;//其他语言用
    private TmallShopFragment shopFragment;//天猫商店

    private long lastTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders returns the same MainControlViewModel for this activity across
        // configuration changes.
        mViewModel = ViewModelProviders.of(this).get(MainControlViewModel.class);
        mBinding = ActivityDevicelistBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        Log.e("OOOOOOOO", "MainController onCreate");
        lastTime = new Date().getTime();
        // The tab listener dereferences earphoneFragment and userFragment, which exist only after
        // initViewPager. No tab may be checked before that call.
        initView();
        initData();
        initViewPager();
        subscribeUI();
        FloatWindowPermissionChecker.askForFloatWindowPermission(this);
        LocationPermissionChecker.askForLocationPermission(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The BLE scan starts once, when the screen is created.
        BleScanManager.getInstance(this).scanBleDevice(true);

    }

    private void subscribeUI() {
        // Each update from the view model goes through updateView into the binding, so layout
        // expressions re-evaluate against the new data.
        mViewModel.setObservers(this, this::updateView);
    }

    private void updateView(MainControlViewData data) {
        mBinding.setViewData(data);
    }

    @Override
    public void onMessageReceive(EventBusMessage message) {
        switch (message.getCode()) {
            case 9: {
                // Code 9 arms a one-minute timer whose expiry posts EventBusMessage 10. Sending it
                // without removing first can leave several message 5 entries queued.
                mHandler.sendEmptyMessageDelayed(5, 60000);
            }
            break;
            case 11: {
                // Code 11 restarts the timer: removing the pending message 5 first leaves exactly
                // one expiry, 60 seconds from now.
                mHandler.removeMessages(5);
                mHandler.sendEmptyMessageDelayed(5, 60000);
            }
            break;
            case 13: {
                Log.e("MainController", "" + message.getValue());

                long v = message.getValue();
                // The low 16 bits are split into two bytes, e.g. value 0x0301 gives type 3 and
                // flag 1. Only type reaches the view model; flag is just logged.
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
                // Runs 60 seconds after the last code 9 or code 11 that armed the timer.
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
        // Clears the shared static dialog flag each time this screen comes back to the foreground.
        BaseActivity.dialogShow = false;
        // Refreshes the user page on every resume, so changes made in other screens show up.
        if (userFragment != null) {
            userFragment.refreshUserView();
        }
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
        // Nothing is applied or fetched without a stored user. The cached JSON is applied first,
        // so UserManager has data before the server answers.
        if (userJsonStr != null && !userJsonStr.isEmpty()) {
            Gson gson = new Gson();
            UserInfo userInfo = gson.fromJson(userJsonStr, UserInfo.class);
            Log.e("MainController", "setAlias " + userInfo.getAccount());
            UserManager.getInstance().setUserInfo(userInfo);
            // On success the server's "data" object replaces the user both in UserManager and in
            // SPManager. A failure only logs and keeps the cached copy.
            HTTPApi.getUserInfo(userInfo.getUserId(), new HTTPApi.JsonCallback() {
                @Override
                public void onFailure(Call call, int errno, String errmsg) {
                    Log.e("TAG", "apc");
                }

                @Override
                public void onResponse(Call call, JSONObject json) throws IOException {
                    // A response without "data" leaves the cached user unchanged but still logs
                    // success.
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
        // On the content tab, only jpcontentFragment can consume back. With ContentFragment or
        // ContentFragment2, back goes straight to the task move below.
        if (mCurrentPosition == 1) {
            if (jpcontentFragment != null && jpcontentFragment.isCanBack()) {
                jpcontentFragment.goBack();
                return;
            }
        }
        // Position 2 is the shop page (rb_tab3). It consumes back while it has history of its own.
        if (mCurrentPosition == 2) {
            if (shopFragment != null && shopFragment.isCanBack()) {
                shopFragment.goBack();
                return;
            }
        }
        // Posts code 23, then sends the whole task to the background instead of finishing, so this
        // activity stays alive.
        EventBus.getDefault().post(new EventBusMessage(23));
        moveTaskToBack(true);
    }

    private void initView() {
        mBinding.rgMainTab.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private void initViewPager() {
        List<Fragment> list = new ArrayList<>();
        earphoneFragment = new DeviceMainFragment();
        list.add(earphoneFragment);

        String language = Locale.getDefault().getLanguage();
        // The language code is matched with contains: "zh" gives ContentFragment; "it", "es" or
        // "fr" gives ContentFragment2; anything else gives JPContentFragment. Exactly one content
        // page lands at index 1.
        if (language.contains("zh")) {
            contentFragment = new ContentFragment();
            list.add(contentFragment);
        } else if (language.contains("it") || language.contains("es") || language.contains("fr")) {
            contentFragment2 = new ContentFragment2();
            list.add(contentFragment2);
        } else {
            jpcontentFragment = new JPContentFragment();
            list.add(jpcontentFragment);
        }
        shopFragment = new TmallShopFragment();
        list.add(shopFragment);
        userFragment = new UserFragment();
        list.add(userFragment);

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), list);
        mBinding.mainPagerview.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        mBinding.mainPagerview.setOffscreenPageLimit(2);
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
                    // Calls the fragment's onResume directly to refresh the device page on every
                    // return to this tab.
                    earphoneFragment.onResume();
                    break;
                case R.id.rb_tab1:
                    mCurrentPosition = 1;
                    if (contentFragment != null) {
                        contentFragment.refreshViewFromNetwork();
                    }
                    if (contentFragment2 != null) {
                        contentFragment2.refreshViewFromNetwork();
                    }
                    break;
                case R.id.rb_tab2:
                    mCurrentPosition = 3;
                    userFragment.refreshUserView();
                    break;
                case R.id.rb_tab3:
                    mCurrentPosition = 2;
                    break;
            }
            // The red flag is cleared for the new position before the pager moves. The index is
            // then stored in the view model, so the bound data follows.
            mViewModel.clsRedFlag(mCurrentPosition);
            mBinding.mainPagerview.setCurrentItem(mCurrentPosition, false);
            mViewModel.setCurrentSelectIndex(mCurrentPosition);
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running activity resets it to the device tab. Checking rb_tab0 also
        // fires the listener, which updates mCurrentPosition and the view model.
        mBinding.mainPagerview.setCurrentItem(0, false);
        mBinding.rgMainTab.check(R.id.rb_tab0);
    }
}
