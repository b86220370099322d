package com.valnelor.earphonesetup.activity;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;

import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.databinding.ActivityBackgroundSettingV2Binding;
import com.valnelor.earphonesetup.ui.device.DeviceListActivity;
import com.valnelor.utils.floatwindow.FloatWindowPermissionChecker;

/**
 * Walks the user through what lets the popup work in the background, one step at a time: 0 battery
 * optimisation, 1 showing over other apps, 2 location, 3 notifications, 4 the app's own settings
 * (auto start), 5 done. Each step's button opens its setting and goes on to the next step; with
 * StartType 1 (first start) the guide can be skipped. It ends in the device list.
 */
public class BackgroundSettingActivityV2 extends BaseActivity {
    private static final int LAST_STEP = 5;
    private static final int[] STEP_IMAGES = {R.drawable.bg_step0, R.drawable.bg_step1, R.drawable.bg_step2,
            R.drawable.bg_step3, R.drawable.bg_step4, R.drawable.bg_step5};
    private static final int[] STEP_INFOS = {R.string.bg_step0_info, R.string.bg_step1_info, R.string.bg_step2_info,
            R.string.bg_step3_info, R.string.bg_step4_info, R.string.bg_step5_info};

    private ActivityBackgroundSettingV2Binding binding;
    private final BackgroundSettingViewData viewData = new BackgroundSettingViewData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_background_setting_v2);
        viewData.setSkip(getIntent().getIntExtra("StartType", 0) == 1);
        showStep(0);
    }

    private void showStep(int step) {
        viewData.setCurStep(step);
        binding.stepImgview.setImageResource(STEP_IMAGES[step]);
        binding.stepInfotext.setText(STEP_INFOS[step]);
        binding.setViewData(viewData);
    }

    /**
     * The button of the current step.
     */
    public void onStepAction(View view) {
        int step = viewData.getCurStep();
        switch (step) {
            case 0:
                startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + getPackageName())));
                break;
            case 1:
                FloatWindowPermissionChecker.tryJumpToPermissonPage(this);
                break;
            case 2:
                requestLocationPermission();
                break;
            case 3:
                startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
                break;
            case 4:
                toApplicationInfo();
                break;
            default:
                finishGuide();
                return;
        }
        showStep(Math.min(step + 1, LAST_STEP));
    }

    public void onSkipAction(View view) {
        finishGuide();
    }

    private void finishGuide() {
        startActivity(new Intent(this, DeviceListActivity.class));
        finish();
    }
}
