package com.valnelor.earphonesetup.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.valnelor.earphonesetup.BuildConfig;
import com.valnelor.earphonesetup.model.UserInfo;
import com.valnelor.utils.SPManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's server calls. Every reply is a JSON object {"code", "msg", "data"}; code 0 is success.
 * The server's root is a setting: the system property {@link #API_ROOT_PROPERTY}, else the
 * SharedPreferences key {@link #API_ROOT_KEY}, else the app's web root + "api/". Callbacks run on
 * the main thread.
 */
public class HTTPApi {
    public static final String API_ROOT_PROPERTY = "mixpods.api_root";
    public static final String API_ROOT_KEY = "api_root";
    /** errorCode of a call that reached no server. */
    public static final int NO_NETWORK = -1;
    /** errorCode of a reply that is not the JSON object described above. */
    public static final int BAD_REPLY = -2;

    private static final String TAG = "HTTPApi";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    public interface JsonCallback {
        /**
         * errorCode: {@link #NO_NETWORK}, {@link #BAD_REPLY}, an HTTP status, or the reply's code.
         */
        void onFailure(Call call, int errorCode, String msg);

        /** The whole reply of a call whose code is 0. */
        void onResponse(Call call, JSONObject response) throws IOException;
    }

    public static String getApiRoot() {
        String root = System.getProperty(API_ROOT_PROPERTY);
        if (root == null || root.isEmpty())
            root = SPManager.getInstance().getStringValueFromSP(API_ROOT_KEY);
        if (root == null || root.isEmpty())
            root = BuildConfig.ROOTURL + "api/";
        return root.endsWith("/") ? root : root + "/";
    }

    /** The content list: "data" is an array of video and guide entries. */
    public static void getVideo(JsonCallback callback) {
        send(new Request.Builder().url(url("video").build()).build(), callback);
    }

    /** "data" is the user (the fields of UserInfo). */
    public static void getUserInfo(String userId, JsonCallback callback) {
        HttpUrl url = url("user").addQueryParameter("userId", userId).build();
        send(new Request.Builder().url(url).build(), callback);
    }

    /** Has the server send a verification code to the phone number. */
    public static void getVerifyCode(int countryId, String phone, JsonCallback callback) {
        post("phone/code", phone(countryId, phone, null), callback);
    }

    /** Checks the verification code the server sent to the phone number. */
    public static void getPhoneCheck(int countryId, String phone, String code, JsonCallback callback) {
        post("phone/check", phone(countryId, phone, code), callback);
    }

    /** Saves the user; "data" is the saved user. */
    public static void changeUserInfo(UserInfo userInfo, JsonCallback callback) {
        post("user", new Gson().toJson(userInfo), callback);
    }

    private static HttpUrl.Builder url(String path) {
        return HttpUrl.get(getApiRoot()).newBuilder().addPathSegments(path);
    }

    private static String phone(int countryId, String phone, String code) {
        try {
            return new JSONObject().put("countryId", countryId).put("phone", phone).put("code", code).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void post(String path, String json, JsonCallback callback) {
        send(new Request.Builder().url(url(path).build()).post(RequestBody.create(JSON, json)).build(), callback);
    }

    private static void send(Request request, final JsonCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, request.url() + ": " + e);
                main.post(() -> callback.onFailure(call, NO_NETWORK, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code;
                String msg;
                JSONObject json = null;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        code = response.code();
                        msg = response.message();
                    } else {
                        json = new JSONObject(body.string());
                        code = json.optInt("code", BAD_REPLY);
                        msg = json.optString("msg");
                    }
                } catch (IOException e) {
                    code = NO_NETWORK;
                    msg = String.valueOf(e.getMessage());
                } catch (JSONException e) {
                    code = BAD_REPLY;
                    msg = e.getMessage();
                }
                final int finalCode = code;
                final String finalMsg = msg;
                final JSONObject reply = json;
                main.post(() -> {
                    if (finalCode != 0) {
                        callback.onFailure(call, finalCode, finalMsg);
                        return;
                    }
                    try {
                        callback.onResponse(call, reply);
                    } catch (IOException e) {
                        Log.e(TAG, request.url() + ": " + e);
                    }
                });
            }
        });
    }
}
