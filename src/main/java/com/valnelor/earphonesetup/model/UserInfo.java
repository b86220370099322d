package com.valnelor.earphonesetup.model;

/**
 * The signed-in user, as the server and the SharedPreferences copy give it (Gson); with no one
 * signed in, a user without a name.
 */
public class UserInfo {
    private String userId;
    private String account;
    private String userName = "";
    private String nickeName;
    private String phone;

    public String getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickeName() {
        return nickeName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
