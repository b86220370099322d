/*
 * Holds two fixed int codes, 111 and 1001, as shared constants.
 */
package com.valnelor.earphonesetup.constant;

public class RequestCode {
    public static final int REQUEST_LOGIN_COUNTRY = 111;
    public static final int ACTION_REQUEST_PERMISSIONS = 1001;
}
