/*
 * Keeps one Link per upper-cased BLE MAC. Each link is a BluetoothGattCallback that owns its
 * BluetoothGatt, a queue of operations and the operation in flight. GATT callbacks and the read
 * and write helpers repost their work to the main-thread Handler, so a link's queue and state are
 * changed on that thread in order. A link goes from connecting through service discovery to
 * connected, at which point it records the characteristic UUIDs, queues the battery and settings
 * notifications and posts 42. A failure or the connect timeout before that closes it and posts 47.
 * Reads and notifications pass through handleValue, which updates the shared Devicebind and
 * publishes the result.
 */
package com.valnelor.earphonesetup.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.valnelor.earphonesetup.model.BleNotifyBean;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.model.controlpanel.SysEQSeted;
import com.valnelor.qcylibrary.dataBean.BatteryDataBean;
import com.valnelor.qcylibrary.dataBean.DataAnalyse;
import com.valnelor.qcylibrary.dataBean.DataBean;
import com.valnelor.qcylibrary.dataBean.DiyanshiDataBean;
import com.valnelor.qcylibrary.dataBean.EQDataBean;
import com.valnelor.qcylibrary.dataBean.KeyFuncDataBean;
import com.valnelor.qcylibrary.dataBean.NoiseDataBean;
import com.valnelor.qcylibrary.dataBean.RuerDataBean;
import com.valnelor.qcylibrary.dataBean.SleepDataBean;
import com.valnelor.qcylibrary.dataBean.VersionDataBean;
import com.valnelor.qcylibrary.dataBean.VoiceDataBean;
import com.valnelor.qcylibrary.utils.ByteUtils;
import com.valnelor.utils.SPManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.UUID;

/**
 * The BLE (GATT) links to the earphones, by BLE MAC, and everything read from or written to them
 * (the characteristics are listed in {@link QCYCmdManager}). Operations on one link run one at a
 * time; what comes back is published on EventBus:
 * 42 connected, 43 disconnected, 44 connecting, 47 connect failed (message: the BLE MAC);
 * 45 battery (obj: the Devicebind), 46 notification (BleNotifyBean), 48 version,
 * 49 noise control {mode, level}, 50 volume {left, right, max}, 51 in-ear detection,
 * 52 sleep mode, 53 low latency (Boolean), 55 key functions {event id: function id},
 * 57 equalizer (value: preset index, obj: the gains).
 */
public class QCYConnectManager {
    private static final String TAG = "QCYConnectManager";
    /**
     * A state of 0 marks a closed link; connectedLink and isBleConnecting compare against these
     * two values.
     */
    private static final int STATE_CONNECTING = 1, STATE_CONNECTED = 2;
    /**
     * Milliseconds: 15 s for connecting through service discovery, and 3 s for each GATT operation
     * before the queue moves on.
     */
    private static final long CONNECT_TIMEOUT = 15000, OPERATION_TIMEOUT = 3000;

    private static QCYConnectManager instance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A link stays in the map from connectBLE until close removes it, so a MAC present here,
     * connecting or connected, blocks a second connect.
     */
    private final HashMap<String, Link> links = new HashMap<>();
    private final QcyHeadsetClient qcyHeadsetClient = new QcyHeadsetClient();
    private BluetoothClient bluetoothClient;
    /**
     * A flag for callers; sendTime(mac) clears it after queueing the clock write.
     */
    private boolean sendTime;
    private boolean qccGameMode;

    public static synchronized QCYConnectManager getInstance(Context context) {
        if (instance == null) {
            instance = new QCYConnectManager(context.getApplicationContext());
        }
        return instance;
    }

    private QCYConnectManager(Context context) {
        mContext = context;
    }

    /**
     * One GATT operation: a read, a write, or switching notifications on.
     */
    private static class Operation {
        final UUID uuid;
        /**
         * next() picks the kind: notify first; otherwise non-null data is a write and null data is
         * a read.
         */
        final byte[] data;
        final boolean notify;
        /**
         * Runs only after a successful write callback, before the next operation starts.
         */
        final Runnable onDone;
        /**
         * Given 0 and the value on a successful read, or -1 and null on a failed one. A read that
         * times out or cannot start never calls it.
         */
        final BleReadResponse response;

