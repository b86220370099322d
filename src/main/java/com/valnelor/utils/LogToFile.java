/*
 * Logging helpers: init sets logPath to a Logs folder under the app's internal files directory,
 * log writes straight to logcat at error level, and v, d, i, w and e pass writeToFile their level
 * letter along with the tag and message.
 */
package com.valnelor.utils;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogToFile {

    private static final boolean isDebug = false;

    private static final char VERBOSE = 'v';
    private static final char DEBUG = 'd';
    private static final char INFO = 'i';
    private static final char WARN = 'w';
    private static final char ERROR = 'e';
    /**
     * Both formats are fixed to Locale.US, so the digits do not change with the device language;
     * the first gives a day, the second a timestamp to the second.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private static final SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final Date date = new Date();
    private static String logPath;


    private static final String TAG = "LogToFile";

    public static void init(Context context) {

        logPath = context.getFilesDir()+"/Logs";
    }

    public static void log(String tag, String msg) {
        Log.e(tag,msg);
    }

    public static void v(String tag, String msg) {
        writeToFile(VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        writeToFile(DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        writeToFile(INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        writeToFile(WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        writeToFile(ERROR, tag, msg);
    }

    private static String getFilePath(Context context) {
        // A fixed external path, independent of logPath and of the context passed in.
        return "/sdcard/qcyEarphone";
    }


    private static void writeToFile(char type, String tag, String msg) {
    }


}
