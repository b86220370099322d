/*
 * Shared base for the app's screens. onCreate records screen metrics once per process, registers
 * the screen on the default EventBus, styles the status bar from the night-mode setting, inflates
 * the layout a subclass names, and may launch ServiceLaunchActivity; onDestroy undoes the
 * registration and closes the loading dialog. Location permission runs as a chain:
 * requestLocationPermission leads to onRequestPermissionsResult, which starts a BLE scan and calls
 * checkLocationPermissions, whose dialogs loop back to requestLocationPermission or open the app's
 * settings page. EventBus messages arrive in mesReceive and then reach onMessageReceive, and
 * Handler messages reach handlerManager through MyHandler, so subclasses override those two hooks.
 */
package com.valnelor.base;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valnelor.earphonesetup.ServiceLaunchActivity;
import com.valnelor.earphonesetup.activity.WebviewActivity;
import com.valnelor.earphonesetup.constant.RequestCode;
import com.valnelor.earphonesetup.manager.BleScanManager;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.utils.DialogUtilsV2;
import com.valnelor.earphonesetup.utils.LanguageUtil;
import com.valnelor.mixpods.R;
import com.valnelor.utils.SPManager;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Counts down across calls to checkLocationPermissions each time the permission comes back
     * refused with no rationale: at 1 the user is asked again, at 0 sent to the settings page, and
     * below 0 no dialog is shown.
     */
    private int permissionShowCount = 1;
    /**
     * Static, so these values are shared by every screen and measured only by the first one
     * created, while width and height are both still 0; nothing later updates them.
     */
    public static float SCREEN_DENSITY;
    public static int SCREEN_WIDTH, SCREEN_HEIGHT;
    public static boolean dialogShow, windowNoShow;
    /**
     * Created in onCreate as a MyHandler bound to this screen; messages sent to it end up in
     * handlerManager.
     */
    protected Handler mHandler;
    public Context mContext;
    public Bundle savedInstanceState;

    /**
     * Shared by showLoadingProgressView and hideLoadingProgressView; the reference is kept after
     * the dialog is dismissed.
     */
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // Paired with the unregister in onDestroy; without this, mesReceive is never called for
        // this screen.
        EventBus.getDefault().register(this);
        if (SCREEN_WIDTH == 0 && SCREEN_HEIGHT == 0) {
            //保存屏幕相关参数
            WindowManager windowManager = this.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            SCREEN_DENSITY = dm.density;
            SCREEN_WIDTH = dm.widthPixels;
            SCREEN_HEIGHT = dm.heightPixels;
        }
        mContext = this;
        mHandler = new MyHandler(this);
        //根据暗黑模式设置状态栏
        if (getResources().getConfiguration().uiMode != (Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL)) {
            Log.e("UI_MODE_NIGHT_MASK", "!!!!UI_MODE_NIGHT_MASK");
            //非暗黑模式
            setStatusBarColor();
        } else {
            //深色模式,设置为亮色text
            Log.e("UI_MODE_NIGHT_MASK", "UI_MODE_NIGHT_MASK");
            setNightMode();
        }
        // A subclass that keeps the default -1 from getLayoutID sets its own content view.
        if (getLayoutID() != -1)
            setContentView(getLayoutID());
        // The flag counts as true when never stored, so every newly created screen launches
        // ServiceLaunchActivity unless false has been saved.
        if (SPManager.getInstance().getBooleanValueFromSP("isShowWindow", true)) {
            startWindow();
        }
    }

    /**
     * Its request code is the one handled in onRequestPermissionsResult.
     */
    public void requestLocationPermission() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, RequestCode.ACTION_REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The BLE scan starts whatever the user chose. The follow-up dialog appears only while the
        // stored hasPermission flag is false and the result is 1 (refused, rationale wanted);
        // pressing its button stores true, so it is not offered again, and repeats the request.
        if (requestCode == RequestCode.ACTION_REQUEST_PERMISSIONS) {
            boolean hasPermission = SPManager.getInstance().getBooleanValueFromSP("hasPermission", false);
            BleScanManager.getInstance(this).scanBleDevice(true);
            if (!hasPermission) {
                // This call may show its own dialog when the result is 2, governed by
                // permissionShowCount.
                int permission = checkLocationPermissions();
                if (permission == 1) {
                    DialogUtilsV2.createMessageDialog(this, getString(R.string.common_tip), getString(R.string.dialog_premission_ditalmsg), getString(R.string.dialog_permission_go),
                            getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
                                @Override
                                public boolean onOk() {
                                    SPManager.getInstance().setBooleanValueToSP("hasPermission", true);
                                    requestLocationPermission();
                                    return true;
                                }

                                @Override
                                public boolean onCancel() {
                                    return true;
                                }
                            }).show();
                }
            }
            // Results for this request code end here and never reach the superclass.
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 检查定位权限
     * <p>
     * 0:已授权；1:被拒绝，需要说明；2:被拒绝，无需说明
     *
     * @return permissions result
     */
    public int checkLocationPermissions() {
        // The result depends only on coarse location; fine location is not checked.
        int permissionInt = 0;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //权限没有被允许
            try {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    //表示用户之前选择了拒绝请求权限，但是没有勾上不再询问的选项，所以，ActivityCompat.shouldShowRequestPermissionRationale()会返回true，应该请求权限
                    permissionInt = 1;
                } else {
                    permissionInt = 2;
                }
            } catch (IllegalArgumentException e) {
                permissionInt = 0;
            }
        } else {
            //权限被允许
            permissionInt = 0;
        }
        // Trace with permissionShowCount starting at 1: the first result of 2 shows a dialog whose
        // button asks again, the second sends the user to the settings page, and from the third on
        // the count is -1 and no dialog appears, though 2 is still returned.
        if (permissionInt == 2) {
            if (permissionShowCount > 0) {
                permissionShowCount--;
                Log.e("LoginActivity", "需要授权：");
                //被禁止
                DialogUtilsV2.createMessageDialog(this, getString(R.string.dialog_premission_title), getString(R.string.alert_permissions_message), getString(R.string.dialog_permission_go),
                        getString(R.string.dialog_cancel), false, false, new DialogUtilsV2.CommonDialogListener() {
                            @Override
                            public boolean onOk() {
                                requestLocationPermission();
                                return true;
                            }

                            @Override
                            public boolean onCancel() {
                                return true;
                            }
                        }).show();
            } else if (permissionShowCount == 0) {
                permissionShowCount--;
                DialogUtilsV2.createMessageDialog(this, getString(R.string.dialog_premission_title), getString(R.string.dialog_locationsetting), getString(R.string.dialog_permission_go),
                        getString(R.string.dialog_cancel), false, false, new DialogUtilsV2.CommonDialogListener() {
                            @Override
                            public boolean onOk() {
                                toApplicationInfo();
                                return true;
                            }

                            @Override
                            public boolean onCancel() {
                                return true;
                            }
                        }).show();
            }

        }
        return permissionInt;
    }

    /**
     * Opens the system details page for this package, where permissions can be changed by hand;
     * used once the system will no longer show its own request dialog.
     */
    public void toApplicationInfo() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        this.startActivity(intent);
    }

    /**
     * Starts ServiceLaunchActivity in a task of its own that stays out of the recent-apps list.
     */
    private void startWindow() {
        Intent intent = new Intent(this, ServiceLaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Hook for subclasses, reached from mesReceive for every code except 39; the default closes
     * the screen on 23 and ignores the rest.
     */
    protected void onMessageReceive(EventBusMessage msg) {
        if (msg.getCode() == 23) {
            finish();
        }
    }

    /**
     * Delivered on the main thread. Code 39 expects getObj() to hold a JSONObject. A missing title
     * or url becomes an empty string through optString. Every live screen gets code 39; only the
     * resumed one opens the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mesReceive(EventBusMessage msg) {

        if (msg.getCode() == 39) {
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                return;
            Intent rtwIntent = new Intent(mContext, WebviewActivity.class);
            JSONObject jsonObject = (JSONObject) msg.getObj();
            rtwIntent.putExtra("Title", jsonObject.optString("title"));
            rtwIntent.putExtra("url", jsonObject.optString("url"));
            startActivity(rtwIntent);
            return;
        } else if (msg.getCode() == 23) {
            finish();
        }
        onMessageReceive(msg);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // windowNoShow is static, so pausing or destroying any screen clears it for all of them.
        windowNoShow = false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        windowNoShow = false;
        Log.e("ReadWrite", "onDestory " + windowNoShow);
        EventBus.getDefault().unregister(this);
        // Dismisses a loading dialog that is still up so it does not outlive the screen's window.
        hideLoadingProgressView();
    }

    /**
     * Holds the screen only weakly, so a message still queued after the screen is destroyed does
     * not keep it in memory; once the screen is collected such a message is dropped.
     */
    protected static class MyHandler extends Handler {
        private final WeakReference<BaseActivity> mActivity;

        public MyHandler(BaseActivity activity) {
            mActivity = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity != null && mActivity.get() != null)
                mActivity.get().handlerManager(msg);
        }
    }

    /**
     * Empty by default; subclasses override it to handle messages sent through mHandler.
     */
    public void handlerManager(Message msg) {

    }

    /**
     * From Android M on, the layout extends under the status and navigation bars, the status bar
     * turns transparent and its icons are drawn dark for a light background; older versions only
     * lose the translucent navigation flag.
     */
    public void setStatusBarColor() {
        //去除状态本颜色
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Same layout behind the status bar as the light path but without the light-status-bar flag,
     * so icons stay light over a dark background; the status bar colour is left as it was.
     */
    private void setNightMode() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public int getLayoutID() {
        return -1;
    }

    /**
     * Runs before onCreate, so SPManager must already be set up, which MyApplication.onCreate
     * does. A null or empty stored language keeps the system locale; any other value wraps the
     * context through LanguageUtil so resources load in that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        String language = SPManager.getInstance().getStringValueFromSP("UserSettingLanuage");
        if (null != language && !language.isEmpty()) {
            super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, language));
        } else
            super.attachBaseContext(newBase);
    }

    /**
     * 蓝牙开启请求回调接收
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 103 is the same code onBluetoothStateChanged uses with ACTION_REQUEST_ENABLE, so a
        // refusal here starts that request again, and it repeats until the user turns Bluetooth
        // on.
        switch (requestCode) {
            case 103: {
                onBluetoothStateChanged(resultCode == Activity.RESULT_OK);
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    private void onBluetoothStateChanged(Boolean bluetoothState) {
        if (bluetoothState == null) {
            return;
        }
        if (!bluetoothState) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 103);
        }
    }

    /**
     * Passes null button labels to DialogUtilsV2; both callbacks do nothing but return true.
     */
    protected void showNetworkErrorDialog() {
        DialogUtilsV2.createMessageDialog(this, getString(R.string.dialog_error_net), getString(R.string.dialog_nonetwork), null, null
                , new DialogUtilsV2.CommonDialogListener() {
                    @Override
                    public boolean onCancel() {
                        return true;
                    }

                    @Override
                    public boolean onOk() {
                        return true;
                    }
                }
        ).show();
    }

    /**
     * A new dialog is built only when none exists or the last one is no longer showing, so
     * repeated calls while loading leave a single dialog on screen.
     */
    protected void showLoadingProgressView() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.dialog_loading));
            progressDialog.show();
        }
    }

    /**
     * Does nothing until a dialog has been created.
     */
    protected void hideLoadingProgressView() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Marks a field as invalid; a MyTextWatcher on the field restores its colours on the next
     * edit.
     */
    protected void setEditError(EditText eT) {
        eT.setTextColor(Color.RED);
        eT.setHintTextColor(Color.RED);
    }


    /**
     * Returns true for a null view, false when the input service is missing, and otherwise whether
     * the keyboard was actually hidden.
     */
    public Boolean hideInputMethod(View view) {
        if (view == null) {
            return true;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);//强制隐藏键盘
        }
        return false;
    }

    /**
     * Undoes setEditError. The colours are read once in the constructor, so it must be attached
     * before the field is turned red, or red becomes the colour it restores.
     */
    public class MyTextWatcher implements TextWatcher {

        private final EditText eT;
        private final int textColor;
        private final int hintColor;

        public MyTextWatcher(EditText et) {
            this.eT = et;
            textColor = eT.getTextColors().getDefaultColor();
            hintColor = eT.getHintTextColors().getDefaultColor();
        }

        /**
         * Runs before every change, so the first keystroke after an error resets both colours.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            eT.setTextColor(textColor);
            eT.setHintTextColor(hintColor);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
