package com.valnelor.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared pool for background work.
 */
public class ThreadPoolManager {
    private static ExecutorService normalPool;

    public static synchronized ExecutorService getNormalThreadPoolProxy() {
        if (normalPool == null) {
            normalPool = Executors.newCachedThreadPool();
        }
        return normalPool;
    }
}
