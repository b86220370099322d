package com.valnelor.earphonesetup.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.manager.QCYCmdManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.manager.controlpan.VoiceTypeManager;
import com.valnelor.utils.SPManager;

/**
 * Picks the language of the earphone's voice prompts (extra deviceMac: its BLE MAC). The choice's
 * position in R.array.voice_type_names is written as one byte to the earphone's language
 * characteristic and remembered under "&lt;mac&gt;_voice" to be shown checked next time.
 */
public class VoiceTypeActivity extends BaseActivity {
    private String deviceMac;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceMac = getIntent().getStringExtra("deviceMac");
        TextView titleText = findViewById(R.id.voice_title);
        // The voice card of the control file names the screen when there is one.
        titleText.setText(VoiceTypeManager.hasVoiceFunc() ? VoiceTypeManager.getName() : getString(R.string.voice_type_title));
        ((TextView) findViewById(R.id.voice_info)).setText(VoiceTypeManager.getInfoText());

        ListView listView = findViewById(R.id.voice_listview);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.voice_type_names)));
        String saved = SPManager.getInstance().getStringValueFromSP(deviceMac + "_voice");
        if (saved != null && !saved.isEmpty()) {
            listView.setItemChecked(Integer.parseInt(saved), true);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            QCYConnectManager.getInstance(this).sendBleData(deviceMac, QCYCmdManager.cLanguage.toString(), new byte[]{(byte) position});
            SPManager.getInstance().setStringValueToSP(deviceMac + "_voice", String.valueOf(position));
        });
    }

    public void backClick(View view) {
        onBackPressed();
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_voice_type;
    }
}
