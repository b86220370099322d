/*
 * Base for queued jobs: process records the listener, and cancel or onComplete report this worker
 * to it; before process is called they do nothing.
 */
package com.valnelor.qcylibrary.worker;

import android.util.Log;

public abstract class BaseWorker implements IWorkRequest {
    private IWorkerListener listener;


    @Override
    public void cancel() {
        if (listener != null) listener.onCancel(this);
    }

    @Override
    public void process(IWorkerListener listener) {
        this.listener = listener;
        android.util.Log.e("synchroized","process");
    }

    public void onComplete(){
        if (listener != null) listener.onComplete(this);
    }
}
