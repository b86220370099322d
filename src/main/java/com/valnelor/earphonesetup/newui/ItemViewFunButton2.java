/*
 * Shows one earphone button as a row with a title on the left and the button's current function on
 * the right. Each constructor stores its fields first and then inflates the layout, because the
 * init methods read `isConnect`, `itemKey`, `itemValue` and `position` to choose what to show. A
 * connected row shows the key name and value on a purple background. A disconnected row shows a
 * click-count title picked by `position` and a wait-for-connect value on a black background.
 * Tapping a connected row opens `KeyFunctionSelectActivity8`, and rows built from an `EarphoneKey`
 * keep their value in step with code 55 EventBus messages while attached.
 */
package com.valnelor.earphonesetup.newui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.model.Devicebind;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.model.controlpanel.EarphoneKey;
import com.valnelor.earphonesetup.ui.device.KeyFunctionSelectActivity8;
import com.valnelor.earphonesetup.utils.DialogUtilsV2;
import com.valnelor.utils.SPManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 可配置
 */
public class ItemViewFunButton2 extends LinearLayout {
    /**
     * Kept for starting activities and building dialogs from the click listener.
     */
    private Context mContext;
    private TextView itemTitleText;
    private TextView itemValueText;

    private String itemKey;
    private String itemValue;
    private int position;
    private boolean isConnect;
    private String mac;
    private EarphoneKey earphoneKey;
    /**
     * Time in milliseconds of the last click that opened the key activity. It is sent along as the
     * `clickFlag` extra.
     */
    private long clickFlag;

    public ItemViewFunButton2(Context context) {
        super(context);
        initView(context);
    }


    public ItemViewFunButton2(Context context, int position, boolean isConnect) {
        super(context);
        this.position = position;
        this.isConnect = isConnect;
        // `position` must be set before `initView`, because the disconnected branch picks its
        // title from it.
        initView(context);

    }

    /**
     * Only this constructor uses `initViewWithDisable`, which sets up the same display but adds no
     * click listener.
     */
    public ItemViewFunButton2(Context context, String itemKey, String itemValue, boolean isConnect) {
        super(context);
        this.itemKey = itemKey;
        this.itemValue = itemValue;
        this.isConnect = isConnect;
        initViewWithDisable(context);
    }

    public ItemViewFunButton2(Context context, String mac, EarphoneKey earphoneKey, boolean isConnected) {
        super(context);
        this.mac = mac;
        this.earphoneKey = earphoneKey;
        // `earphoneKey` must be non-null here. Its name and current setting string become the
        // title and value shown when connected.
        this.itemKey = this.earphoneKey.getName();
        this.itemValue = this.earphoneKey.getCurSetString();
        this.isConnect = isConnected;
        initView(context);


    }


