/*
 * Process-wide start-up that runs in each process of the app before any of its components: it
 * keeps the application context in a static field, gives WebView a separate data directory in
 * processes other than the main one, and sets up storage, logging, Bluetooth, music control and
 * the Realtek SDK. SPManager and JSONPathManager are initialized before anything reads them, since
 * the isShowWindow check and downLoadOfflineCache depend on them. Bundled JSON assets are copied
 * on a pool thread in every process, while the offline downloads run only in the main process,
 * which is recognised by its name matching the package name.
 */
package com.valnelor.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.valnelor.earphonesetup.ServiceLaunchActivity;
import com.valnelor.earphonesetup.manager.BleScanManager;
import com.valnelor.earphonesetup.manager.ClassisBluetoothManager;
import com.valnelor.earphonesetup.manager.JSONPathManager;
import com.valnelor.earphonesetup.utils.FileStorageHelper;
import com.valnelor.manager.ThreadPoolManager;
import com.valnelor.utils.DownLoadAndDecZip;
import com.valnelor.utils.LogToFile;
import com.valnelor.utils.MusicControlUtils;
import com.valnelor.utils.SPManager;
import com.realsil.sdk.core.RtkConfigure;
import com.realsil.sdk.core.RtkCore;

import java.io.File;
import java.util.Date;

import org.litepal.LitePal;

public class MyApplication extends Application {
    /**
     * Set in onCreate; getContext returns null before then.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    /**
     * Finds this process's entry by pid among the running processes; returns an empty string when
     * none matches or any exception is thrown, so isCurProcess treats failure as not being the
     * main process.
     */
    private static String getCurProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            Log.e("tag", "===进程id==：" + pid);
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                    .getRunningAppProcesses()) {

                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * 通过进程名判断是否为主进程
     */
    public static boolean isCurProcess(Context context) {
        // The main process carries the package name, so secondary processes named like
        // package:suffix return false.
        if (!TextUtils.isEmpty(getCurProcessName(context)) && getCurProcessName(context).equals(context.getPackageName())) {
            Log.e("tag", "===进程==：" + getCurProcessName(context));
            return true;
        }

        return false;
    }

    @Override
    public void onCreate() {
        Log.e("APPlication", "启动" + new Date().getTime());
        super.onCreate();
        // From Android P, WebView will not share a data directory between processes, so each
        // non-main process gets a suffix taken from its own process name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!isCurProcess(this)) {
                WebView.setDataDirectorySuffix(getProcessName(this));
            }
        }
        mContext = this;
        //初始化数据库
        LitePal.initialize(this);
        SPManager.initManager(this);
        JSONPathManager.initManager(this);
        Fresco.initialize(this);
        LogToFile.init(this);
        BleScanManager.getInstance(this);
        if (SPManager.getInstance().getBooleanValueFromSP("isShowWindow", true))
            startWindow();
        ClassisBluetoothManager.getInstance().initBluetoothAdapter(this);
        MusicControlUtils.initManager(this);

        /*复制离线配置文件*/
        ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                // Copies the bundled json/ assets into files/json/ without holding up the rest of
                // start-up.
                FileStorageHelper.copyFilesFromAssets(mContext, "json/", getFilesDir() + "/json/");
            }
        });
        /*下载离线数据*/
        if (isCurProcess(this)) {
            ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
                @Override
                public void run() {
                    // Each call checks one folder name and starts a download only when that folder
                    // is short of files; the URL passed is empty in all four calls.
                    downLoadOfflineCache("", "t4");
                    downLoadOfflineCache("", "t5");
                    downLoadOfflineCache("", "t6");
                    downLoadOfflineCache("", "t9");
                }
            });
            Log.e("Application", "start " + Thread.currentThread());
        }
        RtkCore.initialize(this, new RtkConfigure.Builder()
                .debugEnabled(false)
                .printLog(true)            // 是否打印debug消息，true表示打印，false表示不打印
                .logTag("RTKOTA")       // 打印tag，格式为"logTag"
                .build());
        Log.e("APPlication", "启动完成" + new Date().getTime());
    }


    /*下载离线压缩包*/
    public static void downLoadOfflineCache(String url, String extra) {
        // Holds the BaseActivity class lock across the check and the execute call, so callers in
        // this process take turns deciding whether to start a download.
        synchronized (BaseActivity.class) { //多进程
            String fileDir = JSONPathManager.getFilesDir();
            /*下载文件*/
            if (fileDir != null) {
                //检查目录是否存在
                if (new File(fileDir).exists()) {
                    // The lowercased name is appended straight to fileDir, e.g. "T4" gives fileDir
                    // + "t4"; a folder that is missing or holds fewer than 200 entries is fetched
                    // again.
                    File file = new File(fileDir + extra.toLowerCase());
                    //检查已存在文件数目
                    if (!file.exists() || file.listFiles().length < 200) {
                        new DownLoadAndDecZip(url, fileDir, extra.toLowerCase(), MyApplication.getContext()).execute();
                    }
                }
            }
        }
    }

    /**
     * Same lookup as getCurProcessName, but returns null for a null context or no match and lets
     * exceptions through.
     */
    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required; any failure to
     * start is ignored so start-up carries on.
     */
    private void startWindow() {
        try {
            Intent intent = new Intent(this, ServiceLaunchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        } catch (Exception e) {

        }

    }


}
