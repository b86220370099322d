package com.valnelor.earphonesetup;

public final class BuildConfig {
    public static final int CompanyID = 21036;
    public static final String[] SUPPORT_LANGUAGE = {"zh", "de", "it", "es", "ar", "pt", "ru", "ko", "ja", "in", "fr"};
    public static final String APPLICATION_ID = "com.valnelor.mixpods";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "";

    public static final int VERSION_CODE = 244;

    public static final String VERSION_NAME = "2.0.6";

    public static final boolean DEBUG = false;

    public static final String ROOTURL = "https://app.vendor.example/earphones/zh/";

    public static final String LASTVERSION = "0.2.0.2";

}
