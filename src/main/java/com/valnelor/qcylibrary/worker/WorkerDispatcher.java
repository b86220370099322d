/*
 * Runs queued workers one at a time. When nothing is running, scheduleNextRequest takes the list
 * head, keeps it in the list, and calls its process with this dispatcher as listener. The worker's
 * onComplete or onCancel removes it, clears the current slot and posts a message; handling that
 * message starts the next head.
 */
package com.valnelor.qcylibrary.worker;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

public class WorkerDispatcher implements IWorkerListener, Handler.Callback {
    private static final int MSG_SCHEDULE_NEXT = 0x12;

    private BaseWorker mCurrentWorkRequest;//当前正在处理的请求

    private final List<BaseWorker> mWorkRequestList = new LinkedList<>();//请求列表

    /**
     * Bound to the looper of the thread that creates the dispatcher, so every worker after the
     * first is started on that thread.
     */
    private final Handler mHandler = new Handler(Looper.myLooper(), this);

    /**
     * Each call builds a new dispatcher with its own queue, so callers must keep the returned
     * object to share one queue.
     */
    public static WorkerDispatcher getInstance() {
        return new WorkerDispatcher();
    }

    private WorkerDispatcher() {
    }

    /**
     * 判断是否存在
     *
     * @param baseWorker
     * @return
     */
    public synchronized boolean isHasWorker(BaseWorker baseWorker) {
        for (BaseWorker worker : mWorkRequestList) {
            if (baseWorker.equals(worker))
                return true;
        }
        return false;
    }

    /**
     * 添加到后边
     *
     * @param baseWorker
     */

    public synchronized void addWorkerToLast(BaseWorker baseWorker) {
        Log.e("synchroized", "addWorkerToLast");
        mWorkRequestList.add(baseWorker);
        scheduleNextRequest();
    }

    /**
     * 添加到后边(带检查)
     *
     * @param baseWorker
     */
    public synchronized void addWorkerToLastCheck(BaseWorker baseWorker) {
        if (!mWorkRequestList.contains(baseWorker)) {
            mWorkRequestList.add(baseWorker);
            scheduleNextRequest();
        }
    }

    /**
     * 添加到前边(带检查)
     *
     * @param baseWorker
     */
    public synchronized void addWorkerToNextCheck(BaseWorker baseWorker) {
        Log.e("synchroized", "addWorkerToNext");
        if (!mWorkRequestList.contains(baseWorker)) {
            mWorkRequestList.add(0, baseWorker);
            scheduleNextRequest();
        }
    }

    /**
     * 添加到前边
     *
     * @param baseWorker
     */
    public synchronized void addWorkerToNext(BaseWorker baseWorker) {
        Log.e("synchroized", "addWorkerToNext");
        // Index 0 goes ahead of the running worker, which also sits in the list; once that one
        // finishes and is removed, this one becomes the head.
        mWorkRequestList.add(0, baseWorker);
        scheduleNextRequest();
    }

    public synchronized void removeWorker(BaseWorker baseWorker) {
        // Removing the running worker does not clear the current slot, so the next worker starts
        // only after that one reports back.
        mWorkRequestList.remove(baseWorker);
    }

    @Override
    public synchronized void onCancel(BaseWorker worker) {
        mWorkRequestList.remove(worker);
        if (worker == mCurrentWorkRequest) {
            mCurrentWorkRequest = null;
            // Deferred through the handler rather than started inline, so the next process call
            // never runs nested inside the finishing worker's callback.
            scheduleNextRequest(0);
        }
    }

    @Override
    public synchronized void onComplete(BaseWorker worker) {
        mWorkRequestList.remove(worker);
        if (worker == mCurrentWorkRequest) {
            mCurrentWorkRequest = null;
            scheduleNextRequest(0);
        }
    }

    /**
     * 处理下一个请求
     */
    private synchronized void scheduleNextRequest() {
        if (mCurrentWorkRequest != null) return;

        if (mWorkRequestList != null && !mWorkRequestList.isEmpty()) {
            mCurrentWorkRequest = mWorkRequestList.get(0);
            mCurrentWorkRequest.process(this);
        }
    }

    /**
     * 处理下一个请求
     */
    private synchronized void scheduleNextRequest(int delay) {
        mHandler.sendEmptyMessageDelayed(MSG_SCHEDULE_NEXT, delay);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SCHEDULE_NEXT:
                scheduleNextRequest();
                break;
        }
        return false;
    }
}