    public ItemViewFunButton2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public ItemViewFunButton2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }


    /**
     * Same display logic as `initView`, without a click handler, so rows built this way do not
     * react to taps.
     */
    private void initViewWithDisable(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.item_fun_btn_2, this);
        itemTitleText = findViewById(R.id.key_text);
        itemValueText = findViewById(R.id.value_text);

        if (isConnect) {
            //有连接设备


            if (itemKey != null) itemTitleText.setText(itemKey);
            if (itemValue != null) itemValueText.setText(itemValue);
            itemValueText.setBackgroundResource(R.drawable.purple_right_10);
        } else {
            //没有连接设备

            String title = "";
            // Constructors that don't take a position leave it at 0, so their disconnected title
            // is single-click. A value outside 0 to 2 leaves the title empty.
            switch (position) {
                case 0:
                    title = getResources().getString(R.string.single_click);
                    break;
                case 1:
                    title = getResources().getString(R.string.double_click);
                    break;
                case 2:
                    title = getResources().getString(R.string.triple_click);
                    break;
            }

            itemTitleText.setText(title);
            itemValueText.setBackgroundResource(R.drawable.black_right_10);
            itemValueText.setText(getResources().getString(R.string.wait_for_connect));

        }


    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.item_fun_btn_2, this);
        itemTitleText = findViewById(R.id.key_text);
        itemValueText = findViewById(R.id.value_text);

        if (isConnect) {
            //有连接设备


            if (itemKey != null) itemTitleText.setText(itemKey);
            if (itemValue != null) itemValueText.setText(itemValue);
            itemValueText.setBackgroundResource(R.drawable.purple_right_10);
        } else {
            //没有连接设备

            String title = "";
            switch (position) {
                case 0:
                    title = getResources().getString(R.string.single_click);
                    break;
                case 1:
                    title = getResources().getString(R.string.double_click);
                    break;
                case 2:
                    title = getResources().getString(R.string.triple_click);
                    break;
            }


            itemTitleText.setText(title);
            itemValueText.setBackgroundResource(R.drawable.black_right_10);
            itemValueText.setText(getResources().getString(R.string.wait_for_connect));

        }


        // The `isConnect` check means taps on disconnected rows do nothing.
        setOnClickListener(v -> {
            if (isConnect){
                Devicebind devicebind = EarphoneListManager.getInstance().getCurDevice();

                // If there is no current device, or it is not a QCC device, the else branch opens
                // the key activity directly.
                if (devicebind != null && devicebind.isQCCDevice() && devicebind.getEarphoneConnectStatus() != 3) { //QCC设备连接状态不为3时只提示，不进入按键设置界面
                    DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.dialog_single_tip),
                            mContext.getString(R.string.dialog_msg_single_tip),
                            mContext.getString(R.string.button_ok), "", new DialogUtilsV2.CommonDialogListener() {
                                @Override
                                public boolean onOk() {
                                    return true;
                                }

                                @Override
                                public boolean onCancel() {
                                    return true;
                                }
                            }).show();
                }else {

                    // A fresh timestamp is taken on every click, so each launch gets a distinct
                    // `clickFlag`.
                    clickFlag = System.currentTimeMillis();

                    // Both branches open KeyFunctionSelectActivity8 for this row's earphone.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                        Intent intent = new Intent(mContext, KeyFunctionSelectActivity8.class);
                        intent.putExtra("earphoneKey", earphoneKey);
                        intent.putExtra("clickFlag", clickFlag);
                        intent.putExtra("curMac", mac);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, KeyFunctionSelectActivity8.class);
                        intent.putExtra("earphoneKey", earphoneKey);
                        intent.putExtra("clickFlag", clickFlag);
                        intent.putExtra("curMac", mac);
                        mContext.startActivity(intent);
                    }


                }

            }


        });
    }

    /**
     * Updates both the stored value and the shown text whatever the connection state. This works
     * because every constructor has already assigned `itemValueText`.
     */
    public void setItemValue(String value) {
        this.itemValue = value;
        itemValueText.setText(this.itemValue);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only rows that have an `EarphoneKey`, because the handler reads it.
        // `earphoneKey` is set only in a constructor, so the matching unregister below sees the
        // same condition.
        if (null != earphoneKey) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != earphoneKey) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 通过 Subscribe 注解的通知接收函数
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(EventBusMessage message) {
        // Code 55 carries a map from event ID, as a decimal string, to a command ID. For example,
        // event ID 3 is looked up as "3".
        if (message.getCode() == 55) {
            HashMap<String, Integer> hashMap = (HashMap<String, Integer>) message.getObj();
            String eventid = "" + earphoneKey.getEventID();


            if (hashMap.containsKey(eventid)) {
                int cmdid = hashMap.get(eventid);
                // Resetting to "--" and -1 first means the row shows "--" if no function in the
                // list matches the command.
                itemValue = "--";
                earphoneKey.setCurSelect(-1);
                for (int i = 0; i < earphoneKey.getSelectFunList().size(); i++) {
                    // Matches on an equal command ID, or treats 0 and 0xFF as the same. For
                    // example, cmdid 0xFF selects an entry whose command ID is 0. The break keeps
                    // the first match.
                    if (cmdid == earphoneKey.getSelectFunList().get(i).getCmdID() || ((cmdid == 0 || cmdid == 0xFF) && (earphoneKey.getSelectFunList().get(i).getCmdID() == 0 || earphoneKey.getSelectFunList().get(i).getCmdID() == 0xFF))) {
                        earphoneKey.setCurSelect(i);
                        itemValue = earphoneKey.getCurSetString();
                        // The preference key is the mac, an underscore and the event ID, for
                        // example the mac followed by "_3" for event ID 3. The value stored is the
                        // matched list index.
                        String keystr = String.format("%s_%d", mac, earphoneKey.getEventID());
                        SPManager.getInstance().setIntValueToSP(keystr, earphoneKey.getCurSelect());
                        break;
                    }

                }

                // `itemValue` and the key's selection are updated even when disconnected; only the
                // visible text waits for a connected row.
                if (isConnect) {
                    itemValueText.setText(itemValue);

                }

            }

        }
    }
}
