/*
 * Draws a battery icon whose outline, terminal nub and fill width follow a level from 0 to 100,
 * plus an optional charging bolt at the right edge. setBatteryValue picks the outline and fill
 * colours by level band and requests a redraw, and onDraw reads batteryValue and isChanage on each
 * frame. A level of 0 is drawn as an offline outline with no fill, and setOffLine forces that
 * state. setChanage accepts true only while the current level is within 1..100, so the level has
 * to be set before the charging flag.
 */
package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.valnelor.earphonesetup.R;

public class BatteryImageViewPop extends View {
    private Paint mPaint;
    private Paint mOffLinePaint;
    private Paint mFillPaint;
    private Paint mChangePaint;
    /**
     * Charging flag that onDraw reads; it is cleared whenever the level is set outside 1..100.
     */
    private boolean isChanage;
    private Context mContext;
    private int batteryValue;

    public int getBatteryValue() {
        return batteryValue;
    }

    public void setBatteryValue(int batteryValue) {
        this.batteryValue = batteryValue;
        // Bands: 10 or below uses lowBattery and 11..20 uses midBattery. Anything from 21 to 100
        // uses a fixed colour constant. Values outside 1..100, including 0 and negatives, clear
        // charging and switch both paints to a neutral constant.
        if (this.batteryValue > 0 && this.batteryValue <= 100) {
            if (batteryValue <= 10) {
                mPaint.setColor(mContext.getColor(R.color.lowBattery));
                mFillPaint.setColor(mContext.getColor(R.color.lowBattery));
            } else if (batteryValue <= 20) {
                mPaint.setColor(mContext.getColor(R.color.midBattery));
                mFillPaint.setColor(mContext.getColor(R.color.midBattery));
            } else {
                mPaint.setColor(0xff65c466);
                mFillPaint.setColor(0xff65c466);
            }
        } else {
            isChanage = false;
            mPaint.setColor(0xffE0E0E0);
            mFillPaint.setColor(0xffE0E0E0);
        }
        // Resets the bolt paint on every level update, replacing the colour initView gave it.
        mChangePaint.setColor(0xff000000);

        // postInvalidate lets callers update the level from a thread other than the UI thread.
        postInvalidate();
    }

    public BatteryImageViewPop(Context context) {
        super(context);
        initView(context);
    }

    public BatteryImageViewPop(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BatteryImageViewPop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BatteryImageViewPop(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero means offline: only the outline and nub are drawn, with the offline paint.
        if (batteryValue != 0) {
            canvas.drawRoundRect(3, 3, getWidth() - 20, getHeight() - 3, 5, 5, mPaint);
            canvas.drawRect(getWidth() - 19, getHeight() / 2 - 4, getWidth() - 17, getHeight() / 2 + 4, mPaint);
            // The fill grows rightward from x=8 in proportion to the level, using integer maths;
            // e.g. width 133 and level 50 give a right edge of (133-33)*50/100+8 = 58.
            canvas.drawRoundRect(8, 8, (getWidth() - 33) * batteryValue / 100 + 8, getHeight() - 8, 2, 2, mFillPaint);
        } else {
            canvas.drawRoundRect(3, 3, getWidth() - 20, getHeight() - 3, 5, 5, mOffLinePaint);
            canvas.drawRect(getWidth() - 19, getHeight() / 2 - 4, getWidth() - 17, getHeight() / 2 + 4, mOffLinePaint);
        }

        if (isChanage) {
            //画箭头
            Path path = new Path();
            // Six points outline a bolt in the strip to the right of the nub, spanning from
            // width-10 to width horizontally and from 9 to height-9 vertically.
            path.moveTo(getWidth() - 5 + 5, 9);// 此点为多边形的起点
            path.lineTo(getWidth() - 5 - 5, getHeight() / 2 + 1);
            path.lineTo(getWidth() - 5 - 1, getHeight() / 2 + 1);
            path.lineTo(getWidth() - 5 - 5, getHeight() - 9);
            path.lineTo(getWidth() - 5 + 5, getHeight() / 2 - 1);
            path.lineTo(getWidth() - 5 + 1, getHeight() / 2 - 1);
            path.close();
            canvas.drawPath(path, mChangePaint);
        }
    }

    /**
     * Both outline paints stroke at 4px and the fill paint fills. These colours stay until the
     * first setBatteryValue call.
     */
    private void initView(Context context) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setColor(context.getColor(R.color.fullBattery));
        mPaint.setStrokeWidth(4);
        mPaint.setStyle(Paint.Style.STROKE);

        mFillPaint = new Paint();
        mFillPaint.setColor(context.getColor(R.color.fullBattery));
        mFillPaint.setStyle(Paint.Style.FILL);

        mChangePaint = new Paint();
        mChangePaint.setColor(0xffffffff);
        mChangePaint.setStyle(Paint.Style.FILL);

        mOffLinePaint = new Paint();
        mOffLinePaint.setColor(0xffA0A0A0);
        mOffLinePaint.setStrokeWidth(4);
        mOffLinePaint.setStyle(Paint.Style.STROKE);
    }

    public boolean isChanage() {
        return isChanage;
    }

    /**
     * Does not redraw, so a change only shows at the next invalidation, for example after the next
     * setBatteryValue.
     */
    public void setChanage(boolean chanage) {
        if (batteryValue > 0 && batteryValue <= 100) {
            isChanage = chanage;
        } else {
            isChanage = false;
        }
    }

    /**
     * Sets the level to 0 without touching the paints; onDraw then switches to the offline paint
     * whatever the earlier colours were.
     */
    public void setOffLine() {
        isChanage = false;
        batteryValue = 0;
        postInvalidate();
    }
}
