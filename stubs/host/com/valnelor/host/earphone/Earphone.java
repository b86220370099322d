// Stand-in for the earphone the app is made for (two earbuds in a charging case): a plain device
// on Robolectric's Bluetooth shadows that really speaks the app's protocols. It advertises the
// 21 bytes Devicebind parses, can be discovered, bonds and connects its headset and A2DP profiles
// (with the broadcasts a phone sends), serves the GATT characteristics QCYCmdManager lists and
// keeps what is written to them; on RFCOMM it takes a firmware update (Rfcomm).
package com.valnelor.host.earphone;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.valnelor.earphonesetup.BuildConfig;
import com.valnelor.earphonesetup.manager.QCYCmdManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One earphone near the phone. It needs the shadows of {@link BluetoothShadows}. Everything it
 * sends reaches the app asynchronously, posted on the main looper. Created with the case closed,
 * in range, unpaired.
 */
public class Earphone {
    /** The models of the catalogue that have their own chip or key layout. */
    public static final int T5 = 19906, T9_PRO = 19746;
    /** The one GATT service that holds the characteristics. */
    public static final UUID SERVICE = QCYCmdManager.uuid16(0xA000);
    static final UUID COMMAND = QCYCmdManager.uuid16(0x000A), RESET_LINE = QCYCmdManager.uuid16(0x000F);
    /** The serial port service, the first (and only) service an earbud lists for RFCOMM. */
    static final ParcelUuid SPP = ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final long ADVERT_INTERVAL = 500, ADVERT_AFTER_CLOSE = 3000, DISCOVERY_DELAY = 800,
            BOND_TIME = 1000, CONNECT_TIME = 300, GATT_TIME = 30, REBOOT_TIME = 2000;
    /** What a settings record holds; the frame of a 1001 read lists them in this order. */
    private static final int IN_EAR = 0x06, NOISE = 0x07, VOLUME = 0x08, LOW_LATENCY = 0x09, NOISE_MODE = 0x0C,
            SLEEP = 0x10;

    private static final List<Earphone> earphones = new ArrayList<>();
    private static Application owner;

    public final int vendorId;
    public final int chip;
    public final String name;
    public final String bleMac, leftMac, rightMac;

    private boolean on = true;
    private boolean caseOpen;
    private boolean bonded;
    private int windowCounter;
    /** How strongly its adverts reach the phone (dBm). */
    private int rssi = -50;
    private final int[] battery = {100, 100, 100};
    private final boolean[] charging = new boolean[3];
    private int earbuds = 3;
    /** The version characteristic: left and right firmware version, three bytes each. */
    private final byte[] version = {1, 0, 5, 1, 0, 5};
    /** T5: the MCU image version flashed on each earbud (the GATT version is bytes 1 to 3). */
    final byte[][] mcuImage = {{2, 1, 0, 5, 0, 0}, {2, 1, 0, 5, 0, 0}};
    /** T5: what its chip id register reads. */
    int chipId = 0x02790001;
    private final List<Rfcomm> rfcomms = new CopyOnWriteArrayList<>();
    private int language;
    private int eqIndex;
    private byte[] eqGains;
    private final Map<Integer, Integer> keys = new LinkedHashMap<>();
    private final Map<Integer, byte[]> settings = new LinkedHashMap<>();
    private byte[] clock;
    private final Map<UUID, byte[]> written = new LinkedHashMap<>();

