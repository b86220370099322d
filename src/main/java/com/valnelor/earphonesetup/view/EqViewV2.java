package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The gain-only EQ curve of the equalizer screen: EqView with a listener that receives this view.
 * Reported values are whole dB in [-maxDb, +maxDb], the same signed numbers setPoints takes.
 */
public class EqViewV2 extends EqView {

    public EqViewV2(Context context) {
        super(context);
    }

    public EqViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(final OnEqViewTouchEvent eqListener) {
        listener = new OnEqTouchEvent() {
            @Override
            public void onTouchDown(EqView view, int index) {
                eqListener.onTouchDown(EqViewV2.this, index);
            }

            @Override
            public void onTouchMove(EqView view, int index, int value) {
                eqListener.onTouchMove(EqViewV2.this, index, value);
            }

            @Override
            public void onTouchEnd(EqView view, int index, int value) {
                eqListener.onTouchEnd(EqViewV2.this, index, value);
            }
        };
    }

    public interface OnEqViewTouchEvent {
        void onTouchDown(EqViewV2 view, int index);

        void onTouchMove(EqViewV2 view, int index, int value);

        void onTouchEnd(EqViewV2 view, int index, int value);
    }
}
