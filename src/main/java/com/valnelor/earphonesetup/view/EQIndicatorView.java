package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows where a horizontal strip is scrolled: a rounded track across the view and a thumb on it
 * whose start and length are the visible part of the strip. EQHorizontalScrollView feeds it.
 */
public class EQIndicatorView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /** Start of the visible part, as a fraction of the whole strip (0..1). */
    private float offset;
    /** Length of the visible part, as a fraction of the whole strip (0..1). */
    private float extent = 1f;

    public EQIndicatorView(Context context) {
        this(context, null);
    }

    public EQIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0x33000000);
        thumbPaint.setColor(0xff7b61ff);
    }

    /**
     * Sets the visible part of the strip: offset = scrollX / content width, extent = view width /
     * content width.
     */
    public void setPosition(float offset, float extent) {
        this.offset = Math.max(0f, Math.min(offset, 1f));
        this.extent = Math.max(0f, Math.min(extent, 1f));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - left - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float r = (bottom - top) / 2;
        rect.set(left, top, left + width, bottom);
        canvas.drawRoundRect(rect, r, r, trackPaint);
        float start = left + width * offset;
        rect.set(start, top, Math.min(start + width * extent, left + width), bottom);
        canvas.drawRoundRect(rect, r, r, thumbPaint);
    }
}