        Operation(UUID uuid, byte[] data, boolean notify, Runnable onDone, BleReadResponse response) {
            this.uuid = uuid;
            this.data = data;
            this.notify = notify;
            this.onDone = onDone;
            this.response = response;
        }
    }

    private class Link extends BluetoothGattCallback {
        final String mac;
        final Devicebind device;
        BluetoothGatt gatt;
        /**
         * STATE_CONNECTED is set only after services are found, and close resets it to 0.
         */
        int state = STATE_CONNECTING;
        final LinkedList<Operation> queue = new LinkedList<>();
        Operation current;
        /**
         * Posted by connectBLE and removed after service discovery. If it fires, fail closes the
         * link and posts 47.
         */
        final Runnable connectTimeout = () -> fail();
        /**
         * Skips an operation whose callback never comes, so one lost reply does not stall the
         * queue.
         */
        final Runnable operationTimeout = () -> next();

        Link(String mac, Devicebind device) {
            this.mac = mac;
            this.device = device;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // GATT callbacks arrive on a binder thread, and reposting moves all link work onto the
            // main thread.
            mHandler.post(() -> {
                // A connected state with an error status falls into neither branch, so the connect
                // timeout ends that attempt.
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!g.discoverServices()) fail();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A drop after setup reports 43 through close(true); a drop during setup is a
                    // failure and reports 47.
                    if (state == STATE_CONNECTED) {
                        close(true);
                    } else {
                        fail();
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            mHandler.post(() -> {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail();
                    return;
                }
                // From here the link has no overall timer, only one per operation.
                mHandler.removeCallbacks(connectTimeout);
                ArrayList<String> uuids = new ArrayList<>();
                for (BluetoothGattService service : g.getServices()) {
                    for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                        uuids.add(ch.getUuid().toString());
                    }
                }
                // Stored as one comma-separated string of full UUIDs; readKeyFunction passes a
                // UUID string to checkSuport to choose the key layout.
                device.setSupportUUIDs(TextUtils.join(",", uuids));
                device.setOnline(2);
                state = STATE_CONNECTED;
                if (device.isJLDevice()) QCYCmdManager.addJLDevice(mac);
                // Both notify operations are queued before 42 is posted, and reads requested in
                // answer to 42 are posted to the handler, so they queue behind them.
                enqueue(new Operation(QCYCmdManager.cBattery, null, true, null, null));
                enqueue(new Operation(QCYCmdManager.cSetting, null, true, null, null));
                EventBus.getDefault().post(new EventBusMessage(42, mac));
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            mHandler.post(() -> onRead(ch.getUuid(), status == BluetoothGatt.GATT_SUCCESS ? value : null));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            // From API 33 the value comes through the byte[] overload, so this one handles only
            // older versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                byte[] value = ch.getValue();
                mHandler.post(() -> onRead(ch.getUuid(), status == BluetoothGatt.GATT_SUCCESS ? value : null));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            mHandler.post(() -> {
                Operation done = current;
                // onDone runs only for a successful write; a failed write just moves the queue on.
                if (done != null && status == BluetoothGatt.GATT_SUCCESS && done.onDone != null) done.onDone.run();
                next();
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor writes come only from notify operations, so any result advances the
            // queue.
            mHandler.post(this::next);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            mHandler.post(() -> onNotify(ch.getUuid(), value));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                byte[] value = ch.getValue();
                mHandler.post(() -> onNotify(ch.getUuid(), value));
            }
        }

        private void onRead(UUID uuid, byte[] value) {
            Operation done = current;
            // A read reply for any UUID other than the one in flight, such as a reply arriving
            // after its timeout, is ignored and does not advance the queue.
            if (done != null && done.uuid.equals(uuid)) {
                if (value != null) {
                    // A failed read still reaches the response with -1 but leaves the device
                    // record unchanged.
                    handleValue(this, uuid, value);
                }
                if (done.response != null) done.response.onResponse(value != null ? 0 : -1, value);
                next();
            }
        }

        private void onNotify(UUID uuid, byte[] value) {
            // Settings notifications are also posted raw as 46 before being decoded like a read.
            if (QCYCmdManager.cSetting.equals(uuid)) {
                EventBus.getDefault().post(new EventBusMessage(46, mac, 0, new BleNotifyBean(value)));
            }
            handleValue(this, uuid, value);
        }

        void enqueue(Operation operation) {
            queue.add(operation);
            // Starts the queue only when it is idle; otherwise the operation waits for the current
            // one's callback or timeout.
            if (current == null) next();
        }

        @SuppressWarnings("deprecation")
        void next() {
            // Cancels the previous operation's timer so it cannot skip the operation starting now.
            mHandler.removeCallbacks(operationTimeout);
            current = queue.poll();
            // When the queue is empty, current becomes null, so the next enqueue starts the queue
            // again.
            if (current == null || gatt == null) return;
            BluetoothGattCharacteristic ch = findCharacteristic(gatt, current.uuid);
            boolean started = false;
            if (ch != null) {
                if (current.notify) {
                    // Enables local delivery first; the descriptor write then asks the earphone to
                    // notify, and its callback advances the queue.
                    gatt.setCharacteristicNotification(ch, true);
                    BluetoothGattDescriptor descriptor = ch.getDescriptor(QCYCmdManager.cNotifyDescriptor);
                    // Without the descriptor, started stays false and the operation is skipped.
                    if (descriptor != null) {
                        byte[] enable = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            started = gatt.writeDescriptor(descriptor, enable) == BluetoothGatt.GATT_SUCCESS;
                        } else {
                            descriptor.setValue(enable);
                            started = gatt.writeDescriptor(descriptor);
                        }
                    }
                } else if (current.data != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        started = gatt.writeCharacteristic(ch, current.data,
                                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothGatt.GATT_SUCCESS;
                    } else {
                        ch.setValue(current.data);
                        started = gatt.writeCharacteristic(ch);
                    }
                } else {
                    started = gatt.readCharacteristic(ch);
                }
            }
            if (started) {
                mHandler.postDelayed(operationTimeout, OPERATION_TIMEOUT);
            } else {
                Log.e(TAG, "operation not started: " + current.uuid);
                // Posted rather than called directly so that a run of failing operations does not
                // recurse: three missing characteristics are skipped over three handler turns.
                mHandler.post(this::next);
            }
        }

        /**
         * The connection could not be made (or dropped while it was being set up).
         */
        void fail() {
            // Captured before close resets state to 0, so failing a link a second time posts
            // nothing.
            boolean wasConnecting = state == STATE_CONNECTING;
            close(false);
            if (wasConnecting) {
                EventBus.getDefault().post(new EventBusMessage(47, mac));
            }
        }

        void close(boolean report) {
            mHandler.removeCallbacks(connectTimeout);
            mHandler.removeCallbacks(operationTimeout);
            // Queued operations are dropped without their responses being called.
            queue.clear();
            current = null;
            if (gatt != null) {
                // gatt is set to null afterwards, so next() and any later close leave it alone.
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            boolean wasConnected = state == STATE_CONNECTED;
            state = 0;
            // Removing the entry lets connectBLE connect the same MAC again.
            links.remove(mac);
            QCYCmdManager.removeJLDevice(mac);
            if (wasConnected) {
                // A link that never finished connecting leaves the record's online value as it
                // was.
                device.setOnline(1);
                if (report) EventBus.getDefault().post(new EventBusMessage(43, mac));
            }
        }
    }

    private static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID uuid) {
        // The first service that has the UUID wins, so characteristics are found without knowing
        // their service.
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic ch = service.getCharacteristic(uuid);
            if (ch != null) return ch;
        }
        return null;
    }

