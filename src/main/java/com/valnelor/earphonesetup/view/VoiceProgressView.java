/*
 * Draws a horizontal progress track with a filled part and a percentage label that follows the end
 * of the fill. setProgressValue stores the value, meant to run from 0 to 100, and posts a redraw
 * that can be requested from any thread. onDraw reads the value back through getProgressValue.
 */
package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.valnelor.earphonesetup.R;
import com.valnelor.utils.DensityUtil;

public class VoiceProgressView extends View {

    private float mProgressValue = 0; //默认是0 from 0 to 100
    private Paint mBGPaint;
    private Paint mProgressPaint;
    private Paint mTextPaint;
    private final Context mContext;

    public VoiceProgressView(Context context) {
        super(context);
        mContext = context;
        init();

    }

    public VoiceProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public VoiceProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public VoiceProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    private void init() {
        mBGPaint = new Paint();
        mBGPaint.setColor(0x1107C78F);
        // With a 10 dp stroke and round caps, each line draws as a rounded bar; the caps reach
        // half the stroke past the end points.
        mBGPaint.setStrokeWidth(DensityUtil.dip2px(mContext, 10));
        mBGPaint.setStrokeCap(Paint.Cap.ROUND);
        mBGPaint.setAntiAlias(true);

        mProgressPaint = new Paint();
        mProgressPaint.setColor(mContext.getColor(R.color.colorAccent));
        mProgressPaint.setStrokeWidth(DensityUtil.dip2px(mContext, 10));
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setColor(mContext.getColor(R.color.color_primary));
        mTextPaint.setTextSize(25);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        //tomore 未完整提供自定义view属性的支持
        canvas.drawLine(35, getHeight() - DensityUtil.dip2px(mContext, 10), getWidth() - 35, getHeight() - DensityUtil.dip2px(mContext, 10), mBGPaint);
        // The fill starts at x = 35 and ends at 35 plus progress percent of (width - 70), keeping
        // a 35 px inset at each end. For width 470 and progress 50 it ends at 235.
        canvas.drawLine(35, getHeight() - DensityUtil.dip2px(mContext, 10), (getWidth() - 70) * getProgressValue() / 100 + 35, getHeight() - DensityUtil.dip2px(mContext, 10), mProgressPaint);
        // The label is centred on the end of the fill and sits 15 dp above the line's centre.
        canvas.drawText(getProgressValue() + "%", (getWidth() - 70) * getProgressValue() / 100 + 35, getHeight() - DensityUtil.dip2px(mContext, 25), mTextPaint);

        super.onDraw(canvas);
    }

    public float getProgressValue() {
        return mProgressValue;
    }


    public void setProgressValue(float progressValue) {
        this.mProgressValue = progressValue;
        // The value is not clamped, so a value outside 0..100 draws the fill and label beyond the
        // track's ends.
        postInvalidate();
    }
}