    /** The earbud whose classic link (headset and A2DP) is up, or null. */
    private BluetoothDevice linked;
    /** Counts the classic links, so a step of a link that was dropped meanwhile is skipped. */
    private int linkCount;
    private long closedAt = -ADVERT_AFTER_CLOSE;
    /** The connected GATT clients and the characteristics each has notifications on for. */
    private final Map<BluetoothGatt, Set<UUID>> clients = new LinkedHashMap<>();
    private final Set<BluetoothGatt> discovered = new HashSet<>();
    /** The GATT clients whose connection is under way. */
    private final Set<BluetoothGatt> pending = new HashSet<>();
    private final BluetoothGattService service;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (!isAdvertising()) return;
            sendAdvert();
            handler.postDelayed(this, ADVERT_INTERVAL);
        }
    };

    /**
     * An earphone of this model near the phone; its addresses follow from the seed.
     */
    public Earphone(int vendorId, String name, int seed) {
        BluetoothShadows.Adapter.get();
        this.vendorId = vendorId;
        this.chip = vendorId == T9_PRO ? 1 : 0;
        this.name = name != null ? name : catalogueName(vendorId);
        Random random = new Random(((long) vendorId << 16) ^ seed);
        byte[] ble = new byte[6], classic = new byte[6];
        random.nextBytes(ble);
        random.nextBytes(classic);
        ble[0] |= (byte) 0xC0;
        classic[0] &= (byte) 0xFC;
        classic[5] &= (byte) 0xFE;
        bleMac = mac(ble);
        leftMac = mac(classic);
        classic[5] |= 1;
        rightMac = mac(classic);
        service = buildService();
        resetState();
        for (String mac : new String[]{leftMac, rightMac}) {
            ShadowBluetoothDevice earbud = Shadow.extract(adapter().getRemoteDevice(mac));
            earbud.setName(this.name);
            earbud.setType(BluetoothDevice.DEVICE_TYPE_DUAL);
            earbud.setUuids(new ParcelUuid[]{SPP});
        }
        ShadowBluetoothDevice le = Shadow.extract(adapter().getRemoteDevice(bleMac));
        le.setName(this.name);
        le.setType(BluetoothDevice.DEVICE_TYPE_LE);
        le.setGattConnectionInterceptor(this::gattConnect);
        all().add(this);
    }

    /**
     * The next earphone of this model near the phone, with its own addresses.
     */
    public Earphone(int vendorId, String name) {
        this(vendorId, name, all().size() + 1);
    }

    /**
     * The earphones near the phone (those of the running application).
     */
    public static List<Earphone> all() {
        if (owner != RuntimeEnvironment.getApplication()) {
            earphones.clear();
            owner = RuntimeEnvironment.getApplication();
        }
        return earphones;
    }

    /**
     * The earphone that has this BLE or classic address, or null.
     */
    public static Earphone byAddress(String address) {
        for (Earphone earphone : all()) {
            if (earphone.bleMac.equalsIgnoreCase(address) || earphone.leftMac.equalsIgnoreCase(address)
                    || earphone.rightMac.equalsIgnoreCase(address)) {
                return earphone;
            }
        }
        return null;
    }

    private static String catalogueName(int vendorId) {
        if (vendorId == T5) return "MixPods T5";
        if (vendorId == T9_PRO) return "MixPods T9 Pro";
        Application app = RuntimeEnvironment.getApplication();
        int raw = app.getResources().getIdentifier("qcy_earphone", "raw", app.getPackageName());
        if (raw != 0) {
            try (InputStream in = app.getResources().openRawResource(raw)) {
                JSONArray models = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                        .getJSONArray("earphones");
                for (int i = 0; i < models.length(); i++) {
                    if (models.getJSONObject(i).optInt("vendorID") == vendorId) {
                        return models.getJSONObject(i).getString("title");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "MixPods";
    }

    private static String mac(byte[] b) {
        return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", b[0], b[1], b[2], b[3], b[4], b[5]);
    }

    static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    // ---------------------------------------------------------------- what the person does with it

    public void openCase() {
        if (caseOpen) return;
        caseOpen = true;
        windowCounter = (windowCounter + 1) & 0xFF;
        startAdvertising();
        if (adapter().isDiscovering()) discoveryStarted();
        // Bonded earbuds taken out of the case connect to the phone by themselves.
        if (bonded && linked == null) handler.postDelayed(() -> connectClassic(device(leftMac)), CONNECT_TIME);
    }

    public void closeCase() {
        if (!caseOpen) return;
        caseOpen = false;
        closedAt = SystemClock.uptimeMillis();
    }

    /**
     * Out of range (or switched off): every link drops and it stops advertising.
     */
    public void off() {
        if (!on) return;
        on = false;
        handler.removeCallbacks(advertise);
        dropLinks();
    }

    /**
     * Back in range: it advertises again while the case is open, and a bonded earphone reconnects.
     */
    public void on() {
        if (on) return;
        on = true;
        if (caseOpen) {
            startAdvertising();
            if (bonded) handler.postDelayed(() -> connectClassic(device(leftMac)), CONNECT_TIME);
        }
    }

    /**
     * Sets the battery levels (percent) and charging flags; a GATT client with notifications on
     * hears of it.
     */
    public void setBattery(int left, int right, int box, boolean leftCharging, boolean rightCharging, boolean boxCharging) {
        battery[0] = left;
        battery[1] = right;
        battery[2] = box;
        charging[0] = leftCharging;
        charging[1] = rightCharging;
        charging[2] = boxCharging;
        notifyClients(QCYCmdManager.cBattery, read(QCYCmdManager.cBattery));
    }

    /**
     * Changes a setting on the earphone itself (e.g. its own button); notified on 1001.
     */
    public void setSetting(int id, byte... payload) {
        settings.put(id, payload.clone());
        notifyClients(QCYCmdManager.cSetting, frame(id));
    }

    /**
     * Moves it nearer to or farther from the phone: its adverts arrive with this strength (dBm).
     */
    public void setRssi(int dBm) {
        rssi = dBm;
    }

    public boolean isOn() {
        return on;
    }

    public boolean isCaseOpen() {
        return caseOpen;
    }

    public boolean isBonded() {
        return bonded;
    }

    public boolean isClassicConnected() {
        return linked != null;
    }

    public boolean isGattConnected() {
        return !clients.isEmpty();
    }

    /**
     * Whether the app has an RFCOMM link to an earbud (for a firmware update) open.
     */
    public boolean isRfcommConnected() {
        return !rfcomms.isEmpty();
    }

    /**
     * The chip id register of a T5 earbud reads this (a chip of another family takes no T5 image
     * made for this one).
     */
    public void setChipId(int chipId) {
        this.chipId = chipId;
    }

    public Map<Integer, Integer> getKeys() {
        return keys;
    }

    public byte[] getSetting(int id) {
        return settings.get(id);
    }

    /**
     * What was last written to this characteristic, or null.
     */
    public byte[] getWritten(UUID characteristic) {
        return written.get(characteristic);
    }

    /**
     * Its state, as a few lines of text.
     */
    public String state() {
        StringBuilder s = new StringBuilder();
        s.append(String.format(Locale.US, "%s (vendor %d, chip %d) BLE %s, earbuds %s / %s%n", name, vendorId, chip,
                bleMac, leftMac, rightMac));
        s.append(String.format(Locale.US, "  %s, case %s, window %d, battery L %d%s R %d%s case %d%s%n",
                on ? "in range" : "off", caseOpen ? "open" : "closed", windowCounter,
                battery[0], charging[0] ? "+" : "", battery[1], charging[1] ? "+" : "", battery[2], charging[2] ? "+" : ""));
        s.append(String.format(Locale.US, "  bonded %s, classic %s, GATT %s%n", bonded,
                linked == null ? "disconnected" : "connected (" + linked.getAddress() + ")",
                clients.isEmpty() ? "disconnected" : "connected, notifying " + notifying()));
        s.append(String.format(Locale.US, "  version %s, language %d, EQ %d %s, keys %s%n",
                hex(version), language, eqIndex, hex(eqGains), keys));
        StringBuilder set = new StringBuilder();
        for (Map.Entry<Integer, byte[]> e : settings.entrySet()) {
            set.append(String.format(Locale.US, " %02X=%s", e.getKey(), hex(e.getValue())));
        }
        s.append("  settings").append(set);
        if (clock != null) s.append(", clock ").append(hex(clock));
        for (Map.Entry<UUID, byte[]> e : written.entrySet()) {
            s.append(String.format(Locale.US, "%n  written %s: %s", e.getKey().toString().substring(4, 8), hex(e.getValue())));
        }
        return s.toString();
    }

    private String notifying() {
        Set<String> ids = new java.util.TreeSet<>();
        for (Set<UUID> uuids : clients.values()) {
            for (UUID uuid : uuids) ids.add(uuid.toString().substring(4, 8));
        }
        return ids.toString();
    }

    static String hex(byte[] data) {
        if (data == null) return "-";
        StringBuilder s = new StringBuilder();
        for (byte b : data) s.append(String.format("%02X", b));
        return s.toString();
    }

    private void resetState() {
        language = 1;
        eqIndex = 1;
        eqGains = new byte[10];
        keys.clear();
        // left and right earbud, single, double and triple tap
        int[][] defaults = {{1, 1}, {2, 2}, {3, 6}, {4, 1}, {5, 2}, {6, 6}};
        for (int[] key : defaults) keys.put(key[0], key[1]);
        settings.clear();
        settings.put(IN_EAR, new byte[]{1});
        settings.put(NOISE, new byte[]{0});
        settings.put(VOLUME, new byte[]{8, 8, 16});
        settings.put(LOW_LATENCY, new byte[]{2});
        settings.put(NOISE_MODE, new byte[]{0});
        settings.put(SLEEP, new byte[]{2});
    }

    // ---------------------------------------------------------------- BLE advertising

    private boolean isAdvertising() {
        return on && (caseOpen || SystemClock.uptimeMillis() - closedAt < ADVERT_AFTER_CLOSE);
    }

    private void startAdvertising() {
        handler.removeCallbacks(advertise);
        handler.post(advertise);
    }

    /**
     * The 21 bytes of the manufacturer data, in the layout of Devicebind's class comment.
     */
    public byte[] advert() {
        byte[] data = new byte[21];
        data[0] = (byte) (vendorId >> 8);
        data[1] = (byte) vendorId;
        data[2] = (byte) chip;
        data[3] = (byte) (caseOpen ? 1 : 0);
        data[4] = (byte) (bonded ? 0x40 : 0);
        putMac(data, 5, leftMac);
        putMac(data, 11, rightMac);
        data[17] = (byte) windowCounter;
        for (int i = 0; i < 3; i++) {
            data[18 + i] = (byte) (Math.min(battery[i], 100) | (charging[i] ? 0x80 : 0));
        }
        return data;
    }

    private static void putMac(byte[] data, int offset, String mac) {
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) data[offset + i] = (byte) Integer.parseInt(parts[i], 16);
    }

    /**
     * One advertisement to every scan the app has running (Bluetooth on).
     */
    private void sendAdvert() {
        BluetoothAdapter adapter = adapter();
        if (!adapter.isEnabled()) return;
        byte[] data = advert();
        byte[] raw = new byte[3 + 4 + data.length];
        raw[0] = 2;
        raw[1] = 0x01;
        raw[2] = 0x06;
        raw[3] = (byte) (3 + data.length);
        raw[4] = (byte) 0xFF;
        raw[5] = (byte) BuildConfig.CompanyID;
        raw[6] = (byte) (BuildConfig.CompanyID >> 8);
        System.arraycopy(data, 0, raw, 7, data.length);
        ScanResult result = new ScanResult(adapter.getRemoteDevice(bleMac), ScanRecord.parseFromBytes(raw), rssi,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            if (scan.scanCallback() != null && matches(scan.scanFilters(), result)) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty()) return true;
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- classic Bluetooth

    private BluetoothDevice device(String mac) {
        return adapter().getRemoteDevice(mac);
    }

    private boolean isEarbud(BluetoothDevice device) {
        return device.getAddress().equalsIgnoreCase(leftMac) || device.getAddress().equalsIgnoreCase(rightMac);
    }

    private boolean reachable() {
        return on && adapter().isEnabled();
    }

    /**
     * The phone started discovering: an open case makes the earphone answer (left earbud).
     */
    void discoveryStarted() {
        handler.postDelayed(() -> {
            if (!reachable() || !caseOpen || !adapter().isDiscovering()) return;
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, device(leftMac));
            found.putExtra(BluetoothDevice.EXTRA_NAME, name);
            found.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50);
            broadcast(found);
        }, DISCOVERY_DELAY);
    }

    /**
     * The app asked to pair this earbud: bonding, bonded, then the earphone connects its profiles.
     */
    boolean createBond(BluetoothDevice earbud) {
        if (!reachable() || earbud.getBondState() != BluetoothDevice.BOND_NONE) return false;
        setBondState(earbud, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
        handler.postDelayed(() -> {
            if (!reachable() || earbud.getBondState() != BluetoothDevice.BOND_BONDING) {
                setBondState(earbud, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
                return;
            }
            bonded = true;
            setBondState(earbud, BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_BONDING);
            handler.postDelayed(() -> connectClassic(earbud), CONNECT_TIME);
        }, BOND_TIME);
        return true;
    }

    /**
     * The app removed the bond (or the earphone cleared its pairings): it disconnects and forgets.
     */
    boolean removeBond() {
        disconnectClassic();
        boolean was = bonded;
        bonded = false;
        for (String mac : new String[]{leftMac, rightMac}) {
            BluetoothDevice earbud = device(mac);
            int state = earbud.getBondState();
            if (state != BluetoothDevice.BOND_NONE) setBondState(earbud, BluetoothDevice.BOND_NONE, state);
        }
        return was;
    }

    private void setBondState(BluetoothDevice earbud, int state, int previous) {
        ((ShadowBluetoothDevice) Shadow.extract(earbud)).setBondState(state);
        Set<BluetoothDevice> bondedDevices = new HashSet<>(adapter().getBondedDevices());
        if (state == BluetoothDevice.BOND_BONDED) {
            bondedDevices.add(earbud);
        } else {
            bondedDevices.remove(earbud);
        }
        BluetoothShadows.Adapter.get().setBondedDevices(bondedDevices);
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, earbud);
        intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
        intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous);
        broadcast(intent);
    }

    /**
     * The app asked the headset or A2DP profile to connect this earbud.
     */
    boolean connectRequested(BluetoothDevice earbud) {
        if (!bonded || !reachable() || !isEarbud(earbud)) return false;
        if (linked == null) handler.postDelayed(() -> connectClassic(earbud), CONNECT_TIME);
        return true;
    }

    /**
     * The app asked the headset or A2DP profile to disconnect this earbud.
     */
    boolean disconnectRequested(BluetoothDevice earbud) {
        if (linked == null || !linked.equals(earbud)) return false;
        handler.post(this::disconnectClassic);
        return true;
    }

    /**
     * The earbud connects the phone: ACL, then headset and A2DP connecting and connected.
     */
    private void connectClassic(BluetoothDevice earbud) {
        if (linked != null || !bonded || !reachable()) return;
        linked = earbud;
        int link = ++linkCount;
        ((ShadowBluetoothDevice) Shadow.extract(earbud)).setConnected(true);
        Intent acl = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED);
        acl.putExtra(BluetoothDevice.EXTRA_DEVICE, earbud);
        broadcast(acl);
        setProfileState(earbud, BluetoothProfile.STATE_CONNECTING, BluetoothProfile.STATE_DISCONNECTED);
        handler.postDelayed(() -> {
            if (link == linkCount && linked != null) {
                setProfileState(earbud, BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_CONNECTING);
            }
        }, CONNECT_TIME);
    }

    private void disconnectClassic() {
        BluetoothDevice earbud = linked;
        if (earbud == null) return;
        linked = null;
        linkCount++;
        int previous = BluetoothShadows.Adapter.get().profile(BluetoothProfile.A2DP).getConnectionState(earbud);
        setProfileState(earbud, BluetoothProfile.STATE_DISCONNECTED, previous);
        ((ShadowBluetoothDevice) Shadow.extract(earbud)).setConnected(false);
        Intent acl = new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        acl.putExtra(BluetoothDevice.EXTRA_DEVICE, earbud);
        broadcast(acl);
    }

    /**
     * Headset and A2DP go to this state together, in the profiles' proxies, the adapter and the
     * broadcasts.
     */
    private void setProfileState(BluetoothDevice earbud, int state, int previous) {
        BluetoothShadows.Adapter adapter = BluetoothShadows.Adapter.get();
        ShadowBluetoothHeadset headset = Shadow.extract(adapter.profile(BluetoothProfile.HEADSET));
        ShadowBluetoothA2dp a2dp = Shadow.extract(adapter.profile(BluetoothProfile.A2DP));
        if (state == BluetoothProfile.STATE_DISCONNECTED) {
            headset.removeDevice(earbud);
            a2dp.removeDevice(earbud);
        } else {
            headset.addDevice(earbud, state);
            a2dp.addDevice(earbud, state);
        }
        adapter.setProfileConnectionState(BluetoothProfile.HEADSET, state);
        adapter.setProfileConnectionState(BluetoothProfile.A2DP, state);
        for (String action : new String[]{BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED,
                BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED}) {
            Intent intent = new Intent(action);
            intent.putExtra(BluetoothProfile.EXTRA_STATE, state);
            intent.putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, previous);
            intent.putExtra(BluetoothDevice.EXTRA_DEVICE, earbud);
            broadcast(intent);
        }
    }

    /**
     * The phone's Bluetooth went on or off: off drops the links, on brings a bonded earphone with
     * the case open back.
     */
    void bluetoothSwitched(boolean enabled) {
        if (!enabled) {
            dropLinks();
        } else if (on && caseOpen && bonded) {
            handler.postDelayed(() -> connectClassic(device(leftMac)), CONNECT_TIME);
        }
    }

    private void dropLinks() {
        disconnectClassic();
        for (Rfcomm link : rfcomms) link.close();
        for (BluetoothGatt gatt : new ArrayList<>(clients.keySet())) {
            dropGatt(gatt, 8);
        }
    }

    /**
     * An RFCOMM socket to an earbud's serial port, where it takes a firmware update (Rfcomm). Out
     * of reach, unbonded or to another service, connect() fails (the shadow throws the set
     * exception only for a closed socket).
     */
    BluetoothSocket rfcomm(BluetoothDevice earbud, UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        if (!reachable() || !bonded || !SPP.getUuid().equals(uuid)) {
            shadow.setConnectException(new IOException("read failed, socket might closed or timeout"));
            socket.close();
        } else {
            rfcomms.add(new Rfcomm(this, socket, earbud.getAddress().equalsIgnoreCase(rightMac) ? 1 : 0));
        }
        return socket;
    }

    void rfcommClosed(Rfcomm link) {
        rfcomms.remove(link);
    }

    /**
     * An earbud's battery voltage, from its level: 3.0 V empty to 4.2 V full.
     */
    int millivolts(int side) {
        return 3000 + 12 * Math.min(battery[side], 100);
    }

    /**
     * The earbuds restart on new firmware: the links drop, the version characteristic reads this
     * (left and right, three bytes each), and out of the case they connect the phone again.
     */
    void reboot(byte[] newVersion) {
        handler.post(() -> {
            System.arraycopy(newVersion, 0, version, 0, version.length);
            dropLinks();
            handler.postDelayed(() -> {
                if (caseOpen) connectClassic(device(leftMac));
            }, REBOOT_TIME);
        });
    }

    // ---------------------------------------------------------------- GATT server

    private BluetoothGattService buildService() {
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int read = BluetoothGattCharacteristic.PROPERTY_READ, write = BluetoothGattCharacteristic.PROPERTY_WRITE,
                notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        addCharacteristic(s, QCYCmdManager.cBattery, read | notify);
        addCharacteristic(s, QCYCmdManager.cVersion, read);
        addCharacteristic(s, QCYCmdManager.cEarbuds, read);
        addCharacteristic(s, QCYCmdManager.cLanguage, read | write);
        addCharacteristic(s, QCYCmdManager.cTime, write);
        addCharacteristic(s, COMMAND, write);
        addCharacteristic(s, QCYCmdManager.cEqualizer, read | write);
        addCharacteristic(s, vendorId == T9_PRO ? QCYCmdManager.cBtnSettingV2 : QCYCmdManager.cBtnSetting, read | write);
        addCharacteristic(s, RESET_LINE, write);
        addCharacteristic(s, QCYCmdManager.cSetting, read | write | notify);
        return s;
    }

    private static void addCharacteristic(BluetoothGattService s, UUID uuid, int properties) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            ch.addDescriptor(new BluetoothGattDescriptor(QCYCmdManager.cNotifyDescriptor,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(ch);
    }

    private static BluetoothGattCallback callback(BluetoothGatt gatt) {
        return ((ShadowBluetoothGatt) Shadow.extract(gatt)).getGattCallback();
    }

    /**
     * The app called connectGatt (or connect) for the BLE address: connected, if in range.
     */
    void gattConnect(BluetoothGatt gatt) {
        pending.add(gatt);
        handler.postDelayed(() -> {
            // A disconnect or close meanwhile called the attempt off.
            if (!pending.remove(gatt) || !reachable() || clients.containsKey(gatt)) return;
            clients.put(gatt, new HashSet<>());
            callback(gatt).onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        }, CONNECT_TIME);
    }

    void gattDisconnect(BluetoothGatt gatt) {
        pending.remove(gatt);
        if (clients.containsKey(gatt)) dropGatt(gatt, BluetoothGatt.GATT_SUCCESS);
    }

    void gattClose(BluetoothGatt gatt) {
        pending.remove(gatt);
        clients.remove(gatt);
        discovered.remove(gatt);
    }

    private void dropGatt(BluetoothGatt gatt, int status) {
        clients.remove(gatt);
        discovered.remove(gatt);
        handler.post(() -> {
            if (!((ShadowBluetoothGatt) Shadow.extract(gatt)).isClosed()) {
                callback(gatt).onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    boolean gattDiscoverServices(BluetoothGatt gatt) {
        if (!clients.containsKey(gatt)) return false;
        handler.postDelayed(() -> {
            if (!clients.containsKey(gatt)) return;
            discovered.add(gatt);
            callback(gatt).onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        }, GATT_TIME);
        return true;
    }

    List<BluetoothGattService> gattServices(BluetoothGatt gatt) {
        return discovered.contains(gatt) ? Arrays.asList(service) : new ArrayList<>();
    }

    boolean gattRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
        if (!clients.containsKey(gatt) || ch.getService() != service) return false;
        handler.postDelayed(() -> {
            if (!clients.containsKey(gatt)) return;
            byte[] value = (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0 ? read(ch.getUuid()) : null;
            callback(gatt).onCharacteristicRead(gatt, ch, value != null ? value : new byte[0],
                    value != null ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_READ_NOT_PERMITTED);
        }, GATT_TIME);
        return true;
    }

    int gattWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value) {
        if (!clients.containsKey(gatt)) return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
        if (ch.getService() != service || (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0) {
            return BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED;
        }
        byte[] data = value.clone();
        handler.postDelayed(() -> {
            if (!clients.containsKey(gatt)) return;
            Runnable after = write(ch.getUuid(), data);
            callback(gatt).onCharacteristicWrite(gatt, ch, BluetoothGatt.GATT_SUCCESS);
            if (after != null) handler.postDelayed(after, CONNECT_TIME);
        }, GATT_TIME);
        return BluetoothStatusCodes.SUCCESS;
    }

    int gattWriteDescriptor(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, byte[] value) {
        if (!clients.containsKey(gatt)) return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
        UUID uuid = descriptor.getCharacteristic().getUuid();
        boolean enable = descriptor.getUuid().equals(QCYCmdManager.cNotifyDescriptor)
                && Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        handler.postDelayed(() -> {
            Set<UUID> notifying = clients.get(gatt);
            if (notifying == null) return;
            if (enable) {
                notifying.add(uuid);
            } else {
                notifying.remove(uuid);
            }
            callback(gatt).onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
        }, GATT_TIME);
        return BluetoothStatusCodes.SUCCESS;
    }

    private void notifyClients(UUID uuid, byte[] value) {
        for (Map.Entry<BluetoothGatt, Set<UUID>> client : clients.entrySet()) {
            if (!client.getValue().contains(uuid)) continue;
            BluetoothGatt gatt = client.getKey();
            BluetoothGattCharacteristic ch = service.getCharacteristic(uuid);
            handler.post(() -> {
                if (!clients.containsKey(gatt)) return;
                ch.setValue(value);
                callback(gatt).onCharacteristicChanged(gatt, ch, value.clone());
            });
        }
    }

    /**
     * The value of a characteristic, as the app's classes read it.
     */
    private byte[] read(UUID uuid) {
        if (uuid.equals(QCYCmdManager.cBattery)) {
            byte[] value = new byte[3];
            for (int i = 0; i < 3; i++) value[i] = (byte) (Math.min(battery[i], 100) | (charging[i] ? 0x80 : 0));
            return value;
        } else if (uuid.equals(QCYCmdManager.cVersion)) {
            return version.clone();
        } else if (uuid.equals(QCYCmdManager.cEarbuds)) {
            return new byte[]{(byte) earbuds};
        } else if (uuid.equals(QCYCmdManager.cLanguage)) {
            return new byte[]{(byte) language};
        } else if (uuid.equals(QCYCmdManager.cEqualizer)) {
            byte[] value = new byte[1 + eqGains.length];
            value[0] = (byte) eqIndex;
            System.arraycopy(eqGains, 0, value, 1, eqGains.length);
            return value;
        } else if (uuid.equals(QCYCmdManager.cBtnSetting) || uuid.equals(QCYCmdManager.cBtnSettingV2)) {
            byte[] value = new byte[keys.size() * 2];
            int i = 0;
            for (Map.Entry<Integer, Integer> key : keys.entrySet()) {
                value[i++] = (byte) (int) key.getKey();
                value[i++] = (byte) (int) key.getValue();
            }
            return value;
        } else if (uuid.equals(QCYCmdManager.cSetting)) {
            return frame(settings.keySet().stream().mapToInt(Integer::intValue).toArray());
        }
        return null;
    }

    /**
     * A DataAnalyse frame (FF, length, then id|length|payload records) of these settings.
     */
    private byte[] frame(int... ids) {
        int length = 0;
        for (int id : ids) length += 2 + settings.get(id).length;
        byte[] frame = new byte[2 + length];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) length;
        int i = 2;
        for (int id : ids) {
            byte[] payload = settings.get(id);
            frame[i++] = (byte) id;
            frame[i++] = (byte) payload.length;
            System.arraycopy(payload, 0, frame, i, payload.length);
            i += payload.length;
        }
        return frame;
    }

    /**
     * Takes a write as the earphone's state; returns what the earphone does after answering it,
     * or null.
     */
    private Runnable write(UUID uuid, byte[] value) {
        written.put(uuid, value);
        if (uuid.equals(COMMAND) && value.length >= 1) {
            if (value[0] == 1) {
                resetState();
            } else if (value[0] == 2) {
                return () -> {
                    removeBond();
                    dropLinks();
                };
            }
        } else if (uuid.equals(QCYCmdManager.cTime)) {
            clock = value;
        } else if (uuid.equals(QCYCmdManager.cLanguage) && value.length >= 1) {
            language = value[0] & 0xFF;
        } else if (uuid.equals(QCYCmdManager.cEqualizer) && value.length >= 1) {
            eqIndex = value[0] & 0xFF;
            eqGains = Arrays.copyOfRange(value, 1, value.length);
        } else if (uuid.equals(QCYCmdManager.cBtnSetting) || uuid.equals(QCYCmdManager.cBtnSettingV2)) {
            for (int i = 0; i + 1 < value.length; i += 2) keys.put((int) value[i], value[i + 1] & 0xFF);
        } else if (uuid.equals(QCYCmdManager.cSetting)) {
            return writeSettings(value);
        }
        return null;
    }

    /**
     * A settings frame: each known record becomes the setting (a noise value of FF asks for the
     * noise state); the earphone then notifies the settings it has now.
     */
    private Runnable writeSettings(byte[] frame) {
        if (frame.length < 2 || frame[0] != (byte) 0xFF || (frame[1] & 0xFF) != frame.length - 2) return null;
        List<Integer> changed = new ArrayList<>();
        for (int i = 2; i + 1 < frame.length; ) {
            int id = frame[i] & 0xFF, length = frame[i + 1] & 0xFF;
            if (i + 2 + length > frame.length) break;
            byte[] payload = Arrays.copyOfRange(frame, i + 2, i + 2 + length);
            i += 2 + length;
            if (!settings.containsKey(id) || payload.length == 0) continue;
            if (id == NOISE && payload[0] == (byte) 0xFF) {
                changed.add(NOISE_MODE);
            } else if (id == VOLUME && payload.length >= 2) {
                byte[] volume = settings.get(VOLUME);
                volume[0] = payload[0];
                volume[1] = payload[1];
            } else {
                settings.put(id, payload);
            }
            if (!changed.contains(id)) changed.add(id);
        }
        if (changed.isEmpty()) return null;
        byte[] notification = frame(changed.stream().mapToInt(Integer::intValue).toArray());
        return () -> notifyClients(QCYCmdManager.cSetting, notification);
    }
}
