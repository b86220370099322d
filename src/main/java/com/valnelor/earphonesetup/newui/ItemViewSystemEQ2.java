/*
 * Shows one EQ preset for a device mac as a row with its name, an optional tag and a use button
 * whose text and background reflect whether it is the selected preset. A tap turns the preset's
 * band values into a byte array and passes it, with the row's layout index and the preset index,
 * to the `SendEQInterface` listener. The row does no sending of its own. While attached, code 57
 * EventBus messages for the same mac switch the row between selected and unselected. For the
 * CUSTOM preset they also replace its band list.
 */
package com.valnelor.earphonesetup.newui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.model.EventBusMessage;
import com.valnelor.earphonesetup.model.controlpanel.SysEQSeted;
import com.valnelor.manager.ToastManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public  class ItemViewSystemEQ2 extends LinearLayout {
    private Context mContext;
    private TextView itemTitleText;
    private TextView itemUseText;
    private LinearLayout rootLayout;


    private boolean isSelect;
    private String mac;

    /**
     * The row's position among its siblings, passed back through `sendEq` so the caller knows
     * which row was tapped.
     */
    private int indexInLayout;
    private SysEQSeted sysEQSeted;
    private SendEQInterface listener;
    private TextView tagTextView;

    /**
     * Callback for a tap. It receives the row's layout index, the preset index from `SysEQSeted`
     * and one byte per band.
     */
    public interface SendEQInterface {
        public void sendEq(int indexInLayout, int idx, byte[] data);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.item_saveeq2, this);
        itemUseText = findViewById(R.id.item_use_state);
        rootLayout = findViewById(R.id.root_layout);
        itemTitleText = findViewById(R.id.item_name);
        tagTextView = findViewById(R.id.tag_textview);
        // Constructors without a `SysEQSeted` skip this block, so the row keeps the layout's
        // default name, tag and use state.
        if (sysEQSeted != null) {
            // Presets whose index is greater than CUSTOM show the tag; CUSTOM and lower hide it.
            if (sysEQSeted.getIndex() > SysEQSeted.CUSTOM) {
                tagTextView.setVisibility(VISIBLE);
            } else {
                tagTextView.setVisibility(GONE);
            }
            if (sysEQSeted.getName() != null && !sysEQSeted.getName().isEmpty()) {
                itemTitleText.setText(sysEQSeted.getName());
            }
            if (isSelect) {
                selected();
            } else {
                diselect();
            }
        }


        setOnClickListener(view -> {
            // Taps are ignored when no device item exists for this row's mac.
            if (EarphoneListManager.getInstance().getDeviceItemFromBleMac(mac) == null){
                return;
            }
            // In QCC game mode only a toast is shown and nothing is sent.
            if (QCYConnectManager.getInstance(mContext).isQCCGameMode()) {
                //游戏模式下提示退出游戏模式
                ToastManager.show(mContext, mContext.getString(R.string.toast_exitgamemode));
                return;
            }
            byte[] data;
            if (sysEQSeted.getEqs() != null && !sysEQSeted.getEqs().isEmpty()) {
                // Each band value is narrowed with `byteValue`, so 200 becomes -56 while -3 stays
                // -3.
                data = new byte[sysEQSeted.getEqs().size()];
                for (int i = 0; i < sysEQSeted.getEqs().size(); i++) {
                    data[i] = sysEQSeted.getEqs().get(i).byteValue();
                }
                if (listener != null) {
                    listener.sendEq(indexInLayout, sysEQSeted.getIndex(), data);
                }

            } else {
                //空
                data = new byte[10];
                // A preset with a null or empty band list sends ten zero bytes.
                for (int i = 0; i < 10; i++) {
                    data[i] = 0;
                }
                if (listener != null) {
                    listener.sendEq(indexInLayout, sysEQSeted.getIndex(), data);

                }
            }

        });
    }

    public ItemViewSystemEQ2(Context context) {
        super(context);
        initView(context);
    }

    public ItemViewSystemEQ2(Context context, int indexInLayout, String mac, SysEQSeted sysEQSeted, int selectedIndex, SendEQInterface listener) {
        super(context);
        this.indexInLayout = indexInLayout;
        this.mac = mac;
        this.sysEQSeted = sysEQSeted;

        // The row starts selected only when its preset index equals the `selectedIndex` passed in.
        if (sysEQSeted.getIndex() == selectedIndex) {
            isSelect = true;
        } else {
            isSelect = false;
        }
        this.listener = listener;

        initView(context);
    }

    public ItemViewSystemEQ2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ItemViewSystemEQ2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The selected state shows the `check_un_use` text on the `bg_eq_using` background; `diselect`
     * restores `check_use` on `bg_eq_use2`.
     */
    private void selected() {
        itemUseText.setText(R.string.check_un_use);
        itemUseText.setBackgroundResource(R.drawable.bg_eq_using);
    }

    private void diselect() {
        itemUseText.setText(R.string.check_use);
        itemUseText.setBackgroundResource(R.drawable.bg_eq_use2);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attached row is registered, and each one is unregistered on detach so the EventBus
        // doesn't keep detached rows.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(EventBusMessage message) {
        if (message.getCode() == 57) {
            // The message text is the device mac and its value is the selected preset index. The
            // local `mac` hides the field, so the field is reached through `this.mac`.
            String mac = message.getMessage();
            int index = (int) message.getValue();
            if (mac.equalsIgnoreCase(this.mac)) {
                 // Every row of the same mac runs this check, so one code 57 message moves the
                 // selected look to the row whose preset index matches and clears it on the
                 // others.
                 if (index==sysEQSeted.getIndex()){
                     selected();

                 }else {
                     diselect();
                 }
            }

            // The 0xFF preset takes its band list from the message on every code 57 event for its
            // mac. An obj that is not a byte[] leaves the list unchanged. A null obj leaves it
            // empty, because clear runs before the loop.
            if (mac.equalsIgnoreCase(this.mac) && sysEQSeted.getIndex() == SysEQSeted.CUSTOM) {
                try {
                    byte[] eqs = (byte[]) message.getObj();
                    ArrayList<Integer> list = sysEQSeted.getEqs();
                    list.clear();
                    for (int i = 0; i < eqs.length; i++) {
                        // Each signed byte is widened to int, so 0xF6 is stored as -10. The list
                        // from `getEqs` is refilled in place, and a later tap reads `getEqs`
                        // again.
                        list.add((int) eqs[i]);
                    }
                } catch (Exception e) {

                }


            }




        }
    }
}
