/*
 * Runs a firmware update screen for the current earphone. It compares the intent's firmware
 * version with the version listed for the device's vendor in a bundled JSON resource, picks an
 * OTAPresenter by the intent's OTAType, and shows the presenter's callbacks in a progress bar and
 * status text. The firmware file is copied from assets into app storage after the presenter
 * reports an SPP connection. The update starts from the check button's second click, or from
 * onFileDowned if isUpdateing is already true. The flags isChecked, isUpdateing and isFileReady
 * are shared by the click handler and the callbacks, and they decide which path runs.
 */
package com.valnelor.earphonesetup.ota;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.ota.airoha.AirohaPresenter;
import com.valnelor.earphonesetup.ota.jldevice.JLBLEOTAPresenter;
import com.valnelor.earphonesetup.ota.jldevice.JLOTAPresenter;
import com.valnelor.earphonesetup.ota.qcc3046.QCCOTAPresenter;
import com.valnelor.earphonesetup.ota.rtk.RTKOTAPresenter;
import com.valnelor.earphonesetup.ota.t5.T5OTAPresenter;
import com.valnelor.earphonesetup.utils.DialogUtils;
import com.valnelor.earphonesetup.utils.DialogUtilsV2;
import com.valnelor.manager.ThreadPoolManager;
import com.valnelor.utils.FileUtils;
import com.valnelor.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class UpdateActivity extends BaseActivity implements OTAListener {
    private TextView firmwareVersionTv;
    private TextView appVersionTv;
    private TextView checkTv;
    private SeekBar seekBar;
    private TextView statusTv;

    /**
     * Set true by a first click that found a newer version, so the next click takes the update
     * branch. The update branch and a non-retried onError clear it.
     */
    private boolean isChecked;
    /**
     * True from onStartOTA until onFinishOTA or a non-retried onError. It blocks leaving the
     * screen and repeat clicks, gates the auto-start in onFileDowned, and stops onSPPConnected
     * from copying the file again.
     */
    private boolean isUpdateing;

    /**
     * 是否是新版本
     */
    private boolean hasNewVersion;
    /**
     * Set only when the copied file's length equals the size the asset stream reported. It also
     * picks which toast message 7 shows.
     */
    private boolean isFileReady;

    /**
     * 新固件本地文件路径
     */
    private String newFilePath;

    /**
     * Replaced by initLastVersion before initData compares versions.
     */
    private String lastVersion = "0.2.0.2";
    /**
     * Replaced by the "curVersion" intent extra, which is null if the extra is absent.
     */
    private String curVersion = "1.0.0";
    /**
     * Taken from the JSON "otaFile" field. It names both the asset under otaFile/ and the copy in
     * getFilesDir.
     */
    private String otaFileName;

    private Devicebind earphone;
    private OTAPresenter presenter;
    private int otaType;

    @Override
    public void handlerManager(Message message) {
        super.handlerManager(message);
        if (message.what == 7) {
            Log.e("OTAActivity", "MESSAGE_WHAT_OTA_LOADDELAY");
            if (isFileReady) {
                Toast.makeText(this,getResources().getString(R.string.ota_timeout),Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this, getResources().getString(R.string.ota_network_bad),Toast.LENGTH_SHORT).show();
            }
        }else if (message.what == 8) {
            seekBar.setProgress(message.arg1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        firmwareVersionTv = findViewById(R.id.firmware_version_view);
        appVersionTv = findViewById(R.id.app_version_view);
        checkTv = findViewById(R.id.check_view);
        seekBar = findViewById(R.id.seek_progress);
        statusTv = findViewById(R.id.status_text);

        // Works in two clicks: the first shows whether an update exists, and the second, once
        // isChecked is true and a presenter exists, tries to start the update.
        checkTv.setOnClickListener(v -> {
            // With no presenter (an otaType outside 1 to 5), every click takes this branch and
            // never reaches startOta.
            if (presenter == null || !isChecked) {
                if ( hasNewVersion ) {
                    checkTv.setText(getResources().getString(R.string.click_to_update));
                    isChecked = true;
                    setNewView();
                } else {
                    isChecked = false;
                    setLastView();
                }
            } else {
                Log.e("OTAActivity", "update onClick "+isFileReady);
                if (isUpdateing) return;
                // If the file is not ready yet, only the updating view is shown, and startOta is
                // not called from here.
                if (! isFileReady) {
                    setUpdatingView();
                } else if (checkRTKDeviceOTA()) {
                    presenter.startOta(newFilePath);
                }
                // Cleared so the next click runs the version check again.
                isChecked = false;
            }
        });

    }

    /**
     * Order matters: curVersion must come from the intent and initLastVersion must run before the
     * two versions are compared.
     */
    private void initData() {
        earphone = EarphoneListManager.getInstance().getCurDevice();
        if (earphone != null && earphone.getVarsionInfo() != null && !TextUtils.isEmpty(earphone.getVarsionInfo())) {
            firmwareVersionTv.setText(earphone.getVarsionInfo());
        }
        appVersionTv.setText(getVersionName(this));
        otaType = getIntent().getIntExtra("OTAType", 0);
        curVersion = getIntent().getStringExtra("curVersion");
        // With no earphone in use there is no bundled file, so the latest version reads "0.0.0".
        initLastVersion(earphone == null ? 0 : earphone.getVendorIdInt());
        hasNewVersion = StringUtils.isAppNewVersion(curVersion, lastVersion);
        // Cases 1 to 5 each build one presenter and schedule message 7 after 60000 ms. onStartOTA
        // or onDestroy removes that message. Any other value leaves presenter null and shows the
        // latest-version view.
        switch (otaType) {
            case 1:
                presenter = new T5OTAPresenter(this, earphone);
                mHandler.sendEmptyMessageDelayed(7, 60000);
                break;
            case 2:
                presenter = new JLOTAPresenter(this, earphone);
                mHandler.sendEmptyMessageDelayed(7, 60000);
                break;
            case 4:
                presenter = new RTKOTAPresenter(this,this,earphone);
                mHandler.sendEmptyMessageDelayed(7, 60000);
                break;
            case 3:
                presenter = new AirohaPresenter(this, earphone);
                mHandler.sendEmptyMessageDelayed(7, 60000);
                break;
            case 5:
                presenter = new QCCOTAPresenter(this, this, earphone);
                mHandler.sendEmptyMessageDelayed(7, 60000);
                break;
            default:
                Log.e("OTAActivity", "setNewView-----");
                setLastView();
        }
    }

    /**
     * Reads the raw last_version JSON and looks up the vendor id as a decimal string, so vendor 12
     * reads key "12". If the key is missing, data becomes null and the next call throws.
     * lastVersion then becomes "0.0.0", and otaFileName and newFilePath stay null.
     */
    private void initLastVersion(int venderId) {
        try {
            InputStream is= getResources().openRawResource(R.raw.last_version);
            JSONObject data = FileUtils.INSTANCE.readJsonFromInputStream(is);
            data = data.optJSONObject(venderId+"");
            lastVersion = data.optString("version");
            otaFileName = data.optString("otaFile");
            // For example, the files directory plus "/" plus the otaFile name from the JSON.
            newFilePath = getFilesDir() + "/" + otaFileName;
        } catch (Exception e) {
            lastVersion = "0.0.0";
        }
    }

    /**
     * While an update runs, shows a tip dialog instead of finishing. onBackPressed applies the
     * same rule to the system back button.
     */
    public void backClick(View view) {
        if (isUpdateing) {
            DialogUtils.createSimpleDialog(mContext, getResources().getString(R.string.common_tip),
                    getResources().getString(R.string.ota_notback), null)
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (isUpdateing) {
            DialogUtils.createSimpleDialog(mContext, getResources().getString(R.string.common_tip),
                    getResources().getString(R.string.ota_notback), null)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_update;
    }

    /**
     * Depends on getPackageInfo, which returns null when the package lookup throws.
     */
    public String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    private PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            return pi;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    @Override
    protected void onMessageReceive(EventBusMessage eventBusMessage) {
        super.onMessageReceive(eventBusMessage);
        if (eventBusMessage.getCode() == 5) {
            Devicebind deviceBind = (Devicebind) eventBusMessage.getObj();
            earphone.setLeftBattery(deviceBind.getLeftBatterySrc());
            earphone.setRightBattery(deviceBind.getRightBatterySrc());
            earphone.setLeftCharging(deviceBind.isLeftCharging());
            earphone.setRightCharging(deviceBind.isRightCharging());
        }
    }

    @Override
    public void onInportantInfo(String info) {

    }

    @Override
    public void onStartOTA() {
        isUpdateing = true;
        mHandler.removeMessages(7);
        runOnUiThread(this::setUpdatingView);
    }

    private void setUpdatingView() {
        seekBar.setVisibility(View.VISIBLE);
        checkTv.setText(getResources().getString(R.string.updating));
        statusTv.setText(getResources().getString(R.string.updating));
        statusTv.setBackground(getResources().getDrawable(R.drawable.shape_green_10));
    }

    @Override
    public void onFinishOTA(int res) {
        isUpdateing = false;
        runOnUiThread(() -> {
            Log.e("OTAActivity", "finish OTA");
            setSuccessView();
            hasNewVersion = false;
            try {
                DialogUtilsV2.createMessageDialog(mContext, getResources().getString(R.string.update_success),
                        getResources().getString(res), "", "", new DialogUtilsV2.CommonDialogListener() {
                            @Override
                            public boolean onOk() {
                                return true;
                            }

                            @Override
                            public boolean onCancel() {
                                return true;
                            }
                        }).show();
            } catch (Exception e) {}
        });
    }

    /**
     * The last progress value that onProgressChange accepted.
     */
    int oldPersent = 0;

    @Override
    public void onProgressChange(int persent) {
        Log.e("OTAActivity", "onProgressChange = " + persent);
        // A report of 100 or more is ignored while the last accepted value is 50 or less. So 30
        // then 100 leaves the bar at 30, and 60 then 100 shows 100.
        if (persent >= 100 && oldPersent <= 50) {
            return;
        }
        oldPersent = persent;
        runOnUiThread(() -> seekBar.setProgress(persent));
    }

    /**
     * How many more times an error with code -10 is answered by resending instead of failing.
     * Nothing shown here resets it, so the budget lasts for the whole activity.
     */
    int count = 2;

    @Override
    public void onError(int code, String msg) {
        // On code -10 with budget left, a single byte 5 is written to the earphone's BLE address
        // and the method returns with all flags unchanged. For example, a third -10 falls through
        // to the normal error path.
        if (code == -10 && count > 0) {
            QCYConnectManager.getInstance(mContext).sendBleData(earphone.getBleMac(),
                    "0000000A-0000-1000-8000-00805f9b34fb", new byte[]{5});
            count--;
            return;
        }
        // Resets both flags so the screen returns to its check state, then shows the message and
        // the check view on the main thread.
        isUpdateing = false;
        isChecked = false;
        runOnUiThread(() -> {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            setCheckView();
        });
    }

    /**
     * SPP 连接成功后准备固件文件
     */
    @Override
    public void onSPPConnected() {
        // Copies the file only when no update is running and initData chose a presenter. It passes
        // curVersion so downNewFile can repeat the version check.
        if (!isUpdateing && otaType > 0) {
            downNewFile(curVersion);
        }
    }

    @Override
    public void onSPPConnectFail(int updateAsked) {
        Log.e("OTAActivity", "SPP 错误。" + updateAsked);
        // Only a JL presenter falls back to the BLE presenter. With updateAsked 1 the OTA starts at
        // once on the new presenter.
        if (presenter instanceof JLOTAPresenter) {
            presenter = new JLBLEOTAPresenter(this,earphone);
            if (updateAsked == 1) {
                presenter.startOta(newFilePath);
            }
        }
    }

    private void setCheckView() {
        checkTv.setText(getResources().getString(R.string.click_to_check));
        statusTv.setText(getResources().getString(R.string.connected));
        statusTv.setBackground(getResources().getDrawable(R.drawable.blue_right_10));
    }

    private void setLastView() {
        statusTv.setText(getResources().getString(R.string.already_last_version));
        statusTv.setBackground(getResources().getDrawable(R.drawable.blue_right_10));
    }

    private void setSuccessView() {
        seekBar.setVisibility(View.GONE);
        checkTv.setText(getResources().getString(R.string.click_to_check));
        statusTv.setText(getResources().getString(R.string.success_update));
        statusTv.setBackground(getResources().getDrawable(R.drawable.blue_right_10));
    }

    private void setNewView() {
        statusTv.setText(getResources().getString(R.string.update_available));
        statusTv.setBackground(getResources().getDrawable(R.drawable.shape_green_10));
    }

    /**
     * Runs on whichever thread calls it. It copies only when version is older than lastVersion,
     * and any stale copy at newFilePath is deleted first.
     */
    private void downNewFile(String version) {
        Log.e("OTAActivity", "downFile " + version);
        if (StringUtils.isAppNewVersion(version, lastVersion)) {
            File file = new File(newFilePath);
            try {
                // 如果文件存在则删除
                if (file.exists()) {
                    file.delete();
                }
                String target = "otaFile/" + otaFileName;
                InputStream in = getAssets().open(target);
                // available() serves as the expected size, both as the divisor for the logged
                // percentage and in the final length check. For example, 512 bytes written of 1024
                // logs 50.
                int length = in.available();
                file.createNewFile();
                file.setReadable(true);
                file.setWritable(true);
                file.setExecutable(true);
                FileOutputStream out = new FileOutputStream(file);

                byte[] buffer = new byte[256];
                int read;
                long written = 0;
                // 将读取的输入流写入到输出流
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                    long per = 100 * written / length;
                    Log.e("OTAActivity", file + "*************下载中  " + per);
                }
                in.close();
                out.flush();
                out.close();
                // Only when the sizes match does the file count as ready and onFileDowned run.
                // Otherwise isFileReady stays false.
                if (length == file.length()) {
                    isFileReady = true;
                    onFileDowned();
                    Log.i("myTag", "下载成功");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches to the main thread and starts only if isUpdateing is already true and the battery
     * check passes.
     */
    private void onFileDowned() {
        runOnUiThread(() -> {
            if (isUpdateing && checkRTKDeviceOTA()) {
                presenter.startOta(newFilePath);
            }
        });
    }

    /**
     * 当瑞昱ota 的单边升级时
     */
    private boolean checkRTKDeviceOTA() {
        // Devices that are not RTK always pass. RTK devices are refused when both batteries are
        // above 0, or when both are 0 or less. Otherwise one side is chosen.
        // For example, left 0 and right 80 calls setLeft(false), and left 70 and right -1 calls
        // setLeft(true). Battery values come from event code 5 in onMessageReceive.
        if (earphone.isRTKDevice()) {
            int leftBattery = earphone.getLeftBattery();
            int rightBattery = earphone.getRightBattery();
            // 两边都有电量或都没有电量时不升级
            if (leftBattery > 0 && rightBattery > 0) {
            } else if (leftBattery <= 0 && rightBattery <= 0) {
            } else {
                // Reaching here means exactly one side is 0 or less, so the other side is the one
                // selected.
                if (leftBattery <= 0) {
                    presenter.setLeft(false);
                } else if (rightBattery <= 0) {
                    presenter.setLeft(true);
                }
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter!=null) {
            presenter.onResume();
        }
        windowNoShow=true;
        ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new EventBusMessage(28));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        windowNoShow=true;
        Log.e("OTAActivity", "Activity on Pause");
        if (presenter!=null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new EventBusMessage(32));
        mHandler.removeMessages(7);
        Log.e("OTAActivity", "Activity destroy");
        if (presenter!=null) {
            presenter.onDestroy();
        }
        windowNoShow = true;
    }
}
