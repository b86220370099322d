// Stands in for the phone's Bluetooth service, where Robolectric's stock shadows do not let a
// device answer: the adapter hands out the headset and A2DP profiles, tells whether a device is
// connected, switches on and off and ends its discovery with broadcasts; bonding, RFCOMM, GATT and
// the hidden profile connect calls reach the Earphone stand-in that owns the address.
package com.valnelor.host.earphone;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothA2dp;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The shadows the earphone needs: a test lists all six nested classes in its
 * {@code @Config(shadows = ...)}, as PhoneSession does.
 */
public final class BluetoothShadows {
    private static final long SWITCH_TIME = 500, DISCOVERY_TIME = 12000;

    private BluetoothShadows() {
    }

    /**
     * The phone's adapter, on at first: its profile proxies come at once, enable() and disable()
     * go through the turning states with ACTION_STATE_CHANGED (off ends the BLE scans), and a
     * discovery ends after 12 s (or when canceled) with ACTION_DISCOVERY_FINISHED.
     */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private BluetoothA2dp a2dp;
        private BluetoothHeadset headset;
        private int discoveries;

        {
            // The phone has Bluetooth on when the app starts.
            setState(BluetoothAdapter.STATE_ON);
        }

        /**
         * The shadow of the phone's adapter; fails when the test did not register these shadows.
         */
        public static Adapter get() {
            Object shadow = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
            if (!(shadow instanceof Adapter)) {
                throw new IllegalStateException("register the shadows of BluetoothShadows in @Config(shadows = ...)");
            }
            return (Adapter) shadow;
        }

