/*
 * Draws a filled circle centred in the view with one glyph centred on top. setOnLine switches the
 * circle between an online colour and an offline colour and redraws.
 */
package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BoxInfoView extends View {
    private Paint mPaint;
    private Paint mTextPaint;
    /**
     * Only affects the circle colour; onDraw never reads it.
     */
    private boolean onLine;

    public BoxInfoView(Context context) {
        super(context);
        initView();
    }

    public BoxInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BoxInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BoxInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setColor(0xFF6ED200);
        mPaint.setAntiAlias(true);
        mTextPaint = new Paint();
        mTextPaint.setColor(0XFFF7F8FC);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(32);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int minWidth = Math.min(width, height);
        // Text size follows half the width, replacing the 32 set in initView.
        mTextPaint.setTextSize(width / 2);
        Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
        // Centres the glyph vertically from the font metrics, where top is negative; e.g. height
        // 100, top -40 and bottom 10 give (100-10-40)/2+40 = 65.
        int baseline = (height - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        // The radius is half the shorter side, so the circle fits in both dimensions.
        canvas.drawCircle(width / 2, height / 2, minWidth / 2, mPaint);
        canvas.drawText("\u29ba",width / 2,baseline,mTextPaint);
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
        if (onLine) {
            mPaint.setColor(0xff6ED200);
        } else {
            mPaint.setColor(0xff9b9b9b);
        }
        postInvalidate();
    }
}