    /**
     * What a read or a notification of the characteristic uuid brought.
     */
    private void handleValue(Link link, UUID uuid, byte[] value) {
        Devicebind device = link.device;
        String mac = link.mac;
        // With fewer than three bytes the battery value is ignored. Each level is the whole byte
        // read unsigned, and charging comes from BatteryDataBean.
        if (QCYCmdManager.cBattery.equals(uuid) && value.length >= 3) {
            BatteryDataBean battery = new BatteryDataBean(value);
            device.setLeftBattery(value[0] & 0xFF);
            device.setRightBattery(value[1] & 0xFF);
            device.setBoxBattery(value[2] & 0xFF);
            device.setLeftCharging(battery.isChargeing(BatteryDataBean.TYPE_LEFT));
            device.setRightCharging(battery.isChargeing(BatteryDataBean.TYPE_RIGHT));
            device.setBoxCharging(battery.isChargeing(BatteryDataBean.TYPE_BOX));
            EventBus.getDefault().post(new EventBusMessage(45, mac, 0, device));
        } else if (QCYCmdManager.cVersion.equals(uuid)) {
            String version = new VersionDataBean(value).getLeftVersion();
            // 48 is posted whether or not a version was found.
            if (!version.isEmpty()) {
                device.setVarsionInfo(version);
                // Saved only when the record already has a database row, so a record that was
                // never added is not stored by a version read.
                if (device.isSaved()) device.save();
            }
            EventBus.getDefault().post(new EventBusMessage(48, mac));
        } else if (QCYCmdManager.cEarbuds.equals(uuid) && value.length >= 1) {
            // Keeps bits 0 and 1: 3 means both earbuds, 1 left only, 2 right only.
            device.setEarphoneConnectStatus(value[0] & 0x03);
        } else if (QCYCmdManager.cLanguage.equals(uuid) && value.length >= 1) {
            Log.e(TAG, mac + " language " + value[0]);
        } else if (QCYCmdManager.cEqualizer.equals(uuid)) {
            EQDataBean eq = new EQDataBean(value);
            if (eq.getEqData() != null) {
                // The preset index is read unsigned, so 0xFF arrives as 255 rather than -1.
                onEQ(mac, eq.getEqType() & 0xFF, eq.getEqData());
            }
        } else if (QCYCmdManager.cBtnSetting.equals(uuid) || QCYCmdManager.cBtnSettingV2.equals(uuid)) {
            // Key data comes in pairs, so an odd length is dropped.
            if (value.length % 2 == 0) {
                EventBus.getDefault().post(new EventBusMessage(55, mac, 0, new KeyFuncDataBean(value).getAllFuns()));
            }
        } else if (QCYCmdManager.cSetting.equals(uuid)) {
            // One value can hold several frames. Each recognised kind is posted separately, and
            // the rest are ignored.
            for (DataBean bean : DataAnalyse.analyseAllCMD(value)) {
                if (bean instanceof NoiseDataBean) {
                    NoiseDataBean noise = (NoiseDataBean) bean;
                    EventBus.getDefault().post(new EventBusMessage(49, mac, 0, new int[]{noise.getMode(), noise.getNoiseValue()}));
                } else if (bean instanceof VoiceDataBean) {
                    VoiceDataBean voice = (VoiceDataBean) bean;
                    EventBus.getDefault().post(new EventBusMessage(50, mac, 0,
                            new int[]{voice.getLeftVoice(), voice.getRightVoice(), voice.getMaxVoice()}));
                } else if (bean instanceof RuerDataBean) {
                    EventBus.getDefault().post(new EventBusMessage(51, mac, 0, ((RuerDataBean) bean).isOn()));
                } else if (bean instanceof SleepDataBean) {
                    EventBus.getDefault().post(new EventBusMessage(52, mac, 0, ((SleepDataBean) bean).isOn()));
                } else if (bean instanceof DiyanshiDataBean) {
                    EventBus.getDefault().post(new EventBusMessage(53, mac, 0, ((DiyanshiDataBean) bean).isOn()));
                }
            }
        }
    }

