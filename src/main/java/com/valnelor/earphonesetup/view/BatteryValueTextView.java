/*
 * Text view that recolours itself from the number it displays. Values up to 10 get one colour,
 * 11..20 a second and anything higher a third.
 */
package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

public class BatteryValueTextView extends AppCompatTextView {

    public BatteryValueTextView(Context context) {
        super(context);
    }

    public BatteryValueTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryValueTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The text is stored first, so a parse failure never stops it being displayed.
        super.setText(text, type);
        try {
            if (text.toString().isEmpty()) return;
            // Every '%' is stripped before parsing; e.g. "15%" becomes 15 and takes the middle
            // colour. Non-numeric text throws, is caught and keeps the previous colour.
            int value = Integer.parseInt(text.toString().replace("%", ""));
            if (value <= 10) {
                setTextColor(0xfff0676e);
            } else if (value <= 20) {
                setTextColor(0xffecba37);
            } else {
                setTextColor(0xff5a5a5a);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
