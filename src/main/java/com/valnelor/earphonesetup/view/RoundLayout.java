package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valnelor.earphonesetup.R;

/**
 * A clickable FrameLayout whose background and children are clipped to a rounded rectangle. The
 * radius comes from the attribute roundRadius (default 12dp).
 */
public class RoundLayout extends FrameLayout {

    private final Path clipPath = new Path();
    private final float radius;

    public RoundLayout(Context context) {
        this(context, null);
    }

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundLayout);
        radius = a.getDimension(R.styleable.RoundLayout_roundRadius,
                12 * getResources().getDisplayMetrics().density);
        a.recycle();
        setClickable(true);
        // draw() must run even without a background, so that the children are clipped too.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
