package com.valnelor.qcylibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valnelor.qcylibrary.worker.BaseWorker;
import com.valnelor.qcylibrary.worker.IWorkerListener;
import com.valnelor.qcylibrary.worker.WorkerDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkerDispatcherTest {
    private final List<String> started = new ArrayList<>();

    private class Worker extends BaseWorker {
        final String name;

        Worker(String name) {
            this.name = name;
        }

        @Override
        public void process(IWorkerListener listener) {
            super.process(listener);
            started.add(name);
        }
    }

    @Test
    public void workersRunOneAtATimeInOrder() {
        WorkerDispatcher dispatcher = WorkerDispatcher.getInstance();
        Worker a = new Worker("a"), b = new Worker("b"), c = new Worker("c");
        dispatcher.addWorkerToLast(a);
        dispatcher.addWorkerToLast(b);
        dispatcher.addWorkerToLastCheck(b);
        dispatcher.addWorkerToNextCheck(c);
        assertEquals(List.of("a"), started);

        a.onComplete();
        assertEquals(List.of("a"), started);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("a", "c"), started);

        c.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("a", "c", "b"), started);
        assertTrue(dispatcher.isHasWorker(b));
        b.onComplete();
        assertFalse(dispatcher.isHasWorker(b));
    }
}