    /**
     * The earphone's equalizer is now preset index with these gains: remembered as
     * "&lt;index&gt;,&lt;hex gains&gt;" under "&lt;mac&gt;_eq" and published.
     */
    private void onEQ(String mac, int index, byte[] gains) {
        // Reads of the equalizer and successful equalizer writes both come here, so the preference
        // always holds the last known setting.
        SPManager.getInstance().setStringValueToSP(mac + "_eq", index + "," + ByteUtils.byte2Hex(gains));
        EventBus.getDefault().post(new EventBusMessage(57, mac, index, gains));
    }

    private Link connectedLink(String mac) {
        // The MAC is upper-cased before the lookup, so callers may pass either case.
        Link link = mac == null ? null : links.get(mac.toUpperCase(Locale.US));
        return link != null && link.state == STATE_CONNECTED ? link : null;
    }

    private void read(String mac, UUID uuid, BleReadResponse response) {
        mHandler.post(() -> {
            Link link = connectedLink(mac);
            // A request for a MAC without a connected link is dropped, and its response is never
            // called.
            if (link != null) link.enqueue(new Operation(uuid, null, false, null, response));
        });
    }

    private void write(String mac, UUID uuid, byte[] data, Runnable onDone) {
        mHandler.post(() -> {
            Link link = connectedLink(mac);
            if (link != null) link.enqueue(new Operation(uuid, data, false, onDone, null));
        });
    }

