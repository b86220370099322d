package com.valnelor.earphonesetup.newui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valnelor.earphonesetup.BuildConfig;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.activity.WebviewActivity;

/**
 * The "designed by" page of the device settings: the designers' page under the app's web root.
 */
public class WebActivity extends WebviewActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("Title", getString(R.string.designed_by));
        getIntent().putExtra("url", BuildConfig.ROOTURL + "designer.html");
        super.onCreate(savedInstanceState);
    }
}
