/*
 * Shows the about screen. onCreate fills a version label through a format-string resource, a fixed
 * build label and a website label. Click handlers bound from the layout open the website in
 * WebviewActivity, or pass to SettingUtils for the help, privacy and agreement pages. Both the
 * shown website and the opened URL depend on the device language.
 */
package com.valnelor.earphonesetup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.utils.SettingUtils;

import java.util.Locale;

public class AboutActivity extends BaseActivity {

    private ImageView newFlage;
    private TextView webstiteView;
    private TextView curVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        newFlage = (ImageView) findViewById(R.id.new_flag);
        curVersion = (TextView) findViewById(R.id.varsion_text);
        webstiteView = (TextView) findViewById(R.id.webstite_text);
        // The version is the argument of the about_curversion format string, so the wording around
        // it comes from resources.
        curVersion.setText(getResources().getString(R.string.about_curversion, "2.0.6"));
        ((TextView)findViewById(R.id.build_text)).setText("_244");
        String website = "brand.example/";
        // Locale language codes are lowercase, and contains is used rather than equals, so any
        // language code holding "tr" selects the alternate site.
        String language = Locale.getDefault().getLanguage();
        if (language.contains("tr")) {
            website = "brand-tr.example/";
        }
        this.webstiteView.setText(website);
    }

    public void backClick(View view) {
        onBackPressed();
    }

    public void updateCheckAction(View view) {

    }

    public void onWebStiteAction(View view) {
        // The URL choice repeats the language test in onCreate, so a change to one must be
        // mirrored in the other. The title extra is sent empty.
        Intent intent = new Intent(this.mContext, WebviewActivity.class);
        intent.putExtra("Title", "");
        String url = "https://brand.example/";
        String language = Locale.getDefault().getLanguage();
        if (language.contains("tr")) {
            url = "https://brand-tr.example/";
        }
        intent.putExtra("url", url);
        startActivity(intent);
    }

    public void onHelpAction(View view) {
        SettingUtils.openAPPHelpSetting(this);
    }

    public void onYinsitiaokuanAction(View view) {
        SettingUtils.openUserPrivacy(this);
    }

    public void onShiyongxieyiAction(View view) {
        SettingUtils.openUserAgreement(this);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_about;
    }
}
