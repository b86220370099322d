/*
 * Shows the user screen with entries for About and Settings and a switch for the pop-up window
 * feature, whose state lives in SPManager under "isShowWindow" and "showWindowTime". changeTipShow
 * reads those two values to show either the auto-pop text or a no-pop notice with a formatted
 * time, and runs on each resume and after every change made on this screen. Turning the switch by
 * hand saves its state, clears the snooze time, and then either launches ServiceLaunchActivity or
 * cancels all WorkManager work and stops BluetoothDisplayService. onResume also looks up the
 * last-used device's MAC through EarphoneListManager.
 */
package com.valnelor.earphonesetup.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.ServiceLaunchActivity;
import com.valnelor.earphonesetup.activity.AboutActivity;
import com.valnelor.earphonesetup.activity.BluetoothDisplayService;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.ui.user.SettingActivity;
import com.valnelor.utils.SPManager;
import com.valnelor.utils.Timeutils;

import java.util.Date;

/**
 * 用户中心
 */
public class UserFragment extends Fragment {

    /**
     * Root view; initView reads every widget from it, so it must be inflated before initView runs.
     */
    private View mView;
    private TextView aboutText;//关于
    private TextView sytkText;//使用条款
    private TextView ysxyText;//隐私协议
    private TextView  settingTextView;
    private TextView autoPopTextView;
    private TextView noPopTextView;//不再提醒

    private Switch openSwitch;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user, null);
        // Widgets and listeners must exist before refreshUserView and before changeTipShow runs in
        // onResume.
        initView();
        refreshUserView();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reading the stored values on each resume picks up changes made while this fragment
        // was paused.
        changeTipShow();
        String mac = SPManager.getInstance().getStringValueFromSP("lastUseDevice");
        EarphoneListManager.getInstance().getDeviceItemFromBleMac(mac);
    }

    private void changeTipShow(){
        // openSwitch is null until initView has run, so an earlier call changes nothing.
        if(openSwitch!=null){
            // Defaults to true when the key was never stored, so a fresh install shows the switch
            // as on.
            boolean isShowWindow = SPManager.getInstance().getBooleanValueFromSP("isShowWindow",true);
            openSwitch.setChecked(isShowWindow);
            if(isShowWindow){
                long nowTime = new Date().getTime();
                long savetime = SPManager.getInstance().getLongValueFromSP("showWindowTime");
                // showWindowTime holds the time until which pop-ups are paused; with a saved time
                // one hour ahead, nowTime is smaller and the notice shows that time, while a saved
                // 0 or any past time falls to the auto-pop text.
                if(nowTime<savetime){
                    noPopTextView.setVisibility(View.VISIBLE);
                    autoPopTextView.setVisibility(View.GONE);
                    String date = Timeutils.getFriendTime(savetime);
                    // The formatted time is placed into the user_nopop_tip string resource.
                    noPopTextView.setText(getContext().getResources().getString(R.string.user_nopop_tip,date));
                }
                else{
                    autoPopTextView.setVisibility(View.VISIBLE);
                    noPopTextView.setVisibility(View.GONE);
                }
            }
            else{
                // With the feature off, the auto-pop text is shown and the notice hidden, whatever
                // time is stored.
                autoPopTextView.setVisibility(View.VISIBLE);
                noPopTextView.setVisibility(View.GONE);
            }
        }
    }

    private void initView(){
        autoPopTextView = mView.findViewById(R.id.autoinfo_text);
        noPopTextView = mView.findViewById(R.id.nopop_text);
        noPopTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the notice ends the pause by storing 0, so changeTipShow switches back
                // to the auto-pop text.
                SPManager.getInstance().setLongValueToSP("showWindowTime",0L);
                changeTipShow();
            }
        });
        openSwitch = mView.findViewById(R.id.open_switch);
        openSwitch.setOnCheckedChangeListener((switchView, isChecked) -> {
            // changeTipShow calls setChecked, which also fires this listener; isPressed lets only
            // a user's touch save the value and start or stop the window.
            if(switchView.isPressed()){
                SPManager.getInstance().setBooleanValueToSP("isShowWindow",isChecked);
                // Any pause set earlier is dropped when the user turns the feature on or off.
                SPManager.getInstance().setLongValueToSP("showWindowTime",0L);
                changeTipShow();
                if(isChecked){
                    startWindow();
                }
                else{
                    stopWindow();
                }
            }
        });
        aboutText = mView.findViewById(R.id.about_txt);
        aboutText.setOnClickListener(onClickListener);
        settingTextView = mView.findViewById(R.id.setting_text);
        settingTextView.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves both entries, choosing the target activity by the clicked view's id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.about_txt:{//关于
                    Intent intent = new Intent(getContext(), AboutActivity.class);
                    startActivity(intent);
                }
                break;
                case R.id.setting_text:{
                    Intent intent = new Intent(getContext(), SettingActivity.class);
                    startActivity(intent);
                }
                break;
            }
        }
    };

    private void startWindow(){
        Intent serviceIntent = new Intent(getContext(), ServiceLaunchActivity.class);
        // NEW_TASK launches the activity in its own task, and EXCLUDE_FROM_RECENTS keeps that task
        // out of the recent apps list.
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(serviceIntent);
    }

    private void stopWindow() {
        // cancelAllWork cancels every WorkManager job of the app, not only ones started from this
        // screen.
        WorkManager.getInstance().cancelAllWork();
        Intent intent = new Intent(getContext(), BluetoothDisplayService.class);
        getContext().stopService(intent);// 停止服务
    }

    public void refreshUserView() {
        initData();
    }

    private void initData() {
    }
}