        /**
         * The proxy of the headset or A2DP profile, the same one the app gets.
         */
        public BluetoothProfile profile(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                if (a2dp == null) {
                    a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
                    setProfileProxy(profile, a2dp);
                }
                return a2dp;
            }
            if (headset == null) {
                headset = Shadow.newInstanceOf(BluetoothHeadset.class);
                setProfileProxy(profile, headset);
            }
            return headset;
        }

        @Implementation
        protected boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
            if (profile == BluetoothProfile.A2DP || profile == BluetoothProfile.HEADSET) profile(profile);
            return super.getProfileProxy(context, listener, profile);
        }

        /**
         * The hidden adapter-wide state: connected while a headset or A2DP device is.
         */
        @Implementation
        protected int getConnectionState() {
            boolean connected = getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                    || getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
            return connected ? BluetoothAdapter.STATE_CONNECTED : BluetoothAdapter.STATE_DISCONNECTED;
        }

        @Implementation
        protected boolean enable() {
            if (getState() == BluetoothAdapter.STATE_OFF) switchTo(true);
            return true;
        }

        @Implementation
        protected boolean disable() {
            if (getState() == BluetoothAdapter.STATE_ON) switchTo(false);
            return true;
        }

        private void switchTo(boolean on) {
            int turning = on ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF;
            int to = on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
            if (!on) {
                cancelDiscovery();
                stopLeScans();
            }
            setState(turning);
            broadcastState(turning, on ? BluetoothAdapter.STATE_OFF : BluetoothAdapter.STATE_ON);
            handler.postDelayed(() -> {
                setState(to);
                broadcastState(to, turning);
                for (Earphone earphone : Earphone.all()) earphone.bluetoothSwitched(on);
            }, SWITCH_TIME);
        }

        /**
         * Bluetooth going off ends every BLE scan; the app has to start its scan again.
         */
        private static void stopLeScans() {
            BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
            ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
            for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadow.getActiveScans())) {
                if (scan.scanCallback() != null) scanner.stopScan(scan.scanCallback());
            }
        }

        private static void broadcastState(int state, int previous) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
            intent.putExtra(BluetoothAdapter.EXTRA_STATE, state);
            intent.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous);
            Earphone.broadcast(intent);
        }

        @Implementation
        protected boolean startDiscovery() {
            if (!isEnabled()) return false;
            if (isDiscovering()) return true;
            super.startDiscovery();
            Earphone.broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            int discovery = ++discoveries;
            handler.postDelayed(() -> {
                if (discovery == discoveries) cancelDiscovery();
            }, DISCOVERY_TIME);
            for (Earphone earphone : Earphone.all()) earphone.discoveryStarted();
            return true;
        }

        @Implementation
        protected boolean cancelDiscovery() {
            if (isDiscovering()) {
                discoveries++;
                super.cancelDiscovery();
                Earphone.broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }
            return true;
        }
    }

    /**
     * An earbud: bonding, removing the bond and RFCOMM go to its earphone.
     */
    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice device;

        @Implementation
        protected boolean createBond() {
            Earphone earphone = Earphone.byAddress(device.getAddress());
            return earphone != null ? earphone.createBond(device) : super.createBond();
        }

        @Implementation
        protected boolean removeBond() {
            Earphone earphone = Earphone.byAddress(device.getAddress());
            return earphone != null ? earphone.removeBond() : super.removeBond();
        }

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            Earphone earphone = Earphone.byAddress(device.getAddress());
            return earphone != null ? earphone.rfcomm(device, uuid) : super.createRfcommSocketToServiceRecord(uuid);
        }
    }

    /**
     * A GATT client: for an earphone's BLE address the earphone answers, asynchronously.
     */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        @RealObject
        private BluetoothGatt gatt;

        private Earphone earphone() {
            return gatt.getDevice() == null ? null : Earphone.byAddress(gatt.getDevice().getAddress());
        }

        @Implementation
        protected boolean connect() {
            Earphone earphone = earphone();
            if (earphone == null) return super.connect();
            earphone.gattConnect(gatt);
            return true;
        }

        @Implementation
        protected void disconnect() {
            Earphone earphone = earphone();
            if (earphone == null) {
                super.disconnect();
            } else {
                earphone.gattDisconnect(gatt);
            }
        }

        @Implementation
        protected void close() {
            Earphone earphone = earphone();
            if (earphone != null) earphone.gattClose(gatt);
            super.close();
        }

        @Implementation
        protected boolean discoverServices() {
            Earphone earphone = earphone();
            return earphone != null ? earphone.gattDiscoverServices(gatt) : super.discoverServices();
        }

        @Implementation
        protected List<BluetoothGattService> getServices() {
            Earphone earphone = earphone();
            return earphone != null ? earphone.gattServices(gatt) : super.getServices();
        }

        @Implementation
        protected BluetoothGattService getService(UUID uuid) {
            for (BluetoothGattService service : getServices()) {
                if (service.getUuid().equals(uuid)) return service;
            }
            return null;
        }

        @Implementation
        protected boolean setCharacteristicNotification(BluetoothGattCharacteristic ch, boolean enable) {
            return earphone() != null || super.setCharacteristicNotification(ch, enable);
        }

        @Implementation
        protected boolean readCharacteristic(BluetoothGattCharacteristic ch) {
            Earphone earphone = earphone();
            return earphone != null ? earphone.gattRead(gatt, ch) : super.readCharacteristic(ch);
        }

        @Implementation
        @SuppressWarnings("deprecation")
        protected boolean writeCharacteristic(BluetoothGattCharacteristic ch) {
            Earphone earphone = earphone();
            if (earphone == null) return super.writeCharacteristic(ch);
            return earphone.gattWrite(gatt, ch, ch.getValue()) == BluetoothStatusCodes.SUCCESS;
        }

        @Implementation
        protected int writeCharacteristic(BluetoothGattCharacteristic ch, byte[] value, int writeType) {
            Earphone earphone = earphone();
            return earphone != null ? earphone.gattWrite(gatt, ch, value) : super.writeCharacteristic(ch, value, writeType);
        }

        @Implementation
        @SuppressWarnings("deprecation")
        protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
            Earphone earphone = earphone();
            if (earphone == null) return super.writeDescriptor(descriptor);
            return earphone.gattWriteDescriptor(gatt, descriptor, descriptor.getValue()) == BluetoothStatusCodes.SUCCESS;
        }

        @Implementation
        protected int writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {
            Earphone earphone = earphone();
            return earphone != null ? earphone.gattWriteDescriptor(gatt, descriptor, value) : super.writeDescriptor(descriptor, value);
        }
    }

    /**
     * The A2DP profile: the hidden connect and disconnect reach the earphone.
     */
    @Implements(BluetoothA2dp.class)
    public static class A2dp extends ShadowBluetoothA2dp {
        @Implementation
        protected boolean connect(BluetoothDevice device) {
            Earphone earphone = Earphone.byAddress(device.getAddress());
            return earphone != null && earphone.connectRequested(device);
        }

        @Implementation
        protected boolean disconnect(BluetoothDevice device) {
            Earphone earphone = Earphone.byAddress(device.getAddress());
            return earphone != null && earphone.disconnectRequested(device);
        }
    }

    /**
     * The headset profile: connect and disconnect reach the earphone.
     */
    @Implements(BluetoothHeadset.class)
    public static class Headset extends ShadowBluetoothHeadset {
        @Implementation
        protected boolean connect(BluetoothDevice device) {
            Earphone earphone = Earphone.byAddress(device.getAddress());
            return earphone != null ? earphone.connectRequested(device) : super.connect(device);
        }

        @Implementation
        protected boolean disconnect(BluetoothDevice device) {
            Earphone earphone = Earphone.byAddress(device.getAddress());
            return earphone != null ? earphone.disconnectRequested(device) : super.disconnect(device);
        }
    }

    /**
     * An RFCOMM socket. What the earphone sends reaches the app through a plain byte queue: the
     * stock pipe fails a write once a thread that read from it has ended (as the threads of an
     * update that was refused), where a socket does not care which thread reads it. Closing the
     * socket ends what the app reads, as on a phone.
     */
    @Implements(BluetoothSocket.class)
    public static class Socket extends ShadowBluetoothSocket {
        private final ArrayDeque<Byte> queue = new ArrayDeque<>();
        private boolean ended;

        private final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                synchronized (queue) {
                    while (queue.isEmpty() && !ended) {
                        try {
                            queue.wait();
                        } catch (InterruptedException e) {
                            throw new InterruptedIOException();
                        }
                    }
                    if (queue.isEmpty()) return -1;
                    int n = 0;
                    while (n < len && !queue.isEmpty()) b[off + n++] = queue.poll();
                    return n;
                }
            }

            @Override
            public int available() {
                synchronized (queue) {
                    return queue.size();
                }
            }
        };

        @Implementation
        protected InputStream getInputStream() {
            return in;
        }

        @Implementation
        protected void close() throws IOException {
            super.close();
            end();
        }

        /**
         * The earphone sends these bytes to the app.
         */
        public void send(byte[] data) {
            synchronized (queue) {
                if (ended) return;
                for (byte b : data) queue.add(b);
                queue.notifyAll();
            }
        }

        /**
         * The link ends: the app reads what was sent, then the end of the stream.
         */
        public void end() {
            synchronized (queue) {
                ended = true;
                queue.notifyAll();
            }
        }
    }
}
