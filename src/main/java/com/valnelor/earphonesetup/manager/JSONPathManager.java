package com.valnelor.earphonesetup.manager;

import android.content.Context;

/**
 * Where the app keeps its downloaded and copied data: the files folder, with a trailing "/".
 */
public class JSONPathManager {
    private static String filesDir;

    public static void initManager(Context context) {
        filesDir = context.getFilesDir().getAbsolutePath() + "/";
    }

    public static String getFilesDir() {
        return filesDir;
    }

    /**
     * The copied control file of a model: files/json/&lt;name&gt;.
     */
    public static String getFunJsonPath(String earphoneName) {
        return filesDir + "json/" + earphoneName;
    }
}