    /**
     * Starts connecting to the earphone at this BLE MAC. Returns false, and does nothing, when it
     * is already connected or connecting, or Bluetooth is off.
     */
    public synchronized boolean connectBLE(String bleMac) {
        BluetoothAdapter adapter = ClassisBluetoothManager.getInstance().getmBluetoothAdapter();
        // Returns false for an invalid address, a missing adapter or Bluetooth off, posting
        // nothing.
        if (bleMac == null || adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(bleMac)) {
            return false;
        }
        String mac = bleMac.toUpperCase(Locale.US);
        if (links.containsKey(mac)) return false;
        // The earphone in use takes what the link reads, as the screens show that record.
        Devicebind cur = EarphoneListManager.getInstance().getCurDevice();
        Devicebind device = cur != null && mac.equalsIgnoreCase(cur.getBleMac()) ? cur
                : EarphoneListManager.getInstance().getDeviceItemFromBleMac(mac);
        if (device == null) {
            // An unknown MAC gets a fresh record that is not in EarphoneListManager's map.
            device = new Devicebind();
            device.setBleMac(mac);
        }
        Link link = new Link(mac, device);
        // Put in the map before connectGatt, so callbacks and a second connectBLE see it at once.
        links.put(mac, link);
        BluetoothDevice remote = adapter.getRemoteDevice(mac);
        // autoConnect false connects directly instead of waiting for the device to appear;
        // TRANSPORT_LE uses BLE on dual-mode earbuds.
        link.gatt = remote.connectGatt(mContext, false, link, BluetoothDevice.TRANSPORT_LE);
        mHandler.postDelayed(link.connectTimeout, CONNECT_TIMEOUT);
        // 44 is posted on the caller's thread, before any GATT callback.
        EventBus.getDefault().post(new EventBusMessage(44, mac));
        return true;
    }

    /**
     * Drops the link, or the attempt to make it.
     */
    public void disconnectBLE(String bleMac) {
        if (bleMac == null) return;
        mHandler.post(() -> {
            Link link = links.get(bleMac.toUpperCase(Locale.US));
            // close(true) posts 43 only if the link had connected, so an attempt in progress ends
            // without an event.
            if (link != null) link.close(true);
        });
    }

    public int getBoundState(String classicMac) {
        BluetoothAdapter adapter = ClassisBluetoothManager.getInstance().getmBluetoothAdapter();
        if (adapter == null || classicMac == null || !BluetoothAdapter.checkBluetoothAddress(classicMac)) {
            // A missing or invalid MAC, or no adapter, counts as not bonded.
            return BluetoothDevice.BOND_NONE;
        }
        return adapter.getRemoteDevice(classicMac).getBondState();
    }

    public void startSearchDevice(SearchRequest request, SearchResponse response) {
        // Created on the first search and reused after that.
        if (bluetoothClient == null) bluetoothClient = new BluetoothClient(mContext);
        bluetoothClient.search(request, response);
    }

    public void stopSearch() {
        if (bluetoothClient != null) bluetoothClient.stopSearch();
    }

    public void readBattery(String bleMac) {
        read(bleMac, QCYCmdManager.cBattery, null);
    }

    public void readVersion(String bleMac) {
        read(bleMac, QCYCmdManager.cVersion, null);
    }

    /**
     * Reads the key functions of the key layout the earphone has.
     */
    public void readKeyFunction(String bleMac, BleReadResponse response) {
        Link link = connectedLink(bleMac);
        // Checked on the calling thread. With no connected link it falls back to the first key
        // layout, and the read is then dropped anyway.
        boolean v2 = link != null && link.device.checkSuport(QCYCmdManager.cBtnSettingV2.toString());
        read(bleMac, v2 ? QCYCmdManager.cBtnSettingV2 : QCYCmdManager.cBtnSetting, response);
    }

    public void readEQData(String bleMac, BleReadResponse response) {
        read(bleMac, QCYCmdManager.cEqualizer, response);
    }

    public void readSettingStatus(String bleMac) {
        read(bleMac, QCYCmdManager.cSetting, null);
    }

    public void readLanuage(String bleMac) {
        read(bleMac, QCYCmdManager.cLanguage, null);
    }

