/*
 * Shows the user's bound earphones in a list, swaps in an empty-state layout when the view data is
 * empty, and keeps each entry's online flag, battery levels and charging flags current. Map
 * changes from EarphoneListManager reach the adapter through updateView, and BLE advertisement
 * events (code 24) update batteries and a per-address last-seen time. A handler message 27
 * re-posts itself every 5 seconds while the activity is resumed, running checkConnectStatus to
 * mark classic-connected devices online and stale ones offline. Event-bus codes also drive
 * unpairing, status text and restarts of that timer.
 */
package com.valnelor.earphonesetup.ui.device;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.valnelor.base.BaseActivity;
import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.adapter.DeviceListAdapter2;
import com.valnelor.earphonesetup.databinding.ActivityDeviceListCustomBinding;
import com.valnelor.earphonesetup.manager.BleScanManager;
import com.valnelor.earphonesetup.manager.ClassisBluetoothManager;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.newui.SearchActivity;
import com.valnelor.earphonesetup.utils.ClassicBtUtil;
import com.valnelor.utils.BatteryPermissionChecker;
import com.valnelor.utils.SPManager;
import com.valnelor.utils.floatwindow.FloatWindowPermissionChecker;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public class DeviceListActivity extends BaseActivity{

    private DeviceMainFragmentViewModel mViewModel;
    private ActivityDeviceListCustomBinding mBinding;
    private DeviceListAdapter2 mAdapter;
    /**
     * Keyed by BLE address; the value is the wall-clock millisecond time at which qcyBleFound last
     * handled an advertisement from that address, and checkConnectStatus compares it against a
     * 5000 ms limit.
     */
    private final HashMap<String,Long> lastScanTime = new HashMap<>();
    private ProgressDialog progressDialog;
    private MyHandler myHandler;
    /**
     * Starts true; event 6 sets it false and event 4 sets it true again, and while it is false
     * qcyBleFound drops advertisements, so neither batteries nor last-seen times are updated.
     */
    private boolean isConnected = true;

    @Override
    @SuppressLint("BatteryLife")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = ActivityDeviceListCustomBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        initView();
        initData();

        // The flag is written before the battery check, so the battery-optimization request is
        // shown at most once, whatever the user then chooses in that screen.
        boolean ignoreBingSetting=SPManager.getInstance().getBooleanValueFromSP("second_bgsetting",false);
        if(!ignoreBingSetting){
            SPManager.getInstance().setBooleanValueToSP("second_bgsetting",true);
            if (!BatteryPermissionChecker.checkBattery()) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + mContext.getPackageName()));
                startActivity(intent);
            }
        }
        BleScanManager.getInstance(this).scanBleDevice(true);
        FloatWindowPermissionChecker.askForFloatWindowPermission(this);
        checkLocationPermissions();
    }

    private void initView() {
        mViewModel = ViewModelProviders.of(this).get(DeviceMainFragmentViewModel.class);
        // Each view data change runs updateData, which shows either the empty layout or the list,
        // never both.
        mViewModel.setObservers(this, this::updateData);
        mAdapter = new DeviceListAdapter2(this);
        mBinding.deviceListview.setAdapter(mAdapter);

        //设备列表
        EarphoneListManager.getInstance().setObservers(this,this::updateView);
    }

    private void initData() {
        myHandler = new MyHandler(this);

    }

    private void updateData(DeviceMainFragmentViewData viewData) {
        mBinding.setViewData(viewData);
        if (viewData.isEmpty()) {
            mBinding.noDeviceLayout.setVisibility(View.VISIBLE);
            mBinding.deviceListview.setVisibility(View.GONE);
        } else {
            mBinding.noDeviceLayout.setVisibility(View.GONE);
            mBinding.deviceListview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list follows the HashMap's iteration order, so entries are not guaranteed to keep a
     * stable or insertion order between updates.
     */
    private void updateView(HashMap<String,Devicebind> map){
        ArrayList<Devicebind> list=new ArrayList<>(map.values());
        mAdapter.setItemDetails(list);
        mViewModel.resetValue();
    }

    @Override
    public void onResume() {
        super.onResume();


        // The boolean result is ignored here because notifyDataSetChanged below redraws anyway;
        // the pending message 27 is removed first so only one tick is queued, and the first tick
        // comes 10 seconds after resuming.
        checkConnectStatus();
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
        if(myHandler!=null){
            myHandler.removeMessages(27);
            myHandler.sendEmptyMessageDelayed(27,10000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // mAdapter has no null check here because initView always assigns it during onCreate.
        if (mAdapter.isEditMode()) {
            mAdapter.setEditMode(false);
        }
        if(myHandler!=null){
            // The handler re-posts message 27 from inside handleMessage, so removing the pending
            // message is what stops the 5 second cycle until the next onResume.
            myHandler.removeMessages(27);
        }
    }

    /**
     * Returns true only if at least one device's online value changed. A device connected over
     * classic Bluetooth on either address is raised to at least 1, and the staleness check is
     * skipped for it. Otherwise a value of 1 drops to 0 when the BLE address was never seen or was
     * last seen more than 5000 ms ago. A value of 2 is never lowered here.
     */
    private boolean checkConnectStatus() {

        HashMap<String, Devicebind> map = EarphoneListManager.getInstance().getDevicemap();
        if (map != null) {
            long currentTime = new Date().getTime();
            boolean needRefresh = false;
            for (Devicebind db : map.values()) {
                Log.e("DeviceList---",db.getOnline()+"----db.getOnline()");
                String mac = db.getMac();
                // A full address such as AA:BB:CC:DD:EE:FF becomes DDEEFF: substring(9) keeps
                // DD:EE:FF, then the colons are removed. Null or shorter values are used
                // unchanged.
                if (mac != null && mac.length() >= 17) {
                    mac = mac.substring(9).replace(":", "");
                }

                if (db.getOnline() == 2&&db.isJLDevice()) {
                    //正在连接
                    mBinding.deviceStatus.setTag(mac);
                    mBinding.deviceStatus.setText( getResources().getString(R.string.mix_pods_pro));
                    QCYConnectManager.getInstance(MyApplication.getContext()).readBattery(db.getBleMac());
                }

                if (ClassicBtUtil.isClassicBtConnected(db.getMac(), ClassisBluetoothManager
                        .getInstance().getmBluetoothAdapter())
                        || ClassicBtUtil.isClassicBtConnected(db.getOtherMac(), ClassisBluetoothManager
                        .getInstance().getmBluetoothAdapter())) {
                    Log.e("MainFragment111", db.getBleMac() + "; 33onLine=1");
                    mBinding.deviceStatus.setTag(mac);
                    mBinding.deviceStatus.setText( getResources().getString(R.string.mix_pods_pro));
                    if (db.getOnline() < 1) {
                        Log.e("MainFragment", db.getBleMac() + "; 33onLine=1");
                        db.setOnline(1);
                        needRefresh = true;
                    }
                    // Skipping the rest keeps a classic-connected device online even when no
                    // recent advertisement was recorded for it.
                    continue;
                }
                if (db.getOnline() == 1) {
                    mBinding.deviceStatus.setTag(mac);
                    mBinding.deviceStatus.setText(getResources().getString(R.string.mix_pods_pro));
                    Long lastTime = lastScanTime.get(db.getBleMac());
                    if (lastTime == null) {
                        db.setOnline(0);
                        needRefresh = true;
                    } else {
                        // For example, seen at 10,000 ms and checked at 15,500 ms gives 5500,
                        // which is over the limit, so it goes offline; checked at 15,000 ms gives
                        // exactly 5000 and it stays online.
                        if (currentTime - lastTime > 5000) {
                            db.setOnline(0);
                            needRefresh = true;
                        }
                    }
                }
            }
            return needRefresh;
        } else {
            return false;
        }
    }
    /**
     * Parses the raw advertisement bytes into a temporary Devicebind and looks up the matching
     * bound entry; a null lookup means the advertiser is not bound, and nothing else changes.
     */
    private void qcyBleFound(String mac, byte[] bleData) {
        if(!isConnected){
            return;
        }
        Devicebind device = new Devicebind(bleData);
        device.setBleMac(mac);
        // Stored before the lookup, so the time is recorded even for advertisers that match no
        // bound entry.
        lastScanTime.put(mac, (new Date()).getTime());
        Devicebind db = EarphoneListManager.getInstance().getDeviceItemFromDeviceBind(device);
        Log.e("devicebind---", new Gson().toJson(db));
        if (db != null) {
            boolean needRefresh = false;
            // Left and right levels are always overwritten with the Src values; only a difference
            // between the two getBattery results marks the list for redraw.
            if (db.getLeftBattery() != device.getLeftBattery()) {
                db.setLeftBattery(device.getLeftBatterySrc());
                needRefresh = true;
            } else {
                db.setLeftBattery(device.getLeftBatterySrc());
            }
            if (db.getRightBattery() != device.getRightBattery()) {
                db.setRightBattery(device.getRightBatterySrc());
                needRefresh = true;
            } else {
                db.setRightBattery(device.getRightBatterySrc());
            }
            if (db.getBoxBattery() != device.getBoxBatterySrc()) {
                db.setBoxBattery(device.getBoxBatterySrc());
                needRefresh = true;
            }
            if (db.isLeftCharging() != device.isLeftCharging()) {
                db.setLeftCharging(device.isLeftCharging());
                needRefresh = true;
            }
            if (db.isRightCharging() != device.isRightCharging()) {
                db.setRightCharging(device.isRightCharging());
                needRefresh = true;
            }
            if (db.isBoxCharging() != device.isBoxCharging()) {
                db.setBoxCharging(device.isBoxCharging());
                needRefresh = true;
            }
            // Any value other than 1 or 2, such as 0, becomes 1; a device already at 2 keeps that
            // value.
            if (db.getOnline() != 1 && db.getOnline() != 2) {
                db.setOnline(1);
                needRefresh = true;
            }

            if(needRefresh){
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onMessageReceive(EventBusMessage message) {

        // Codes 4 and 6 restart the tick after 2 seconds, 66 runs it at once, and 24 carries the
        // advertiser's address as the message and its bytes as the object.
        switch (message.getCode()) {
            case 22:
                Devicebind devicebind = (Devicebind) message.getObj();
                unPairDevices(devicebind.getMac());
                unPairDevices(devicebind.getOtherMac());
                mBinding.deviceStatus.setText (getString(R.string.waiting));
                break;
            case 45:
                mAdapter.notifyDataSetChanged();
                break;
            case 40:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                break;
            case 68:
                //设备变更
                if (mBinding.deviceStatus.getTag() == null) {
                    return;
                }
                String deviceMac = message.getMessage();
                Log.e( "deviceMac----", deviceMac);
                Log.e("deviceMac111----", mBinding.deviceStatus.getTag().toString());
                // The incoming string must use the same shortened, colon-free form that
                // checkConnectStatus stores as the tag.
                if (deviceMac.equals(mBinding.deviceStatus.getTag().toString())) {
                    mBinding.deviceStatus.setText(getString(R.string.waiting));
                }
                break;
            case 4:
                isConnected = true;
                Log.e("EVENT_BLE_CONNECTED--","EVENT_BLE_CONNECTED");
                // myHandler has no null check here; initData creates it in onCreate, before events
                // are handled.
                myHandler.removeMessages(27);
                myHandler.sendEmptyMessageDelayed(27,2000);
                break;
            case 6:
                isConnected = false;
                Log.e("EVENT__DISCONNECTED----","EVENT_BLE_DISCONNECTED");
                myHandler.removeMessages(27);
                myHandler.sendEmptyMessageDelayed(27,2000);
                break;
            case 66:
                Log.e("EVENT_DEVICE_LIST---","EVENT_REFRESH_DEVICE_LIST");
                myHandler.removeMessages(27);
                myHandler.sendEmptyMessage(27);
                break;
            case 24:
                Log.e("DeviceListActivity--","EVENT_QCYBLE_FOUND");
                String mac = message.getMessage();
                byte[] data = (byte[]) message.getObj();
                qcyBleFound(mac,data);
                break;
        }
    }

    /**
     * Holds the activity only weakly, so queued delayed messages do not keep a finished activity
     * in memory; ticks that arrive after it is collected are ignored.
     */
    private static class MyHandler extends Handler {

        WeakReference<DeviceListActivity> weakReferenceActivity;

        public MyHandler(DeviceListActivity activity) {
            weakReferenceActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (weakReferenceActivity == null || weakReferenceActivity.get() == null) {
                return;
            }
            DeviceListActivity activity = weakReferenceActivity.get();
            switch (msg.what) {
                case 27:
                    // Re-posted before the check runs, so the cycle continues even when nothing
                    // changed.
                    activity.myHandler.sendEmptyMessageDelayed(27,5000);
                    if(activity.checkConnectStatus()){
                        activity.mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Matches by substring, so any bonded device whose address contains the given text is
     * unbonded; a failure on one device is printed and the loop goes on to the next.
     */
    private void unPairDevices(String mac) {
        Set<BluetoothDevice> pairedDevices = ClassisBluetoothManager.getInstance().getmBluetoothAdapter().getBondedDevices();
        for (BluetoothDevice device : pairedDevices) {
            String iaddr = device.getAddress();
            if (iaddr != null && iaddr.contains(mac)) {
                try {
                    // removeBond is a hidden API, so it is called via reflection
                    Method m = device.getClass().getDeclaredMethod("removeBond");
                    m.invoke(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Has the single View parameter signature that layout onClick attributes require.
     */
    public void onSearch(View view) {
        startActivity(new Intent(this, SearchActivity.class));
    }
}
