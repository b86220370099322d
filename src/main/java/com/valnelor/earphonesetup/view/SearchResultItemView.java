/*
 * Renders one found device as a row with icon, name and a button, and starts the next screen when
 * the button is tapped. Only the three-argument constructor sets the device. The button's tag
 * records, when the row is built, whether EarphoneListManager already holds a device with the same
 * BLE MAC. Tag "1" opens ConnectingActivity with the device's details and step. Any other tag adds
 * the device to the manager, makes it current and opens ControlPanelActivity.
 */
package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.newui.ConnectingActivity;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.ui.device.ControlPanelActivity;

public class SearchResultItemView extends LinearLayout {
    private SimpleDraweeView deviceIconView;
    private TextView deviceNameView;
    private TextView connectBtnView;
    private Devicebind devicebind;
    private String stepString;

    private Context mContext;

    public SearchResultItemView(Context context, Devicebind device, String step) {
        super(context);
        // Fields are set before initView so it can bind the device while building the row.
        this.devicebind = device;
        this.stepString = step;
        initView(context);
    }

    public SearchResultItemView(Context context) {
        super(context);
        initView(context);
    }

    public SearchResultItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchResultItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SearchResultItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_searchresult_item, this);
        deviceIconView = findViewById(R.id.icon_imgview);
        deviceNameView = findViewById(R.id.name_textview);
        connectBtnView = findViewById(R.id.connect_btn);

        if (devicebind != null) {
            deviceNameView.setText(devicebind.getName());
            deviceIconView.setImageURI(devicebind.getIcon());
            // The lookup runs once, while the row is built, so the label and tag reflect the
            // manager's list at that moment.
            Devicebind isInListDevice = EarphoneListManager.getInstance().getDeviceItemFromBleMac(devicebind.getBleMac());
            if (isInListDevice == null){
                connectBtnView.setText(R.string.common_connect);
                connectBtnView.setTag("1");
            }else {
                connectBtnView.setText(R.string.common_more);
                connectBtnView.setTag("2");
            }
        }

        connectBtnView.setOnClickListener(v -> {
            // The tag set in initView chooses the branch, not the label text; it is compared as a
            // string.
            if ("1".equals(v.getTag())){
                Intent intent = new Intent(mContext, ConnectingActivity.class);
                intent.putExtra("step", stepString);
                intent.putExtra("title", devicebind.getName());
                intent.putExtra("animationName", devicebind.getAnimationName());
                intent.putExtra("vendorID", devicebind.getVendorIdInt());
                intent.putExtra("flageID", devicebind.getCompantID());
                intent.putExtra("imgurl", devicebind.getIcon());

                // The whole Devicebind also travels as an extra, alongside the separate fields
                // taken from it.
                intent.putExtra("deviceBind", devicebind);

                mContext.startActivity(intent);
            }else {
                // The device is registered and made current before ControlPanelActivity starts,
                // and that activity also gets its BLE MAC and the device object.
                EarphoneListManager.getInstance().addEarphone(devicebind);
                EarphoneListManager.getInstance().setCurDevice(devicebind);

                Intent intent = new Intent(getContext(), ControlPanelActivity.class);
                intent.putExtra("BLEMac", devicebind.getBleMac());
                intent.putExtra("device", devicebind);
                mContext.startActivity(intent);

            }


        });

    }
}
