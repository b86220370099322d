/*
 * Callbacks through which a worker reports being cancelled or finishing.
 */
package com.valnelor.qcylibrary.worker;

public interface IWorkerListener {
    void onCancel(BaseWorker worker);

    void onComplete(BaseWorker worker);
}
