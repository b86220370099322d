/*
 * Pairs and connects a classic Bluetooth earphone and then opens HomePageActivity, using BLE
 * beacons to learn which earphones are nearby. onCreate reads the step images and either an
 * earphone config array or, for auto connect, a single Devicebind, then registers a receiver for
 * Bluetooth state, bond and A2DP changes. Beacon events matched by vendor ID add earphones to
 * foundEarphones, and the connect action runs a classic search that bonds to or connects a listed
 * earphone by either of its MACs. Whichever comes last, the A2DP connected broadcast or the
 * matching beacon, saves the earphone and leaves the screen, while handler messages 2, 23 and 24
 * drive the connect timeout and scan timing.
 */
package com.valnelor.earphonesetup.newui;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.manager.BleScanManager;
import com.valnelor.earphonesetup.manager.ClassisBluetoothManager;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.utils.ClassicBtUtil;
import com.valnelor.earphonesetup.utils.DialogUtils;
import com.valnelor.utils.LogToFile;
import com.valnelor.utils.QCYLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class ConnectingActivity extends BaseActivity {
    private final QCYLog Log = new QCYLog("AddEarphone", false);

    /**
     * Stays null when the step or earphones extra fails to parse, because the catch in onCreate
     * skips the rest of the try block.
     */
    private JSONArray jsonArray;//传进来的耳机json配置信息
    /**
     * Each entry is a JSON object, and this class reads only the "pic" URL of entry 0; its length
     * also decides in onResume whether to scan first or connect at once.
     */
    public JSONArray stepArray;

    private int flageID;
    private int vendorID;

    /**
     * Set to the current time in milliseconds on every beacon event with code 24.
     */
    private long lastSearchTime;

    private String picUrl;
    private String name;        //耳机名称
    private String animationName;
    /**
     * Address of the device from the latest A2DP connected broadcast; beacon handling compares new
     * earphones against it.
     */
    public String deviceMac;
    private String controlPanPath;

    private TextView connectTv;
    private SimpleDraweeView stepImage;

    public BluetoothClient mBluetoothClien;
    private BleScanManager scanManager;

    /**
     * Earphones matched from beacons, or the single device passed in for auto connect; the classic
     * search, the connected check and the A2DP receiver all look up devices in this list.
     */
    private ArrayList<Devicebind> foundEarphones;
    private BroadcastReceiver mBluetoothReceiver;

    /**
     * True from a connect click until timeout message 2 fires; while true, repeated or new beacons
     * do not start another connect.
     */
    private boolean isConnecting;
    private boolean isAutoConnect;//是否自动连接
    private boolean isBluetoothRestart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connecting);
        // Each extra is read with its default, so missing ints become 0 and missing strings become
        // null.
        Intent intent = getIntent();
        foundEarphones = new ArrayList<>();
        name = intent.getStringExtra("title");
        controlPanPath = intent.getStringExtra("controlFile");
        scanManager = BleScanManager.getInstance(ConnectingActivity.this);
        animationName = intent.getStringExtra("animationName");
        vendorID = intent.getIntExtra("vendorID", 0);
        flageID = intent.getIntExtra("flageID", 0);
        picUrl = intent.getStringExtra("imgurl");
        try {
            String info = intent.getStringExtra("step");
            if (info == null) {
                stepArray = new JSONArray();
            } else {
                stepArray = new JSONArray(info);
            }
            String earphonesJson = intent.getStringExtra("earphones");
            //未传入耳机配置时，自动连接传入的设备
            if (earphonesJson == null) {
                jsonArray = new JSONArray();
                isAutoConnect = true;
                Devicebind earphone = (Devicebind) intent.getSerializableExtra("deviceBind");
                foundEarphones.add(earphone);
            } else {
                jsonArray = new JSONArray(earphonesJson);
                isAutoConnect = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The field starts null, so this always creates the client on first creation.
        if (mBluetoothClien == null) {
            mBluetoothClien = new BluetoothClient(this);
        }
        registerBluetoothReceiver();
        initView();
        // When Bluetooth is off the user is asked to turn it on; once it reports on, the receiver
        // starts a BLE scan after 2 seconds.
        if (!ClassisBluetoothManager.getInstance().isBluetoothEnable()) {
            Log.e("AddEarphone","mBluetoothAdapter.isEnabled() = false");
            DialogUtils.createCommonDialog(this, getResources().getString(R.string.dialog_openbluetooth)
                    ,getResources().getString(R.string.dialog_open_tip), new DialogUtils.CommonDialogListener() {
                        @Override
                        public void onOk() {
                            ClassisBluetoothManager.getInstance().openBluetooth();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
        }
        // Runs even while the Bluetooth dialog is showing, so the dialog and the location check
        // are not ordered against each other.
        checkLocationPermissions();
    }
    public void backClick(View view){
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending timers and posted scans are dropped, and the classic search is stopped, so they
        // cannot show dialogs, rescan or open the home page after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        mBluetoothClien.stopSearch();
        Log.e("BleScanManager","addEarphoneActivity Destroy scan");
        scanManager.scanBleDevice(false);
        // Pairs with registerBluetoothReceiver in onCreate; each creation registers once and each
        // destroy unregisters once.
        unregisterReceiver(mBluetoothReceiver);
        EventBus.getDefault().post(new EventBusMessage(18));
        LogToFile.log("AddEarphone","OnDestroy ");
    }
    /**
     * Runs on every return to this screen, so each resume starts a new connect attempt or a new
     * delayed scan.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("AddDeviceActivity","EarphoneActivity onResume");
        windowNoShow = true;
        // Auto mode goes straight to the connect click, since the device is already in
        // foundEarphones and no beacon is needed.
        if(isAutoConnect){
            connectTv.callOnClick();
        }else if (stepArray.length()<=1){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanBleDevice();
                }
            },1000);
        }else {
            setActionEnable(true);
        }
    }
    /**
     * Passing true runs the click listener, which itself calls this method with false before
     * returning. The final setEnabled(isEnable) runs after that inner call, so a true call leaves
     * the view enabled with the connecting text, while a false call leaves it disabled.
     */
    private void setActionEnable(boolean isEnable){
        if (isEnable){
            connectTv.callOnClick();
        }else {
            connectTv.setText(getResources().getString(R.string.connecting));
        }
        connectTv.setEnabled(isEnable);
    }
    private void initView(){
        stepImage = findViewById(R.id.step_img);
        connectTv = findViewById(R.id.connect_view);
        // Each click, direct or through callOnClick, starts a classic search and resets the 30
        // second connect timeout; removing message 2 first keeps only one timeout pending.
        connectTv.setOnClickListener(view -> {
            startClassicBluetooth();//开启经典蓝牙
            setActionEnable(false);
            isConnecting = true;
            mHandler.removeMessages(2);
            mHandler.sendEmptyMessageDelayed(2,30000);
        });
        // An empty step array makes getJSONObject(0) throw, which is only logged and leaves the
        // image unset.
        try {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(stepArray.getJSONObject(0).getString("pic")).setAutoPlayAnimations(true).build();

            stepImage.setController(controller);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception---"+e.getMessage());
        }
    }
    private  void registerBluetoothReceiver() {
        if(mBluetoothReceiver==null){
            mBluetoothReceiver = new BluetoothChangeReceiver();
        }
        // Bond and A2DP broadcasts carry the device in EXTRA_DEVICE, which the receiver reads for
        // every action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(mBluetoothReceiver, filter);
    }
    /**
     * Matches any bonded device whose address contains the given string and calls the hidden
     * removeBond method by reflection; failures of the reflective call are only printed.
     */
    private void unPairDevices(String mac){
        BluetoothAdapter bluetoothAdapter = ClassisBluetoothManager.getInstance().getmBluetoothAdapter();
        Set<BluetoothDevice> pairedDevices  = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice pairdevice : pairedDevices)
        {
            String address = pairdevice.getAddress();
            if (address!=null && address.contains(mac))
            {
                Method m;
                try {
                    m = pairdevice.getClass().getDeclaredMethod("removeBond");
                    m.invoke(pairdevice);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Returns the first found earphone with either of its two MACs already connected over classic
     * Bluetooth, or null when none is, including when the list is empty.
     */
    private Devicebind checkConnected(){
        for (Devicebind devicebind : foundEarphones){
            if (ClassicBtUtil.isClassicBtConnected(devicebind.getMac(),ClassisBluetoothManager.getInstance().getmBluetoothAdapter())) {//检查是否已经连接着了
                return devicebind;
            }
            if (ClassicBtUtil.isClassicBtConnected(devicebind.getOtherMac(),ClassisBluetoothManager.getInstance().getmBluetoothAdapter())) {//检查是否已经连接着了
                return devicebind;
            }
        }
        return null;
    }
    /**
     * An earphone connected before the search started skips the search; it is saved as the current
     * device and the home page opens.
     */
    private void startClassicBluetooth() {
        //判断已发现的耳机是否已经连接手机
        Devicebind devicebind = checkConnected();
        if (devicebind!=null){//如果该耳机已经连接，则直接跳入主页面
            mHandler.removeMessages(2);

            Log.e("Watch333","DeviceFound--->");

            devicebind.saveToDB(true);
            EarphoneListManager.getInstance().addEarphone(devicebind);
            EarphoneListManager.getInstance().setCurDevice(devicebind);
            startActivity(new Intent(ConnectingActivity.this, HomePageActivity.class));
            finish();
            return;
        }
        // The request searches classic devices only; BLE beacons come from BleScanManager instead.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothClassicDevice(10000, 3)
                .build();

        mBluetoothClien.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                LogToFile.log("AddEarphone","onSearchStarted");
            }
            @Override
            public void onDeviceFounded(SearchResult device) {
                String mac = device.getAddress();
                // Pure BLE devices are dropped because bonding and headset or A2DP connection need
                // classic support.
                if (device.device.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC
                        && device.device.getType() != BluetoothDevice.DEVICE_TYPE_DUAL)
                    return;
                LogToFile.log("AddEarphone", "================"+mac+"========================");
                for (Devicebind earphone:foundEarphones){
                    LogToFile.log("AddEarphone",earphone.getMac()+"=="+earphone.getOtherMac());
                    if (!earphone.getMac().equals(mac))
                        if (!earphone.getOtherMac().equals(mac))
                            continue;
                    // Any match ends the search, because the next step goes through bonding or
                    // profile connection rather than more scanning.
                    mBluetoothClien.stopSearch();
                    if (device.device.getBondState()==BluetoothDevice.BOND_NONE){
                        // A false return means bonding did not start; any existing bond for that
                        // address is then removed so a later attempt can pair again.
                        boolean createResult = device.device.createBond();//与设备配对
                        LogToFile.log("AddEarphone",device.getAddress()+"createBond() " + createResult );
                        if (!createResult){
                            unPairDevices(device.getAddress());
                        }
                    }else {//如果已经是配对状态则直接连接
                        // Already connected: finish here, passing the BLE MAC and the earphone in
                        // the intent, unlike the other two paths that open the home page with no
                        // extras.
                        if (ClassicBtUtil.isClassicBtConnected(device.getAddress(), ClassisBluetoothManager.getInstance().getmBluetoothAdapter())) {//检查是否已经连接着了
                           mHandler.removeMessages(2);

                            Log.e("Watch333","DeviceFound--->");
                            earphone.saveToDB(true);
                            EarphoneListManager.getInstance().addEarphone(earphone);
                            EarphoneListManager.getInstance().setCurDevice(earphone);
                            LogToFile.log("AddEarphone","currentMac="+deviceMac+"; earphone.MAC="+earphone.getMac()+"; earphone.otherMAC="+earphone.getOtherMac());
                            Intent intent = new Intent(ConnectingActivity.this, HomePageActivity.class);
                            intent.putExtra("BLEMac",earphone.getBleMac());
                            intent.putExtra("device",earphone);
                            startActivity(intent);
                            finish();
                        }else {
                            LogToFile.log("AddEarphone",device.getAddress()+"connectHeadsetAndA2dp");
                            // Only requests the headset and A2DP connections; completion is seen
                            // by the receiver's A2DP connected branch, which then opens the home
                            // page.
                            ClassicBtUtil.connectHeadsetAndA2dp(device.getAddress(),
                                    ClassisBluetoothManager.getInstance().getmBluetoothAdapter(),
                                    ClassisBluetoothManager.getInstance().getmBluetoothHeadset(),
                                    ClassisBluetoothManager.getInstance().getmBluetoothA2dp());

                        }
                    }
                }
                LogToFile.log("AddEarphone",  "///////////////////" + device.getAddress() + "/////////////////////////");
            }

            @Override
            public void onSearchStopped() {

            }

            @Override
            public void onSearchCanceled() {

            }
        });
    }
    /**
     * Starts a BLE scan and, 20 seconds later, message 23, which in turn schedules message 24 for
     * another 20 seconds on; a newly matched earphone removes both.
     */
    public void scanBleDevice(){
        Log.e("BleScanManager","addEarphoneActivity scan");
        if (scanManager!=null){
            scanManager.scanBleDevice(true);
            mHandler.removeMessages(23);
            mHandler.sendEmptyMessageDelayed(23, 20000);
        }
    }
    @Override
    protected void onMessageReceive(EventBusMessage message) {
        super.onMessageReceive(message);
        // Code 24 carries a beacon: the BLE MAC as the message and the raw beacon bytes as the
        // object.
        if (message.getCode() == 24) {
            Log.e("EVENT_QCYBLE_FOUND--");
            String mac = message.getMessage();
            byte[] beaconByte = (byte[]) message.getObj();
            lastSearchTime = new Date().getTime();
            if (jsonArray==null){
                Log.e("jsonArray--------");
                return;
            }

            // The first config entry whose vendor ID matches the beacon builds the earphone; the
            // method returns right after it, so later entries are not tried.
            for (int i=0;i<jsonArray.length();i++){
                try {
                    int flageID = jsonArray.getJSONObject(i).getInt("flageID");
                    int vendorID = jsonArray.getJSONObject(i).getInt("vendorID");
                    String animationName = jsonArray.getJSONObject(i).getString("animationName");
                    String imgUrl = jsonArray.getJSONObject(i).getString("icon");
                    // The first two beacon bytes form a big-endian vendor ID, masked so negative
                    // bytes do not sign-extend: bytes 0x12 and 0x34 give 0x1234 = 4660, and 0xAB,
                    // 0x01 give 0xAB01 = 43777.
                    int beaconVendorID = ((beaconByte[0] << 8) & 0xff00) + (beaconByte[1] & 0xff);
                    LogToFile.log("AddEarphone","beaconByte "+beaconVendorID+"； "+vendorID);
                    if (beaconVendorID==vendorID){
                        Log.e("isConnecting----");
                        Devicebind earphone = new Devicebind(beaconByte);
                        earphone.setName(name);
                        earphone.setControlPanPath(controlPanPath);
                        earphone.setAnimationName(animationName);
                        earphone.setCompantID(flageID);
                        earphone.setBleMac(mac);
                        earphone.setIcon(imgUrl);

                        // Beacons repeat, so an earphone already in the list, compared by BLE MAC
                        // ignoring case, only starts the connect again when none is under way and
                        // ends the handler here without checking further config entries.
                        for (Devicebind temp : foundEarphones) {
                            if (temp.getBleMac().equalsIgnoreCase(earphone.getBleMac())) {
                                if (!isConnecting)
                                    setActionEnable(true);
                                return;
                            }
                        }
                        // A new earphone cancels the pending 23 and 24 messages from the last
                        // scan.
                        mHandler.removeMessages(24);
                        mHandler.removeMessages(23);

                        foundEarphones.add(earphone);
                        Log.e("AddEarphone","foundEarphones.size="+foundEarphones.size());

                        // deviceMac is set by the A2DP receiver. If the connection completed
                        // before this beacon arrived, the earphone is saved and the home page
                        // opens here. Otherwise the connect starts, now that the earphone is in
                        // the list its already-connected check reads.
                        if (earphone.getMac().equals(deviceMac)||earphone.getOtherMac().equals(deviceMac)) {
                            mHandler.removeMessages(2);
                            earphone.saveToDB(true);
                            EarphoneListManager.getInstance().addEarphone(earphone);
                            EarphoneListManager.getInstance().setCurDevice(earphone);
                            LogToFile.log("AddEarphone","currentMac="+deviceMac+"; earphone.MAC="+earphone.getMac()+"; earphone.otherMAC="+earphone.getOtherMac());
                            startActivity(new Intent(ConnectingActivity.this, HomePageActivity.class));
                            finish();
                        } else if (!isConnecting) {
                            setActionEnable(true);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }else if (message.getCode() == 42) {
            Log.e("EventBusMessage.EVENT_BLE_CONNECTED");
            finish();
        }
    }

    @Override
    public void handlerManager(Message msg) {
        super.handlerManager(msg);
        // Connect timeout after 30 seconds: clearing isConnecting lets the next beacon from a
        // listed earphone start connecting again, and a new BLE scan is started so beacons keep
        // coming.
        if (msg.what==2){
            isConnecting = false;
            scanBleDevice();
            // Failures while building or showing the dialog are caught and only printed.
            try {
                DialogUtils.createSimpleDialog(this,getResources()
                        .getString(R.string.common_tip),getResources()
                        .getString(R.string.dialog_connect_timeout),null).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (msg.what==23){
            mHandler.removeMessages(24);
            mHandler.sendEmptyMessageDelayed(24, 20000);
        }
    }

    private class BluetoothChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent == null ) {
                return ;
            }
            if(intent.getAction()==null)return;
            String action = intent.getAction();
            LogToFile.log("AddEarphone", "BluetoothChangeReceiver " + action);
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {//蓝牙开关状态监听
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,0);
                // Scanning waits 2 seconds after Bluetooth turns on rather than starting in the
                // same broadcast.
                if (state == BluetoothAdapter.STATE_ON) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scanBleDevice();
                        }
                    },2000);
                }else if (state == BluetoothAdapter.STATE_OFF){
                    // When the restart flag is set, a turn-off is followed by turning Bluetooth
                    // back on, and clearing the flag makes that happen once per restart.
                    if (isBluetoothRestart){
                        ClassisBluetoothManager.getInstance().openBluetooth();
                        isBluetoothRestart = false;
                    }
                }

            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {//配对状态监听
                int bondState = device.getBondState();
                if (bondState == BluetoothDevice.BOND_NONE) {
                } else if (bondState == BluetoothDevice.BOND_BONDING) {
                } else if (bondState == BluetoothDevice.BOND_BONDED) {
                }
            } else if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                LogToFile.log("AddEarphone","ACTION_CONNECTION_STATE_CHANGED"+intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1));
                int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothA2dp.STATE_CONNECTING:
                        //正在连接就什么也不用做吧
                        break;
                    case BluetoothA2dp.STATE_CONNECTED:
                        // Recorded even when no listed earphone matches, so a beacon that arrives
                        // later for this device can still finish the connection.
                        deviceMac = device.getAddress();
                            LogToFile.log("AddEarphone","connected "+deviceMac);
                            for (Devicebind temp : foundEarphones) {
                                LogToFile.log("AddEarphone","foundEarphones "+temp.getMac()+"--"+temp.getOtherMac());
                                // Entries with a null main MAC are skipped; a match on either MAC
                                // saves the earphone, makes it current, cancels the connect
                                // timeout and leaves for the home page.
                                if (temp == null || temp.getMac() == null) {
                                    continue;
                                }
                                if (temp.getMac().equals(deviceMac) || temp.getOtherMac().equals(deviceMac)) {
                                    mHandler.removeMessages(2);
                                    temp.saveToDB(true);
                                    EarphoneListManager.getInstance().addEarphone(temp);
                                    EarphoneListManager.getInstance().setCurDevice(temp);
                                    LogToFile.log("AddEarphone","currentMac="+deviceMac+"; earphone.MAC="+temp.getMac()+"; earphone.otherMAC="+temp.getOtherMac());
                                    Intent intentHome = new Intent(ConnectingActivity.this, HomePageActivity.class);
                                    startActivity(intentHome);
                                    finish();
                                    return;
                                }
                            }
                        break;
                    case BluetoothA2dp.STATE_DISCONNECTING:
                        //正在断开
                        break;
                    case BluetoothA2dp.STATE_DISCONNECTED:
                        break;
                }
            }
        }
    }
}
