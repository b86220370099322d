/*
 * Shows the first-start screen with its dialog layout hidden, then opens the device list one
 * second later and closes itself. If onAgreeAction runs before that second is up, it stores the
 * "secondRun" flag and clears the pending jump. It then opens the background-setting screen with
 * StartType 1 instead. onDisAgreeAction only finishes the activity. windowNoShow is set to true at
 * create, resume and pause.
 */
package com.valnelor.earphonesetup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.activity.BackgroundSettingActivityV2;
import com.valnelor.earphonesetup.ui.device.DeviceListActivity;
import com.valnelor.utils.SPManager;

public class FirstStartActivityV2 extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_start_v2);
        windowNoShow = true;

        // 初始化控件

        TextView info = findViewById(R.id.info);
        // This delayed Runnable is the default way out of the screen. onAgreeAction removes it
        // before starting its own screen; without that, both the device list and the
        // background-setting screen would be started.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, DeviceListActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000);//延迟1秒跳转到设备列表
        // 隐藏对话框布局
        LinearLayout dialogLayout = findViewById(R.id.dialog_layout);
        // The dialog layout is hidden as soon as the view is built, so only the info view and the
        // timed jump remain visible.
        dialogLayout.setVisibility(View.GONE);

        // 设置导航栏颜色
        getWindow().setNavigationBarColor(getColor(R.color.colorAccent));
    }

    @Override
    protected void onResume() {
        super.onResume();
        windowNoShow = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        windowNoShow = true;
    }

    public void onAgreeAction(View view) {
        // 标记已经进行过第二次启动
        SPManager.getInstance().setBooleanValueToSP("secondRun", true);
        // A null token removes every callback and message queued on mHandler, including the
        // one-second jump posted in onCreate.
        mHandler.removeCallbacksAndMessages(null);

        Intent intent = new Intent(this, BackgroundSettingActivityV2.class);
        // The target screen receives StartType 1 as an int extra.
        intent.putExtra("StartType", 1);
        startActivity(intent);
        finish();
    }

    public void onDisAgreeAction(View view) {
        finish();
    }
}
