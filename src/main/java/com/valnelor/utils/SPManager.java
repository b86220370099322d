/*
 * Process-wide wrapper over one private SharedPreferences file named by SP_NAME. The lazily built
 * singleton must get a Context through initManager before use; until then every getter returns its
 * default and every setter drops the value. Each call opens the same file. Writes use apply, which
 * updates memory at once and saves to disk in the background, so a following get already sees the
 * new value.
 */
package com.valnelor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * SharedPreferences的封装(单例)
 */

public class SPManager {
    /**
     * volatile lets the double-checked getInstance hand other threads only a fully constructed
     * object.
     */
    private static volatile SPManager instance;

    private Context mContext;


    /**
     * File name and keys; changing any of them strands the values saved under the old name.
     */
    public final static String SP_NAME = "earphone_sp";
    public final static String SPKEY_MAP_TYPE = "mapType";
    public final static String SPKEY_FILENAME = "fileName";
    public final static String SPKEY_PERMISSION = "hasPermission";
    public final static String SPKEY_SAVE_PATH = "save_path";
    public final static String SPKEY_RUN = "run";
    public final static String SPKEY_SECONDRUN = "secondRun";
    public final static String SPKEY_SAVE_SHOW = "isShowWindow";
    public final static String SPKEY_HELPTOOLHIDE = "closeHelpTool";
    public final static String LANGUAGE = "UserSettingLanuage";
    public final static String SPKEY_INFO_SHOWINDEX = "info_showindex";
    public final static String SPKEY_SECOND_BGSETTING = "second_bgsetting";
    public final static String SPKEY_LAST_NEW = "lasNew";
    public final static String SPKEY_LASTTIME = "lastTime";
    public final static String SPKEY_HASNEW = "hasNew";
    public final static String SPKEY_TIPSHOW= "tipShow";
    public final static String SPKEY_LOGINTOKEN = "TOKEN";
    public final static String SPKEY_USERINFO = "UserInfo";
    public final static String SPKEY_LOGINT_PHONE = "loginPhone";
    public final static String SPKEY_LOGINT_EMAIL = "loginEmail";
    public final static String SPKEY_USERID = "userID";
    public final static String SPKEY_LASTUSEDEVICE = "lastUseDevice";
    public final static String SPKEY_SHOEWIND_TIME = "showWindowTime";
    public final static String SPKEY_FIRSTEQSETTING = "firstEQSetting";
    public final static String SPKEY_FLAGE = "flage";
    public static final String SPKEY_BUTTON = "buttonSetting";
    public static final String SPKEY_EQUALIZER = "equalizerSetting";


    /**
     * The outer check skips locking once the instance exists; the inner one stops two threads that
     * both saw null from each creating an instance.
     */
    public static SPManager getInstance() {
        if (instance == null) {
            synchronized (SPManager.class) {
                if (instance == null) {
                    instance = new SPManager();
                }
            }
        }
        return instance;
    }

    private SPManager() {

    }

    public static void initManager(Context context) {
        // Each call replaces the stored Context; whatever is passed here, an Activity too, stays
        // referenced for the life of the process.
        getInstance().mContext = context;
    }

    //获取布尔型数据
    public boolean getBooleanValueFromSP(String key, boolean defValue) {
        if (mContext == null) {
            return defValue;
        }
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // defValue comes back both when the key is missing and when no Context was set.
        return settings.getBoolean(key, defValue);
    }

    //保存布尔型数据(异步)
    public void setBooleanValueToSP(String key, boolean value) {
        if (mContext == null) {
            return;
        }
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply returns at once, so a crash before the background write can lose the value.
        settings.edit().putBoolean(key, value).apply();
    }

    //移除key
    public void removeKey(String key) {
        if (mContext == null) {
            return;
        }
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        settings.edit().remove(key).apply();
    }

    //读取int型数据
    public int getIntValueFromSP(String key) {
        if (mContext == null) {
            return 0;
        }
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // Missing keys read as 0, so a stored 0 cannot be told apart from no value.
        return settings.getInt(key, 0);
    }

    //保存int型数据(异步)
    public void setIntValueToSP(String key, int value) {
        if (mContext == null) {
            return;
        }
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        settings.edit().putInt(key, value).apply();
    }

    //读取long型数据
    public long getLongValueFromSP(String key) {
        if (mContext == null)
            return 0;
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // As with ints, 0 stands both for a missing key and for a stored 0.
        return settings.getLong(key, 0);
    }

    //保存long型数据
    public void setLongValueToSP(String key, long value) {
        if (mContext == null)
            return;
        // The key and value go to logcat at error level on every save.
        Log.e("SPManager","key="+key+"; value="+value);
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        settings.edit().putLong(key, value).apply();
    }

    //读取String型数据
    public String getStringValueFromSP(String key) {
        if (mContext == null) {
            return "";
        }
        Log.e("SPManager","key="+key);
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

        // A missing key reads as an empty string, the same as the result when no Context is set.
        String value = settings.getString(key, "");
        Log.e("SPManager","get key="+key);
        return value;
    }

    //保存String型数据(异步)
    public void setStringValueToSP(String key, String value) {
        if (mContext == null) {
            return;
        }
        // Only the key is logged here, not the value.
        Log.e("SPManager","key="+key);
        SharedPreferences settings = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        settings.edit().putString(key, value).apply();
    }


}
