package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.manager.EarphoneListManager;
import com.valnelor.earphonesetup.manager.QCYConnectManager;
import com.valnelor.earphonesetup.model.Devicebind;

/**
 * The control panel's find-earphone card: a "Ring left" and a "Ring right" button that make the
 * current earphone's left or right bud ring. A second tap on the ringing side stops it; the
 * screen stops it too when it is paused or destroyed.
 */
public class FindEarphoneView extends LinearLayout {
    /** The earphone's find characteristic; one byte per command. */
    private static final String FIND_UUID = "0000000A-0000-1000-8000-00805f9b34fb";
    private static final byte RING_LEFT = 0x03;
    private static final byte RING_RIGHT = 0x04;
    private static final byte RING_STOP = 0x06;

    private final Button leftButton;
    private final Button rightButton;
    /** RING_LEFT or RING_RIGHT while a bud rings, RING_STOP otherwise. */
    private byte ringing = RING_STOP;

    public FindEarphoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        leftButton = new Button(context);
        rightButton = new Button(context);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(leftButton, params);
        addView(rightButton, params);
        leftButton.setOnClickListener(v -> ring(ringing == RING_LEFT ? RING_STOP : RING_LEFT));
        rightButton.setOnClickListener(v -> ring(ringing == RING_RIGHT ? RING_STOP : RING_RIGHT));
        showState();
    }

    public void onPause() {
        stopRinging();
    }

    public void onDestroy() {
        stopRinging();
    }

    private void stopRinging() {
        if (ringing != RING_STOP) {
            ring(RING_STOP);
        }
    }

    /**
     * Sends the command to the current earphone; without one nothing rings.
     */
    private void ring(byte command) {
        Devicebind earphone = EarphoneListManager.getInstance().getCurDevice();
        if (earphone == null || earphone.getBleMac() == null) {
            return;
        }
        QCYConnectManager.getInstance(getContext()).sendBleData(earphone.getBleMac(), FIND_UUID, new byte[]{command});
        ringing = command;
        showState();
    }

    private void showState() {
        leftButton.setText(ringing == RING_LEFT ? R.string.find_stop : R.string.find_ring_left);
        rightButton.setText(ringing == RING_RIGHT ? R.string.find_stop : R.string.find_ring_right);
    }
}
