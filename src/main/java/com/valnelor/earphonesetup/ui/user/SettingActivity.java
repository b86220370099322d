/*
 * Settings screen of the user tab. onCreate shows the stored language's name and the popup switch,
 * whose change is saved at once. Turning the switch on starts ServiceLaunchActivity in a new task
 * kept out of recents; turning it off cancels all WorkManager work and stops
 * BluetoothDisplayService. The language dialog stores the chosen tag and recreates the activity so
 * BaseActivity applies it. Phone binding, the about page and the policy pages are passed to
 * BindPhoneView, AboutActivity and SettingUtils.
 */
package com.valnelor.earphonesetup.ui.user;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.BuildConfig;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.ServiceLaunchActivity;
import com.valnelor.earphonesetup.activity.AboutActivity;
import com.valnelor.earphonesetup.activity.BluetoothDisplayService;
import com.valnelor.earphonesetup.utils.SettingUtils;
import com.valnelor.earphonesetup.view.BindPhoneView;
import com.valnelor.manager.ToastManager;
import com.valnelor.utils.SPManager;

import java.util.Locale;

/**
 * The app's own settings, opened from the user tab: the language (SP "UserSettingLanuage", empty
 * for the system's; BaseActivity applies it), the popup when the case opens, binding a phone
 * number, and the about page, privacy policy and user agreement.
 */
public class SettingActivity extends BaseActivity {

    private BindPhoneView bindPhoneView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up once so that onBindPhoneAction can reuse it.
        bindPhoneView = findViewById(R.id.bind_phone_view);
        ((TextView) findViewById(R.id.language_text)).setText(languageName(SPManager.getInstance().getStringValueFromSP(SPManager.LANGUAGE)));
        Switch popupSwitch = findViewById(R.id.popup_switch);
        // The popup is on unless the user turned it off; an unset key counts as true.
        popupSwitch.setChecked(SPManager.getInstance().getBooleanValueFromSP(SPManager.SPKEY_SAVE_SHOW, true));
        popupSwitch.setOnCheckedChangeListener((switchView, isChecked) -> {
            SPManager.getInstance().setBooleanValueToSP(SPManager.SPKEY_SAVE_SHOW, isChecked);
            SPManager.getInstance().setLongValueToSP(SPManager.SPKEY_SHOEWIND_TIME, 0L);
            if (isChecked) {
                Intent intent = new Intent(this, ServiceLaunchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            } else {
                // cancelAllWork cancels every job the app has queued with WorkManager, not only
                // the popup's.
                WorkManager.getInstance().cancelAllWork();
                stopService(new Intent(this, BluetoothDisplayService.class));
            }
        });
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_user_setting;
    }

    /**
     * A null or empty tag is the system entry; any other is named in its own language, e.g. "de"
     * shows as "Deutsch" whatever language the app is in.
     */
    private String languageName(String language) {
        if (language == null || language.isEmpty())
            return getString(R.string.setting_language_system);
        Locale locale = Locale.forLanguageTag(language);
        return locale.getDisplayLanguage(locale);
    }

    /**
     * Offers the system's language and BuildConfig.SUPPORT_LANGUAGE; a choice is stored and this
     * screen opens again in it (the others follow as they are created).
     */
    public void onLanguageAction(View view) {
        // Row 0 is the system entry (""), followed by the supported tags in their order, so two
        // supported tags give three rows.
        final String[] languages = new String[BuildConfig.SUPPORT_LANGUAGE.length + 1];
        languages[0] = "";
        System.arraycopy(BuildConfig.SUPPORT_LANGUAGE, 0, languages, 1, BuildConfig.SUPPORT_LANGUAGE.length);
        String current = SPManager.getInstance().getStringValueFromSP(SPManager.LANGUAGE);
        String[] names = new String[languages.length];
        // Stays 0, the system row, when nothing is stored or the stored tag is no longer in the
        // list.
        int checked = 0;
        for (int i = 0; i < languages.length; i++) {
            names[i] = languageName(languages[i]);
            if (languages[i].equals(current))
                checked = i;
        }
        new AlertDialog.Builder(this).setTitle(R.string.setting_language)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    // Stored before recreate so that the recreated screen, through BaseActivity,
                    // already reads the new language.
                    SPManager.getInstance().setStringValueToSP(SPManager.LANGUAGE, languages[which]);
                    // An earlier choice set the process's default locale; the system's comes back.
                    if (languages[which].isEmpty())
                        Locale.setDefault(Resources.getSystem().getConfiguration().getLocales().get(0));
                    recreate();
                }).show();
    }

    public void onBindPhoneAction(View view) {
        // Only a successful binding is acknowledged here, with a toast.
        bindPhoneView.bindPhoneAction(new BindPhoneView.BindPhoneListener() {
            @Override
            public void bindSuccess() {
                ToastManager.show(SettingActivity.this, R.string.bind_phone_success);
            }

            @Override
            public void verifyCodeError() {
                // BindPhoneView shows the error itself.
            }
        });
    }

    public void onAboutAction(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void onPrivacyAction(View view) {
        SettingUtils.openUserPrivacy(this);
    }

    public void onAgreementAction(View view) {
        SettingUtils.openUserAgreement(this);
    }

    public void backClick(View view) {
        onBackPressed();
    }
}
