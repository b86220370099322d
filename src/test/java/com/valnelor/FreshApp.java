/*
 * A JUnit rule whose after hook runs when each test ends and clears static state, partly by
 * reflection and partly by direct assignment, so the next test starts from the same empty state.
 */
package com.valnelor;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.activity.BluetoothDisplayService;
import com.valnelor.earphonesetup.manager.BleScanManager;
import com.valnelor.earphonesetup.manager.ClassisBluetoothManager;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.manager.RemoteViewManager;
import com.valnelor.earphonesetup.manager.UserManager;
import com.valnelor.earphonesetup.manager.airoha.AirohaPEQManager;
import com.valnelor.earphonesetup.manager.controlpan.ControlpanelManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;

/**
 * Robolectric gives every test a new application but keeps the classes loaded: after each test
 * this forgets the app's singletons, EventBus subscribers and static flags, as a new process
 * would.
 */
public class FreshApp extends ExternalResource {

    @Override
    protected void after() {
        // Each manager listed keeps its singleton in a static field named instance; nulling it
        // drops the object the finished test built.
        for (Class<?> type : new Class<?>[]{EarphoneListManager.class, QCYConnectManager.class, BleScanManager.class,
                ClassisBluetoothManager.class, RemoteViewManager.class, UserManager.class, AirohaPEQManager.class,
                ControlpanelManager.class}) {
            set(type, "instance", null);
        }
        set(EventBus.class, "defaultInstance", null);
        set(WorkManagerImpl.class, "sDelegatedInstance", null);
        set(WorkManagerImpl.class, "sDefaultInstance", null);
        set(AppInitializer.class, "sInstance", null);
        // These are public statics, so they are reset without reflection.
        BluetoothDisplayService.isStarted = false;
        BaseActivity.windowNoShow = false;
        BaseActivity.dialogShow = false;
    }

    /**
     * Writes a static field whatever its access, passing null as the receiver. A missing field
     * throws IllegalStateException, so a renamed field fails the run instead of leaving state
     * behind.
     */
    private static void set(Class<?> type, String field, Object value) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
