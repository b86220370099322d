package com.valnelor.earphonesetup.view.controlpan.moreitem;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.model.ControlerPanl;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.ota.UpdateActivity;
import com.valnelor.earphonesetup.utils.DialogUtilsV2;
import com.valnelor.manager.ToastManager;

import org.greenrobot.eventbus.EventBus;

/**
 * One row of the control panel's other settings, by the item's type in the control file:
 * 1 firmware update (opens the update screen for the item's OTA type), 3 factory reset and
 * 4 clear pairing (confirmed, then the item's command is written). A row acts only on a saved
 * earphone; the demo panel's earphone is not one.
 */
public class RootItemView extends LinearLayout {
    private static final int TYPE_FIRMWARE = 1;
    private static final int TYPE_RESET = 3;
    private static final int TYPE_CLEAR_PAIRING = 4;
    private static final String DEFAULT_UUID = "0000000A-0000-1000-8000-00805f9b34fb";

    private final String mac;
    private final ControlerPanl.OtherItemModel model;

    /**
     * The row of the item, or null when its type has no row.
     */
    public static RootItemView getRootItemViewInstance(Context context, String mac, ControlerPanl.OtherItemModel model) {
        switch (model.getType()) {
            case TYPE_FIRMWARE:
            case TYPE_RESET:
            case TYPE_CLEAR_PAIRING:
                return new RootItemView(context, mac, model);
            default:
                return null;
        }
    }

    private RootItemView(Context context, String mac, ControlerPanl.OtherItemModel model) {
        super(context);
        this.mac = mac;
        this.model = model;
        LayoutInflater.from(context).inflate(R.layout.view_other_item, this);
        ((TextView) findViewById(R.id.other_title)).setText(model.getTitle());
        setOnClickListener(v -> onItemClick());
    }

    private void onItemClick() {
        Devicebind earphone = EarphoneListManager.getInstance().getDeviceItemFromBleMac(mac);
        if (earphone == null) {
            ToastManager.show(getContext(), R.string.device_not_connect);
            return;
        }
        if (model.getType() == TYPE_FIRMWARE) {
            Intent intent = new Intent(getContext(), UpdateActivity.class);
            intent.putExtra("OTAType", model.getManufacturers());
            intent.putExtra("DeviceMac", mac);
            intent.putExtra("curVersion", earphone.getVarsionInfo());
            getContext().startActivity(intent);
            return;
        }
        byte[] cmd = model.getCmdString();
        if (cmd == null || cmd.length == 0) return;
        String uuid = TextUtils.isEmpty(model.getUuidString()) ? DEFAULT_UUID : model.getUuidString();
        DialogUtilsV2.createMessageDialog(getContext(), model.getTitle(), model.getMsg(),
                getContext().getString(R.string.button_ok), getContext().getString(R.string.dialog_cancel),
                new DialogUtilsV2.CommonDialogListener() {
                    @Override
                    public boolean onOk() {
                        QCYConnectManager.getInstance(getContext()).sendBleData(mac, uuid, cmd);
                        if (model.getType() == TYPE_CLEAR_PAIRING) {
                            // The screens unpair the earphone's classic addresses.
                            EventBus.getDefault().post(new EventBusMessage(22, earphone));
                        } else {
                            EventBus.getDefault().post(new EventBusMessage(61));
                            ToastManager.show(getContext(), R.string.success_reset);
                        }
                        // Everything is read again from the earphone.
                        EventBus.getDefault().post(new EventBusMessage(60));
                        return true;
                    }

                    @Override
                    public boolean onCancel() {
                        return true;
                    }
                }).show();
    }
}
