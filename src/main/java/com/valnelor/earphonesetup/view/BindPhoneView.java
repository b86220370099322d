/*
 * Form for attaching a phone number to the current account, with phone and code fields, a
 * country-code label and a button that requests a verification code. Requesting a code validates
 * the number, starts a 60-second countdown on the button through the handler and calls the code
 * API. bindPhoneAction checks the entered code with the server; on success it writes the number
 * into the user info and uploads it, reporting through BindPhoneListener. Tapping the country
 * label opens a picker activity and listens for its "selectCountry" broadcast. The receiver is
 * unregistered when that broadcast arrives or when the view detaches.
 */
package com.valnelor.earphonesetup.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnelor.base.MyApplication;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.manager.UserManager;
import com.valnelor.earphonesetup.model.UserInfo;
import com.valnelor.earphonesetup.utils.DialogUtils;
import com.valnelor.earphonesetup.utils.HTTPApi;
import com.valnelor.manager.ToastManager;
import com.valnelor.utils.StringUtils;
import com.sahooz.library.Country;
import com.sahooz.library.ExceptionCallback;
import com.sahooz.library.PickActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneView extends LinearLayout {
    private EditText phoneEditText;
    private EditText checkCode;
    private TextView countryCode;
    /**
     * Set from the device region during inflation or from the picker. When neither applies it
     * stays null, and both actions fall back to code 86.
     */
    private Country curCountry;
    private TextView verifyText;
    private Context mContext;
    /**
     * Seconds left on the resend countdown; reset to 60 when it reaches zero.
     */
    private int verifyTime = 60;
    /**
     * Message codes: 1 ticks the countdown, and 8, 10 and 11 show toasts.
     */
    private final Handler mHandler = new MyHandler(this);
    private UserInfo userInfo;
    /**
     * True while countrySelectReceiver is registered, so onDetachedFromWindow unregisters it only
     * in that case.
     */
    private boolean countryPicking;

    /**
     * verifyCodeError is reported both for a failed code check and for a failed profile upload.
     */
    public interface BindPhoneListener {
        void bindSuccess();

        void verifyCodeError();
    }

    public BindPhoneView(Context context) {
        super(context);
        initView(context);
    }

    public BindPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BindPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BindPhoneView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
        userInfo = UserManager.getInstance().getUserInfo();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown so no tick runs after the view has gone.
        mHandler.removeMessages(1);
        // A picker left without a choice leaves the receiver registered until here.
        if (countryPicking)
            mContext.unregisterReceiver(countrySelectReceiver);
        countryPicking = false;
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_bindphone, this);
        phoneEditText = findViewById(R.id.phone_edit);
        countryCode = findViewById(R.id.country_infotext);
        countryCode.setOnClickListener(countryClick);
        verifyText = findViewById(R.id.getverify_text);
        verifyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getverifyAction();
            }
        });
        checkCode = findViewById(R.id.usercheck_edit);
        // Load errors are swallowed. A null or empty list leaves curCountry null and the label
        // unchanged.
        ArrayList<Country> countries = Country.getAll(context, new ExceptionCallback() {
            @Override
            public void onJSONException(JSONException e) {

            }

            @Override
            public void onIOException(IOException e) {

            }
        });
        if (countries != null && countries.size() > 0) {
            String country = Locale.getDefault().getCountry();
            // Compares the device region code with each country's locale; the first match wins.
            for (Country c : countries) {
                if (c.locale.equals(country)) {
                    curCountry = c;
                    countryCode.setText("+" + curCountry.code);
                    break;
                }
            }
            Log.e("RegisterActivity", "country = " + country);
        }
    }

    /**
     * Holds the view through a weak reference, so queued messages do not keep a detached view
     * alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<BindPhoneView> bindPhoneViewWeakReference;

        MyHandler(BindPhoneView bindPhoneView) {
            bindPhoneViewWeakReference = new WeakReference<>(bindPhoneView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BindPhoneView bindPhoneView = bindPhoneViewWeakReference.get();
            switch (msg.what) {
                case 1:
                    // Each tick decrements and reposts itself after one second. Starting from 60,
                    // the first tick shows "59s", and the button is re-enabled once the count
                    // reaches 0, about 60 seconds after the request.
                    bindPhoneView.verifyTime--;
                    if (bindPhoneView.verifyTime > 0) {
                        bindPhoneView.verifyText.setText(bindPhoneView.verifyTime + "s");
                        bindPhoneView.mHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        bindPhoneView.verifyTime = 60;
                        bindPhoneView.verifyText.setText(R.string.register_info3);
                        bindPhoneView.verifyText.setEnabled(true);
                    }
                    break;
                case 8:
                    //验证码发送成功
                    ToastManager.show(MyApplication.getContext(), R.string.register_code_success);
                    break;
                case 10:
                    //验证码错误
                    ToastManager.show(MyApplication.getContext(), R.string.toast_error_verify);
                    break;
                case 11:
                    //添加失败
                    ToastManager.show(MyApplication.getContext(), R.string.toast_error_add);
                    break;
            }
        }
    }

    public void getverifyAction() {
        String phone = phoneEditText.getText().toString();
        int countryCode = 86;
        if (curCountry != null) {
            countryCode = curCountry.code;
        }
        // The countdown starts before the request completes and keeps running if the request
        // fails.
        if (StringUtils.isPhoneNumberGlobal(countryCode, phone)) {
            verifyText.setText(verifyTime + "s");
            verifyText.setEnabled(false);
            mHandler.sendEmptyMessageDelayed(1, 1000);
            HTTPApi.getVerifyCode(countryCode, phone, new HTTPApi.JsonCallback() {
                @Override
                public void onFailure(Call call, int errorCode, String message) {
                    // Only a missing network gets its own message; every other failure is reported
                    // as an invalid phone.
                    ToastManager.show(mContext, errorCode == HTTPApi.NO_NETWORK ? R.string.dialog_nonetwork : R.string.toast_error_phone);
                }

                @Override
                public void onResponse(Call call, JSONObject response) {
                    // The success toast is routed through the handler, so it shows on the
                    // handler's looper.
                    mHandler.sendEmptyMessage(8);
                }
            });
        } else {
            ToastManager.show(mContext, R.string.toast_error_phone);
        }
    }

    public void bindPhoneAction(BindPhoneListener bindPhoneListener) {
        String phone = phoneEditText.getText().toString();
        String checkCodeText = checkCode.getText().toString();
        int countryId = 86;
        if (curCountry != null) {
            countryId = curCountry.code;
        }
        // Copied into a final local so the nested callbacks can read it.
        final int finalCountryId = countryId;
        HTTPApi.getPhoneCheck(countryId, phone, checkCodeText, new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, int errorCode, String message) {
                if (errorCode == HTTPApi.NO_NETWORK) {
                    try {
                        // Any exception from building or showing the dialog is ignored.
                        DialogUtils.createSimpleDialog(mContext, getResources().getString(R.string.common_tip), mContext.getResources().getString(R.string.dialog_nonetwork), null).show();
                    } catch (Exception e) {

                    }
                } else {
                    // Every non-network failure of the check is treated as a wrong code.
                    bindPhoneListener.verifyCodeError();
                    mHandler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onResponse(Call call, JSONObject response) throws IOException {
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                // Stored as the country code followed directly by the number with no separator;
                // e.g. 86 and 5551234 give "865551234".
                userInfo.setPhone(finalCountryId + phone);
                HTTPApi.changeUserInfo(userInfo, new HTTPApi.JsonCallback() {
                    @Override
                    public void onFailure(Call call, int errorCode, String message) {
                        if (errorCode == HTTPApi.NO_NETWORK) {
                            try {
                                DialogUtils.createSimpleDialog(mContext, getResources().getString(R.string.common_tip), mContext.getResources().getString(R.string.dialog_nonetwork), null).show();
                            } catch (Exception e) {
                            }
                        } else {
                            bindPhoneListener.verifyCodeError();
                            // Upload failures other than no network also go to verifyCodeError,
                            // but with a different toast than a failed code check.
                            mHandler.sendEmptyMessage(11);
                        }
                    }

                    @Override
                    public void onResponse(Call call, JSONObject response) throws IOException {
                        bindPhoneListener.bindSuccess();
                    }
                });

            }
        });
    }

    private final BroadcastReceiver countrySelectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters first, so each pick is handled by one broadcast only.
            mContext.unregisterReceiver(countrySelectReceiver);
            countryPicking = false;
            String action = intent.getAction();
            if (action.equals("selectCountry")) {
                String countryString = intent.getStringExtra("country");
                // Only a broadcast carrying a "country" extra changes the selection, and the label
                // then shows it as "+code".
                if (intent.hasExtra("country")) {
                    curCountry = Country.fromJson(countryString);
                    countryCode.setText("+" + curCountry.code);
                }
            }
        }
    };

    private final OnClickListener countryClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("selectCountry");
            // Registers on every tap; countryPicking records this for onDetachedFromWindow.
            mContext.registerReceiver(countrySelectReceiver, intentFilter);
            countryPicking = true;
            mContext.startActivity(new Intent(mContext, PickActivity.class));
        }
    };
}
