package com.valnelor.earphonesetup.view.controlpan.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.manager.QCYCmdManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.model.ControlerPanl;
import com.valnelor.earphonesetup.model.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One noise-control mode button of the control panel: the mode's icon and name. A tap writes the
 * mode's command to the earphone and shows this button selected and the other buttons of its row
 * not; the mode the earphone reports (event 49, {mode, level}) selects the button of that mode.
 */
public class ItemViewANCModel extends LinearLayout {
    private final String mac;
    private final ControlerPanl.ANCItemModel ancItemModel;
    private CheckedTextView nameText;

    public ItemViewANCModel(Context context, String mac, ControlerPanl.ANCItemModel ancItemModel, boolean selected) {
        super(context);
        this.mac = mac;
        this.ancItemModel = ancItemModel;
        LayoutInflater.from(context).inflate(R.layout.item_anc_model, this);
        SimpleDraweeView iconView = findViewById(R.id.anc_icon);
        nameText = findViewById(R.id.anc_name);
        iconView.setImageURI(ancItemModel.getIcon());
        nameText.setText(ancItemModel.getName());
        setAncSelected(selected);
        setOnClickListener(v -> {
            // Without a uuid the command goes to the settings characteristic, where its frame belongs.
            String uuid = TextUtils.isEmpty(ancItemModel.getUuidString()) ? QCYCmdManager.cSetting.toString() : ancItemModel.getUuidString();
            QCYConnectManager.getInstance(getContext()).sendBleData(mac, uuid, ancItemModel.getCmdBytes());
            selectInRow();
        });
    }

    private void setAncSelected(boolean selected) {
        nameText.setChecked(selected);
        nameText.setBackgroundResource(selected ? R.drawable.purple_right_10 : R.drawable.black_right_10);
    }

    /**
     * Selects this button and deselects the other mode buttons of the same row.
     */
    private void selectInRow() {
        if (getParent() instanceof ViewGroup) {
            ViewGroup row = (ViewGroup) getParent();
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i) instanceof ItemViewANCModel) {
                    ((ItemViewANCModel) row.getChildAt(i)).setAncSelected(row.getChildAt(i) == this);
                }
            }
        } else {
            setAncSelected(true);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(EventBusMessage message) {
        if (message.getCode() == 49 && mac != null && mac.equalsIgnoreCase(message.getMessage())) {
            int[] status = (int[]) message.getObj();
            setAncSelected(status[0] == ancItemModel.getAncID());
        }
    }
}
