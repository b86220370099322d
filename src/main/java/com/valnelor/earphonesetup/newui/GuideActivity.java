/*
 * Starts the display service, plays an intro video and opens the device list once the video ends
 * or fails. onCreate starts the service in the foreground on Android O and later and as a plain
 * service before that, then looks up the VideoView before initData, because initData gives that
 * view its source and listeners.
 */
package com.valnelor.earphonesetup.newui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.VideoView;

import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.activity.BluetoothDisplayService;
import com.valnelor.earphonesetup.ui.device.DeviceListActivity;

public class GuideActivity extends BaseActivity {
    private VideoView videoView;
    private Uri videoPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent service= new Intent(this, BluetoothDisplayService.class);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            startService(service);
        }
        initView();
        initData();

    }
    private void initData() {
        // The whole uiMode value is compared: only an exact match plays the second video and goes
        // fullscreen, and every other value plays the first.
        if (getResources().getConfiguration().uiMode!=0x21) {
            videoPath = Uri.parse("android.resource://" + getPackageName() + "/2131492870");
        }else {
            videoPath = Uri.parse("android.resource://" + getPackageName() + "/2131492864");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // 为VideoView设置视频路径
        videoView.setVideoURI(videoPath);

        // 设置准备监听器，当视频准备完成时，开始播放
        videoView.setOnPreparedListener(mp -> videoView.start());

        // 设置完成监听器，当视频播放完成时，跳转到设备列表
        videoView.setOnCompletionListener(mp -> {
            startActivity(new Intent(this, DeviceListActivity.class));
            // Finishing removes the guide, so going back from the device list does not return to
            // the video.
            finish();
        });
        // Playback errors also lead to the device list, so the user is never left on this screen.
        // The error counts as handled, so the view shows no error dialog over the closing screen.
        videoView.setOnErrorListener((mp, what, extra) -> {
            startActivity(new Intent(this, DeviceListActivity.class));
            finish();
            return true;
        });
    }

    private void initView() {
        videoView=findViewById(R.id.video_view);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_guide;
    }
}
