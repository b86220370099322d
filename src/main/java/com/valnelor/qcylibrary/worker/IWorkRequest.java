/*
 * Contract for a queued job: start it with a listener, or cancel it.
 */
package com.valnelor.qcylibrary.worker;

public interface IWorkRequest {
    void cancel();

    void process(IWorkerListener listener);


}
