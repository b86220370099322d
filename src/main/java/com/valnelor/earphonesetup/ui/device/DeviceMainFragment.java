/*
 * Shows the list of stored earphones and keeps each one's online level and battery readings
 * current from three sources: classic Bluetooth link checks, BLE scan results, and BLE connect or
 * disconnect events delivered over EventBus. List data flows from an EarphoneListManager observer
 * into the adapter, while header flags and texts flow from DeviceMainFragmentViewModel into the
 * data binding. A handler message repeats every 10 seconds between onResume and onPause to rerun
 * the connection check. That check uses the scan times recorded by qcyBleFound to decide when a
 * device falls offline. Tip views for Bluetooth, location and the floating window open the
 * matching setting and are refreshed by checkTipStatus.
 */
package com.valnelor.earphonesetup.ui.device;

import android.app.ProgressDialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.activity.AddDeviceActivity;
import com.valnelor.earphonesetup.activity.AddDeviceVirtualActivity;
import com.valnelor.earphonesetup.adapter.DeviceListAdapter;
import com.valnelor.earphonesetup.databinding.FragmentDeviceV2Binding;
import com.valnelor.earphonesetup.manager.ClassisBluetoothManager;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.utils.ClassicBtUtil;
import com.valnelor.utils.LocationPermissionChecker;
import com.valnelor.utils.floatwindow.FloatWindowPermissionChecker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceMainFragment extends Fragment {

    private FragmentDeviceV2Binding mBinding;
    private DeviceMainFragmentViewModel mViewModel;
    private DeviceListAdapter mAdapter;
    private ProgressDialog loadProgress;
    private boolean isExitEdit;
    /**
     * Last time, in milliseconds since the epoch, that a BLE scan result was seen for each BLE
     * MAC; qcyBleFound writes it and checkConnectStatus reads it to time devices out.
     */
    private final HashMap<String, Long> lastScanTime = new HashMap<>();
    /**
     * Drives the periodic connection check; it is created in onCreate so that onResume can
     * schedule it.
     */
    private MyHandler myHandler;
    private long touchDownTime;
    /**
     * Shared by the Bluetooth-opening click and showLoadingProgressView; event code 40 dismisses
     * and clears it.
     */
    private ProgressDialog progressDialog;

    /**
     * Reports false until onCreateView has built the adapter.
     */
    public boolean isEditMode() {
        if (mAdapter!=null)
            return mAdapter.isEditMode();
        return false;
    }

    public void exitEditModel() {
        if (mAdapter!=null)
            mAdapter.setEditMode(false);
    }

    /**
     * Walks every stored device and asks for a battery read on level-2 devices flagged isJLDevice.
     * Devices with a classic Bluetooth link on either MAC are raised to level 1, and level-1
     * devices without one drop to level 0 when their last scan is missing or stale. Returns true
     * only when this method changed some level, so callers can skip a list refresh; the battery
     * read alone does not count.
     */
    private boolean checkConnectStatus() {
        boolean isConnectChanged = false;
        HashMap<String, Devicebind> deviceMap = EarphoneListManager.getInstance().getDevicemap();
        if (deviceMap !=null){
            long now = new Date().getTime();
            Collection<Devicebind> deviceBindCollection = deviceMap.values();
            for (Devicebind devicebind:deviceBindCollection){
                Log.e("DeviceMainFragment","checkConnectStatus--------"+devicebind.getOnline());
                if (devicebind.getOnline()==2){
                    if (devicebind.isJLDevice()){
                        QCYConnectManager.getInstance(MyApplication.getContext()).readBattery(devicebind.getBleMac());
                    }
                }

                // Only values below 1 are raised here, so a level-2 device with a classic link
                // stays at 2.
                if (ClassicBtUtil.isClassicBtConnected(devicebind.getMac(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter())
                ||  ClassicBtUtil.isClassicBtConnected(devicebind.getOtherMac(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter())) {
                    if (devicebind.getOnline() < 1) {
                        Log.e("MainFragment", devicebind.getBleMac() + "; 33onLine=1");
                        devicebind.setOnline(1);
                        isConnectChanged = true;
                    }

                } else if (devicebind.getOnline() == 1) {
                    // Drop to offline when no scan result was seen within the last 10 seconds
                    Long lastScan = lastScanTime.get(devicebind.getBleMac());
                    // Example: last scan at 5000 ms and now at 15001 ms gives 10001 > 10000, so
                    // the device goes offline; at exactly 15000 it stays at level 1. A device
                    // never seen by a scan since this fragment instance was created drops at once.
                    if (lastScan==null) {
                        devicebind.setOnline(0);
                        isConnectChanged = true;
                    }else if (now-lastScan>10000){
                        devicebind.setOnline(0);
                        isConnectChanged = true;
                    }
                }

            }
        }
        return isConnectChanged;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel =
                ViewModelProviders.of(this).get(DeviceMainFragmentViewModel.class);
        // Registered here and unregistered in onDestroy, so events reach onMessageReceive for the
        // fragment's whole lifetime, not only while it is resumed.
        EventBus.getDefault().register(this);
        myHandler = new MyHandler(this);
    }

    /**
     * Replaces the adapter's items with the manager's map values in HashMap iteration order, then
     * calls resetValue so the empty flag and device-count text follow the new list size.
     */
    private void updateView(HashMap<String, Devicebind> viewData) {
        ArrayList<Devicebind> deviceArray = new ArrayList<>(viewData.values());
        mAdapter.setItemDetails(deviceArray);
        mViewModel.resetValue();
        Log.e("DeviceMainFragment","viewData="+viewData.size());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public  View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        mBinding = FragmentDeviceV2Binding.inflate(inflater, container, false);
        // Hooks the view model observer to the view lifecycle, so later flag and text updates
        // reach the binding only while this view exists.
        subscribeUI();
        // Opens Bluetooth behind a progress dialog; event code 40 later rechecks the tips and
        // dismisses the dialog.
        mBinding.bluetoothToolview.setOnClickListener(view->{
            progressDialog=new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.dialog_bluetooth_opening));
            progressDialog.show();
            ClassisBluetoothManager.getInstance().openBluetooth();
        });
        // Request code 2100 is matched in onActivityResult to recheck the tips on return from
        // location settings.
        mBinding.gpsEnableLayout.setOnClickListener(view->
           startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),2100));
        mBinding.flowwindowToolview.setOnClickListener(v->{
            FloatWindowPermissionChecker.tryJumpToPermissonPage(getContext());
        });
        // Bound to the view lifecycle, so list updates stop once this view is destroyed.
        EarphoneListManager.getInstance().setObservers(getViewLifecycleOwner(), viewData -> updateView(viewData));
        mBinding.rootView.setOnClickListener(v->{
            mAdapter.setEditMode(false);
        });
        mAdapter = new DeviceListAdapter(getContext());
        mBinding.deviceListview.setAdapter(mAdapter);
        mBinding.deviceListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed.
                mAdapter.setEditMode(true);
                return false;
            }
        });
        mBinding.adddeviceNodevice.setOnClickListener(v->openAddDeviceActivity());
        mBinding.addBtn.setOnClickListener(v->openAddDeviceActivity());
        mBinding.virtualTip.setOnClickListener(v -> openvirtualActivity());
        // Sets the tip flags once the view exists; onResume, onActivityResult and event codes 40
        // and 41 repeat it.
        checkTipStatus();
        return mBinding.getRoot();
    }

    private void openvirtualActivity() {
        Intent intent = new Intent(getContext(), AddDeviceVirtualActivity.class);
        startActivity(intent);
    }

    private void openAddDeviceActivity() {
        Intent intent = new Intent(getContext(), AddDeviceActivity.class);
        startActivity(intent);
    }

    /**
     * 检测提示View显示标记
     */
    private void checkTipStatus() {
        // Flags are checked in the order Bluetooth, location, floating window, and each off state
        // forces the later flags to true, so at most one flag is false. Bluetooth off gives false,
        // true, true; Bluetooth on with location off gives true, false, true; only with both on
        // does the floating-window flag show its real state.
        boolean isEnableGPS = LocationPermissionChecker.checkLocationPermission(getContext());
        boolean isEnableBluetooth = ClassisBluetoothManager.getInstance().isBluetoothEnable();
        boolean isEnableFlowwindow = FloatWindowPermissionChecker.checkFloatWindowPermission();
        if (mViewModel!=null){
            mViewModel.setBluetoothStatus(isEnableBluetooth);
            if (!isEnableBluetooth){
                mViewModel.setGpsStatus(true);
                mViewModel.setFlowwindowStatus(true);
            }else {
                mViewModel.setGpsStatus(isEnableGPS);
                if (!isEnableGPS)
                    mViewModel.setFlowwindowStatus(true);
                else
                    mViewModel.setFlowwindowStatus(isEnableFlowwindow);
            }
            // resetValue publishes the data synchronously with setValue, after the three posted
            // updates above were queued.
            mViewModel.resetValue();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once on resume; the adapter is refreshed whether or not anything changed.
        checkConnectStatus();
        if (mAdapter!=null){
            mAdapter.notifyDataSetChanged();
        }
        if (myHandler!=null){
            // Removing first keeps a single pending message, so repeated resumes never start a
            // second 10-second chain.
            myHandler.removeMessages(27);
            myHandler.sendEmptyMessageDelayed(27,10*1000);
        }
        checkTipStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving edit mode on pause means the list never reappears in edit mode.
        if (mAdapter.isEditMode())
            mAdapter.setEditMode(false);
        if (myHandler!=null){
            // Stops the periodic check while the fragment is not resumed; onResume restarts it.
            myHandler.removeMessages(27);
        }
    }


    private void subscribeUI() {
        // Update the UI
        mViewModel.setObservers(getViewLifecycleOwner(), data -> updateData(data));

    }

    private void updateData(DeviceMainFragmentViewData data){
        mBinding.setViewData(data);
    }


    /**
     * Delivered on the main thread, so the adapter and dialog calls here run on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(final EventBusMessage messageEvent) {
        switch (messageEvent.getCode()) {
            case 45:
                mAdapter.notifyDataSetChanged();
                break;
            case 40:
                // Code 40 refreshes the tips and closes the Bluetooth-opening dialog. It also
                // clears the field so showLoadingProgressView creates a new dialog.
                checkTipStatus();
                if(progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                    progressDialog=null;
                }
                break;
            case 24:
                // BLE scan result carrying the device broadcast data
                String mac = messageEvent.getMessage();
                // The object payload is expected to be the raw broadcast bytes that qcyBleFound
                // parses into a Devicebind.
                byte[] data = (byte[]) messageEvent.getObj();
                qcyBleFound(mac, data);
                break;
            case 42:

                String eventBleMac = messageEvent.getMessage();
                Log.e("MainFragment111", "EVENT_BLE_CONNECTED");
                // A BLE connection sets the device to level 2, which checkConnectStatus never
                // lowers.
                Devicebind device = EarphoneListManager.getInstance().getDeviceItemFromBleMac(eventBleMac);
                if (device!=null){
                    device.setOnline(2);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 43:
                Log.e("MainFragment111", "EVENT_BLE_DISCONNECTED");

                String disEventBleMac = messageEvent.getMessage();
                Devicebind devicebind = EarphoneListManager.getInstance().getDeviceItemFromBleMac(disEventBleMac);
                if (devicebind!=null){
                    Log.e("MainFragment", devicebind.getBleMac() + "; onLine=1");
                    // A BLE disconnect lowers the device to level 1 and then reruns the check. The
                    // check can drop it straight to 0 if no classic link is up and no scan was
                    // seen in the last 10 seconds.
                    devicebind.setOnline(1);
                    checkConnectStatus();
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 41:
                checkTipStatus();
                break;
            default:
                break;
        }
    }

    /**
     * Merges a scan result into the stored device matched by getDeviceItemFromDeviceBind,
     * recording the scan time first so the timeout check sees it even when nothing matches. Left
     * and right battery values are copied from the parsed source either way. The list is refreshed
     * only when a compared battery value, a charging flag or the online level changed. Example: a
     * stored device at level 0 that shows up in a scan moves to level 1 and triggers a refresh,
     * while one at level 2 keeps 2.
     */
    private void qcyBleFound(String bleMac, byte[] btData) {
        Devicebind deviceSrc = new Devicebind(btData);
        deviceSrc.setBleMac(bleMac);
        lastScanTime.put(bleMac,new Date().getTime());
        Devicebind device = EarphoneListManager.getInstance().getDeviceItemFromDeviceBind(deviceSrc);
        if (device!=null){
            boolean isDeviceChanged = false;
            if (device.getLeftBattery() != deviceSrc.getLeftBattery()) {
                device.setLeftBattery(deviceSrc.getLeftBatterySrc());
                isDeviceChanged = true;
            }else
                device.setLeftBattery(deviceSrc.getLeftBatterySrc());
            if (device.getRightBattery() != deviceSrc.getRightBattery()) {
                device.setRightBattery(deviceSrc.getRightBatterySrc());
                isDeviceChanged = true;
            }else
                device.setRightBattery(deviceSrc.getRightBatterySrc());
            if (device.getBoxBattery() != deviceSrc.getBoxBatterySrc()) {
                device.setBoxBattery(deviceSrc.getBoxBatterySrc());
                isDeviceChanged = true;
            }
            if (device.isLeftCharging()!=deviceSrc.isLeftCharging()){
                device.setLeftCharging(deviceSrc.isLeftCharging());
                isDeviceChanged = true;
            }
            if (device.isRightCharging()!=deviceSrc.isRightCharging()){
                device.setRightCharging(deviceSrc.isRightCharging());
                isDeviceChanged = true;
            }
            if (device.isBoxCharging()!=deviceSrc.isBoxCharging()){
                device.setBoxCharging(deviceSrc.isBoxCharging());
                isDeviceChanged = true;
            }
            if (device.getOnline()!=1&&device.getOnline()!=2){
                device.setOnline(1);
                isDeviceChanged = true;
            }
            if (isDeviceChanged)
                mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==2100){
            checkTipStatus();
        }
    }

    /**
     * Creates a new dialog only when none is showing, so repeated calls keep a single visible
     * dialog.
     */
    protected void showLoadingProgressView(String message) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * Dismisses without clearing the field; showLoadingProgressView then sees it is not showing
     * and makes a new one.
     */
    protected void hideLoadingProgressView() {
        if (progressDialog != null)
            progressDialog.dismiss();

    }

    /**
     * Holds the fragment only weakly, so a pending delayed message does not keep a destroyed
     * fragment in memory; messages arriving after the fragment is collected are dropped.
     */
    private static class MyHandler extends Handler {

        WeakReference<DeviceMainFragment> weakReferenceFragment;

        public MyHandler(DeviceMainFragment fragment) {
            weakReferenceFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReferenceFragment == null || weakReferenceFragment.get() == null) {
                return;
            }
            DeviceMainFragment fragment = weakReferenceFragment.get();
            switch (msg.what) {
                case 27:
                    // Periodic connection status check, rescheduled every 10 seconds
                    fragment.myHandler.sendEmptyMessageDelayed(27,10*1000);
                    // Rescheduling happens before the check, so the chain continues whether or not
                    // anything changed; the adapter is refreshed only on change.
                    if (fragment.checkConnectStatus()) {
                        fragment.mAdapter.notifyDataSetChanged();
                    }
            }
        }
    }

}
