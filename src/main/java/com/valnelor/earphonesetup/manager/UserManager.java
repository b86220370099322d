/*
 * Keeps one process-wide UserInfo that starts as a new empty UserInfo rather than null.
 * setUserInfo stores whatever it is given without a null check, and every later getUserInfo caller
 * sees that object.
 */
package com.valnelor.earphonesetup.manager;

import com.valnelor.earphonesetup.model.UserInfo;

/**
 * The signed-in user; an empty user until the app has one.
 */
public class UserManager {
    private static UserManager instance;

    private UserInfo userInfo = new UserInfo();

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
