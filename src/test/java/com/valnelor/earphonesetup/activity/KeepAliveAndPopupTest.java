/*
 * Drives the status service and the pairing popup through the Phone host and a simulated earphone.
 * The tests cover the battery notification icon and its return after the service stops or the
 * device boots, the popup shown and removed by earphone commands and by raw BLE adverts, media
 * keys, and the snooze choices. Adverts are posted on EventBus from a separate thread, and this
 * class subscribes to collect the popup's close and update codes.
 */
package com.valnelor.earphonesetup.activity;

import static org.junit.Assert.*;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnelor.FreshApp;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.newui.HomePageActivity;
import com.valnelor.earphonesetup.ui.device.DeviceListActivity;
import com.valnelor.host.Phone;
import com.valnelor.utils.SPManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeepAliveAndPopupTest {
    /**
     * Two earbud addresses that differ only in their last byte. Swapping them in advert gives the
     * other earbud's advertisement.
     */
    private static final String LEFT = "11:22:33:44:55:66", RIGHT = "11:22:33:44:55:67";

    @Rule
    public FreshApp fresh = new FreshApp();

    private final Phone phone = new Phone(new PrintStream(OutputStream.nullOutputStream()));
    /** The codes of the service's popup events: 1 close, 2 update. */
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(EventBusMessage message) {
        // Only the popup codes are kept, so other messages on the bus do not disturb the lists
        // being checked.
        if (message.getCode() == 1 || message.getCode() == 2) events.add(message.getCode());
    }

    @Test
    public void theServiceShowsTheBatteriesAndComesBackAfterItStoppedAndAfterBoot() {
        phone.command("start ServiceLaunchActivity");
        // The launch activity leaves nothing in the foreground, but the notification is already up
        // with a00, the icon that both batteries at 0 give in the table below.
        assertNull(phone.foreground());
        assertTrue(phone.notifications().contains("icon a00"));

        phone.command("grant all");
        phone.command("earphone add 19906");
        phone.command("earphone open");
        phone.waitFor(1000);
        phone.command("tap Connect");
        phone.waitFor(4000);
        phone.command("tap More");
        // Left 45 falls in the 30 to 50 bucket and right 72 in 70 to 90, which gives a3050_7090;
        // the third value, 100, has no part in the icon.
        phone.command("earphone battery 45 72 100");
        phone.waitFor(1000);
        assertTrue(phone.notifications().contains("icon a3050_7090"));

        phone.command("earphone off");
        phone.command("service stop BluetoothDisplayService");
        assertEquals("(no notifications)\n", phone.notifications());
        // After the stop there is still no notification 14 minutes on, but one more minute, 15 in
        // all, brings it back.
        phone.waitFor(14 * 60 * 1000);
        assertEquals("(no notifications)\n", phone.notifications());
        phone.waitFor(60 * 1000);
        assertTrue(phone.notifications().contains("icon a00"));

        phone.command("service stop BluetoothDisplayService");
        // A boot broadcast brings the stopped service's notification back at once.
        phone.command("broadcast boot");
        assertTrue(phone.notifications().contains("icon a00"));
    }

    @Test
    public void anOpenedEarphonePopsUpPairsConnectsShowsItsBatteriesAndOpensItsHomePage() throws IOException {
        ((ShadowAudioManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)))
                .setIsMusicActive(true);
        // The audio shadow set above reports music as playing, so the play button later sends a
        // pause key.
        phone.command("earphone add 19906");
        phone.command("earphone open");
        phone.waitFor(1000);
        assertTrue(phone.foreground() instanceof BluetoothWindowActivity);
        assertEquals("MixPods T5 is ready to pair", text("title"));

        phone.command("tap Connect");
        phone.waitFor(4000);
        assertTrue(phone.earphone().isBonded() && phone.earphone().isClassicConnected());
        phone.command("earphone battery 45 72 5 c");
        phone.waitFor(1000);
        // The left, right and box texts follow the first three numbers of the battery command.
        assertEquals("45% 72% 5%", text("left_battery") + " " + text("right_battery") + " " + text("box_battery"));
        for (String side : new String[]{"left", "right", "box"}) {
            ImageView image = (ImageView) phone.findView(side + "_img");
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("image/t5_" + side + ".png")) {
                assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(in)));
            }
        }

        phone.command("earphone close");
        phone.waitFor(4000);
        assertFalse(phone.foreground() instanceof BluetoothWindowActivity);

        phone.command("earphone open");
        phone.waitFor(3000);
        phone.command("tap Previous");
        phone.command("tap play_img");
        phone.command("tap Next");
        List<Integer> keys = new ArrayList<>();
        for (KeyEvent key : ((ShadowAudioManager) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(AudioManager.class))).getDispatchedMediaKeyEvents()) {
            // Only key-down events are kept, so each tap is counted once.
            if (key.getAction() == KeyEvent.ACTION_DOWN) keys.add(key.getKeyCode());
        }
        // The middle key is pause because music is reported as playing.
        assertEquals(List.of(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT), keys);
        phone.command("tap More");
        assertTrue(phone.foreground() instanceof HomePageActivity);
    }

    @Test
    public void theAdvertsOfANearbyCatalogueEarphoneOpenAndCloseThePopup() {
        // Settling first lets pending work finish before this class subscribes.
        phone.settle();
        EventBus.getDefault().register(this);
        // filtered out: too weak, a model the catalogue does not know, closed and unpaired
        advert(-71, 19906, LEFT, RIGHT, true, false, 1);
        // -71 was dropped above while -70 passes below, so the signal cut-off lies between them;
        // 4660 is a model outside the catalogue.
        advert(-50, 4660, LEFT, RIGHT, true, false, 1);
        advert(-50, 19906, LEFT, RIGHT, false, false, 1);
        assertTrue(events.isEmpty());
        assertNull(phone.foreground());

        // At -70, open and unpaired, the advert opens the popup.
        advert(-70, 19906, LEFT, RIGHT, true, false, 1);
        assertTrue(phone.foreground() instanceof BluetoothWindowActivity);
        dismiss();
        // still open with the same counter: only an update; a new counter shows it again
        advert(-50, 19906, LEFT, RIGHT, true, false, 1);
        assertNull(phone.foreground());
        // A raised counter from an earphone that is still open shows the dismissed popup again.
        advert(-50, 19906, LEFT, RIGHT, true, false, 2);
        assertTrue(phone.foreground() instanceof BluetoothWindowActivity);
        events.clear();
        advert(-50, 19906, LEFT, RIGHT, false, false, 2);
        phone.waitFor(1000);
        // Closing while the popup is up gives a close event and then an update, and the popup
        // leaves.
        assertEquals(List.of(1, 2), events);
        assertNull(phone.foreground());
        // closed but paired: an update
        events.clear();
        advert(-50, 19906, LEFT, RIGHT, false, true, 2);
        assertEquals(List.of(2), events);

        // paired: the earbud that closes first closes the popup for both
        advert(-50, 19906, LEFT, RIGHT, true, true, 3);
        // The same pair seen from the other earbud, with the addresses swapped.
        advert(-50, 19906, RIGHT, LEFT, true, true, 3);
        assertTrue(phone.foreground() instanceof BluetoothWindowActivity);
        events.clear();
        advert(-50, 19906, LEFT, RIGHT, false, true, 3);
        advert(-50, 19906, RIGHT, LEFT, false, true, 3);
        // The first earbud to close gives close and update; the second, with the popup already
        // gone, gives only an update.
        assertEquals(List.of(1, 2, 2), events);
    }

    @Test
    public void aPopupLaunchWithoutAnimationFramesShowsTheDefaultsAndOneWithoutItsInfoOpensTheDeviceList() {
        Bundle info = new Bundle();
        info.putLong("startTime", System.currentTimeMillis());
        info.putString("name", "MixPods T5");
        info.putString("animationName", "t5");
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(),
                BluetoothWindowActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("MixInfo", info));
        phone.settle();
        assertTrue(phone.foreground() instanceof BluetoothWindowActivity);
        assertEquals("MixPods T5", text("title"));

        // Built without intent extras, the popup finishes during create and starts the device list
        // instead.
        assertTrue(Robolectric.buildActivity(BluetoothWindowActivity.class).create().get().isFinishing());
        assertEquals(DeviceListActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNotificationIconShowsTheBucketsOfBothBatteries() {
        phone.command("start ServiceLaunchActivity");
        // Each row pairs with the icon at its index. Here 0 gives 0, 5 to 29 give 1030, 30 and 49
        // give 3050, 50 and 69 give 5070, 70 and 89 give 7090, 90 to 100 give 90100, and both at 0
        // give a00.
        int[][] batteries = {{5, 0}, {0, 9}, {29, 30}, {49, 50}, {69, 70}, {89, 90}, {100, 100}, {95, 5}, {0, 0}};
        String[] icons = {"a1030_0", "a0_1030", "a1030_3050", "a3050_5070", "a5070_7090", "a7090_90100",
                "a90100_90100", "a90100_1030", "a00"};
        for (int i = 0; i < icons.length; i++) {
            Devicebind earphone = new Devicebind();
            earphone.setLeftBattery(batteries[i][0]);
            earphone.setRightBattery(batteries[i][1]);
            EventBus.getDefault().post(new EventBusMessage(45, earphone));
            phone.settle();
            // The trailing space makes the check match the whole icon name, not only a prefix of
            // it.
            assertTrue(icons[i], phone.notifications().contains("icon " + icons[i] + " "));
        }
    }

    @Test
    public void theSnoozesKeepThePopupAwayForAnHourADayOrForGood() {
        phone.command("earphone add 19906");
        for (String[] snooze : new String[][]{{"1 hour", "3600000"}, {"24 hours", "86400000"}}) {
            phone.command("earphone open");
            assertTrue(phone.foreground() instanceof BluetoothWindowActivity);
            phone.command("tap Options");
            phone.command("tap " + snooze[0]);
            // The stored time must be now plus one hour or one day, with a tolerance of 2000 ms.
            assertEquals(System.currentTimeMillis() + Long.parseLong(snooze[1]),
                    SPManager.getInstance().getLongValueFromSP("showWindowTime"), 2000);
            // A fresh open during the snooze shows no popup.
            reopen();
            assertNull(phone.foreground());
            // the time has passed
            SPManager.getInstance().setLongValueToSP("showWindowTime", 0);
            phone.command("earphone close");
            phone.waitFor(4000);
        }
        phone.command("earphone open");
        phone.command("tap Options");
        phone.command("tap Never");
        // Never turns the popup off for good: the flag is stored as false, the notification goes
        // away and no job stays scheduled.
        assertFalse(SPManager.getInstance().getBooleanValueFromSP("isShowWindow", true));
        assertEquals("(no notifications)\n", phone.notifications());
        assertTrue(RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
        reopen();
        assertNull(phone.foreground());
        phone.command("broadcast boot");
        assertEquals("(no notifications)\n", phone.notifications());
    }

    private String text(String id) {
        return ((TextView) phone.findView(id)).getText().toString();
    }

    /**
     * The BLE scan's event of one advertisement; the service handles it.
     */
    private void advert(int rssi, int vendor, String mac, String otherMac, boolean open, boolean paired, int counter) {
        // Payload layout: bytes 0 and 1 hold the model number, high byte first, so 19906 gives
        // 0x4D and 0xC2. Byte 3 is the open flag, bit 0x40 of byte 4 means paired, bytes 5 to 10
        // hold this earbud's address, 11 to 16 the other one's, and 17 the counter. Every other
        // byte stays 0.
        byte[] data = new byte[21];
        data[0] = (byte) (vendor >> 8);
        data[1] = (byte) vendor;
        data[3] = (byte) (open ? 1 : 0);
        data[4] = (byte) (paired ? 0x40 : 0);
        for (int i = 0; i < 6; i++) {
            data[5 + i] = (byte) Integer.parseInt(mac.substring(3 * i, 3 * i + 2), 16);
            data[11 + i] = (byte) Integer.parseInt(otherMac.substring(3 * i, 3 * i + 2), 16);
        }
        data[17] = (byte) counter;
        // posted off the main thread, EventBus hands it to the service on the poster's thread:
        // the service has taken it when the poster ends
        Thread poster = new Thread(() -> EventBus.getDefault().post(new EventBusMessage(24, "C0:11:22:33:44:55", rssi, data)));
        poster.start();
        try {
            poster.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Settling runs the work the service queued on the main thread, such as starting the
        // popup.
        phone.settle();
    }

    private void dismiss() {
        // the popup offers its buttons once its show animation has ended
        for (int i = 0; i < 50 && phone.findView("Cancel") == null; i++) phone.waitFor(100);
        phone.command("tap Cancel");
        phone.waitFor(1000);
    }

    private void reopen() {
        // Closes, waits the same four seconds other tests give the popup to leave, then opens
        // again, which gives a fresh open event.
        phone.command("earphone close");
        phone.waitFor(4000);
        phone.command("earphone open");
        phone.waitFor(1000);
    }
}