    public void sendBleData(String bleMac, String uuid, byte[] data) {
        write(bleMac, UUID.fromString(uuid), data, null);
    }

    /**
     * Writes the function's bytes to the key's characteristic; once the earphone took them, the
     * key's new function is published as event 55.
     */
    public void setKeyFunction(String bleMac, String uuidString, byte[] cmdBytes, int eventID, int cmdID) {
        // An empty UUID string selects the first key layout.
        UUID uuid = TextUtils.isEmpty(uuidString) ? QCYCmdManager.cBtnSetting : UUID.fromString(uuidString);
        write(bleMac, uuid, cmdBytes, () -> {
            HashMap<String, Integer> funs = new HashMap<>();
            funs.put(String.valueOf(eventID), cmdID);
            // Published as a one-entry map, the same shape as a full read's result, so one handler
            // serves both.
            EventBus.getDefault().post(new EventBusMessage(55, bleMac, 0, funs));
        });
    }

    /**
     * Sets the equalizer to preset tag (0xFF: the custom curve) with these gains; a user preset
     * (above 0xFF) is the earphone's custom curve.
     */
    public void setEQData(String bleMac, int tag, byte[] eqs) {
        // Math.min caps the index that is written: a user preset such as 0x102 is sent as
        // SysEQSeted.CUSTOM, but onEQ stores and posts 0x102 once the write succeeds.
        write(bleMac, QCYCmdManager.cEqualizer, EQDataBean.getSetEqCMD(Math.min(tag, SysEQSeted.CUSTOM), eqs), () -> onEQ(bleMac, tag, eqs));
    }

    public void setSendTime(boolean sendTime) {
        this.sendTime = sendTime;
    }

    public boolean isSendTime() {
        return sendTime;
    }

    /**
     * Sets the earphone's clock to the phone's; it is sent once a connection.
     */
    public void sendTime(String bleMac) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // The year is sent high byte then low byte. Calendar's MONTH counts from 0, hence the +1.
        write(bleMac, QCYCmdManager.cTime, new byte[]{(byte) (year >> 8), (byte) year,
                (byte) (now.get(Calendar.MONTH) + 1), (byte) now.get(Calendar.DAY_OF_MONTH),
                (byte) now.get(Calendar.HOUR_OF_DAY), (byte) now.get(Calendar.MINUTE),
                (byte) now.get(Calendar.SECOND)}, null);
        // Cleared once the write is queued, not when it succeeds, so a dropped write is not
        // retried.
        sendTime = false;
    }

    /**
     * Game mode (low latency) of a QCC earphone is on; the equalizer can't be changed meanwhile.
     */
    public void setQCCGameMode(boolean qccGameMode) {
        this.qccGameMode = qccGameMode;
    }

    public boolean isQCCGameMode() {
        return qccGameMode;
    }

    /**
     * Forgets the JieLi earphones, when the screen that talked to them closes.
     */
    public void jlRelease() {
        // Clears every MAC, including links still connected; those come back only when they
        // connect again.
        QCYCmdManager.clearJLDevices();
    }

    public QcyHeadsetClient getQcyHeadsetClient() {
        return qcyHeadsetClient;
    }

    /**
     * The state of a link and the calls that go to the earbuds themselves.
     */
    public class QcyHeadsetClient {

        public boolean isBleConnected(String bleMac) {
            return connectedLink(bleMac) != null;
        }

        public boolean isBleConnecting(String bleMac) {
            Link link = bleMac == null ? null : links.get(bleMac.toUpperCase(Locale.US));
            // Unlike connectedLink, this finds links that have not finished discovery.
            return link != null && link.state == STATE_CONNECTING;
        }

        /**
         * Reads which earbuds are connected to the earphone (both: 3).
         */
        public void readEarbudSetting(String bleMac) {
            read(bleMac, QCYCmdManager.cEarbuds, null);
        }

        public void sendBleData(String bleMac, String uuid, byte[] data) {
            QCYConnectManager.this.sendBleData(bleMac, uuid, data);
        }

        public void setVoiceValue(String bleMac, int left, int right) {
            write(bleMac, QCYCmdManager.cSetting,
                    DataAnalyse.getSendData(VoiceDataBean.getVoiceCMD((byte) left, (byte) right)), null);
        }
    }
}
