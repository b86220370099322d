/*
 * Holds a tag and a logging flag fixed at construction; e takes a message, with or without a tag.
 */
package com.valnelor.utils;

public class QCYLog {

    private final String TAG;
    private final boolean isLog;

    public QCYLog(String TAG, boolean isLog) {
        this.isLog = isLog;
        this.TAG = TAG;
    }

    public void e(String msg) {
    }

    public void e(String tag, String msg) {
    }

}
