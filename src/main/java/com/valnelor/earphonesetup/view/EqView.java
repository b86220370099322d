package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.concurrent.atomic.AtomicReference;

/**
 * EQ curve with one point per band. Each band has a whole-dB gain in [-gain, +gain]; the top line
 * minY is +gain, the bottom line maxY is -gain. Dragging a point vertically changes its band and
 * reports it to the listener. Subclasses replace the drawing steps and the band x positions.
 */
public class EqView extends View {

    /** Move reports are sent at most this often; the end of a drag is always reported. */
    private static final int MOVE_REPORT_MS = 200;

    /** Band x positions, set by resetXArray. */
    protected int[] fps_xs = new int[0];
    /** Band y positions; the dragged band follows the finger, the others follow gainValues. */
    protected float[] points = new float[0];
    /** Band gains in dB. */
    protected int[] gainValues = new int[0];
    protected int bandCount;
    /** The band being dragged, or -1. */
    protected int touchIndex = -1;
    protected float minY;
    protected float maxY;
    /** Gain range in dB: bands go from -gain to +gain. */
    protected int gain = 6;
    /** Gain of the dragged band under the finger. */
    protected int curGain;
    /** Time of the last move report (uptime ms). */
    protected long lastTime;
    protected Paint bgPaint;
    protected Paint dbPaint;
    protected Paint touchPaint;
    protected Paint pointPaint;
    protected Paint linePaint;
    protected Paint fillPaint;
    protected OnEqTouchEvent listener;
    /** Asked not to intercept while a band is dragged (set when attached). */
    protected ViewParent parentView;

    private String[] feqs;
    private boolean xDirty = true;
    /** Gains from setPoints, applied on the main thread at the next draw. */
    private final AtomicReference<byte[]> pendingGains = new AtomicReference<>();
    private float density;

    public EqView(Context context) {
        super(context);
        initView();
    }

    public EqView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EqView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EqView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    protected void initView() {
        density = getResources().getDisplayMetrics().density;
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0xffb0b0b0);
        bgPaint.setStrokeWidth(density);
        bgPaint.setTextSize(11 * density);
        dbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dbPaint.setColor(0xff7b61ff);
        dbPaint.setTextSize(13 * density);
        dbPaint.setTextAlign(Paint.Align.CENTER);
        touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        touchPaint.setColor(0x557b61ff);
        touchPaint.setStrokeWidth(density);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(0xff7b61ff);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xff7b61ff);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0x227b61ff);
    }

    /** Band labels, one per band; the band count follows them. */
    public void setFeqs(String[] feqs) {
        this.feqs = feqs;
        if (feqs.length != bandCount) {
            setBandCount(feqs.length);
        }
        xDirty = true;
        invalidate();
    }

    /** Sets the gain range to +-maxDb. */
    public void setGain(int maxDb) {
        gain = maxDb;
        invalidate();
    }

    /**
     * Shows these band gains (signed dB, one byte per band). Safe from any thread: it only stores
     * a copy and posts a redraw. Without labels the band count follows the array.
     */
    public void setPoints(byte[] gains) {
        pendingGains.set(gains.clone());
        postInvalidate();
    }

    private void setBandCount(int count) {
        bandCount = count;
        fps_xs = new int[count];
        points = new float[count];
        gainValues = new int[count];
        touchIndex = -1;
        xDirty = true;
    }

    /** Spreads the bands evenly to the right of the dB labels. */
    protected void resetXArray(int width, int bandCount) {
        float left = getPaddingLeft() + 36 * density;
        float cell = (width - getPaddingRight() - left) / Math.max(bandCount, 1);
        for (int i = 0; i < bandCount; i++) {
            fps_xs[i] = (int) (left + cell * (i + 0.5f));
        }
    }

    private float gainToY(int value) {
        int g = Math.max(-gain, Math.min(value, gain));
        return maxY - (g + gain) * (maxY - minY) / (2f * gain);
    }

    private int yToGain(float y) {
        return Math.round((maxY - y) * 2 * gain / (maxY - minY)) - gain;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        minY = getPaddingTop() + 30 * density;
        maxY = h - getPaddingBottom() - 30 * density;
        xDirty = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        parentView = getParent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        byte[] gains = pendingGains.getAndSet(null);
        if (gains != null) {
            if (bandCount == 0) {
                setBandCount(gains.length);
            }
            for (int i = 0; i < bandCount && i < gains.length; i++) {
                gainValues[i] = gains[i];
            }
        }
        if (xDirty && getWidth() > 0) {
            xDirty = false;
            resetXArray(getWidth(), bandCount);
        }
        for (int i = 0; i < bandCount; i++) {
            if (i != touchIndex) {
                points[i] = gainToY(gainValues[i]);
            }
        }
        drawBG(canvas);
        if (bandCount > 0) {
            drawLine(canvas);
            drawPoint(canvas);
        }
    }

    /** The +gain, 0 and -gain lines with their labels, a vertical line and a label per band. */
    protected void drawBG(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float mid = (minY + maxY) / 2;
        canvas.drawLine(left + 36 * density, minY, right, minY, bgPaint);
        canvas.drawLine(left + 36 * density, mid, right, mid, bgPaint);
        canvas.drawLine(left + 36 * density, maxY, right, maxY, bgPaint);
        float shift = bgPaint.getTextSize() / 3;
        canvas.drawText("+" + gain + "dB", left, minY + shift, bgPaint);
        canvas.drawText("0dB", left, mid + shift, bgPaint);
        canvas.drawText("-" + gain + "dB", left, maxY + shift, bgPaint);
        for (int i = 0; i < bandCount; i++) {
            canvas.drawLine(fps_xs[i], minY, fps_xs[i], maxY, bgPaint);
            if (feqs != null && i < feqs.length) {
                canvas.drawText(feqs[i], fps_xs[i] - bgPaint.measureText(feqs[i]) / 2,
                        maxY + 20 * density, bgPaint);
            }
        }
    }

    /** A dot per band; the dragged one gets a halo and its gain above it. */
    protected void drawPoint(Canvas canvas) {
        for (int i = 0; i < bandCount; i++) {
            if (i == touchIndex) {
                canvas.drawCircle(fps_xs[i], points[i], 14 * density, touchPaint);
                canvas.drawText(curGain + "dB", fps_xs[i], points[i] - 18 * density, dbPaint);
            }
            canvas.drawCircle(fps_xs[i], points[i], 6 * density, pointPaint);
        }
    }

    /** Straight segments through the points, and the area under them down to -gain. */
    protected void drawLine(Canvas canvas) {
        Path path = new Path();
        path.moveTo(fps_xs[0], points[0]);
        for (int i = 1; i < bandCount; i++) {
            path.lineTo(fps_xs[i], points[i]);
        }
        canvas.drawPath(path, linePaint);
        path.lineTo(fps_xs[bandCount - 1], maxY);
        path.lineTo(fps_xs[0], maxY);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = Math.max(minY, Math.min(event.getY(), maxY));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press must land in the 120 x 120 px box around a point; the lowest index wins.
                touchIndex = -1;
                for (int i = 0; i < bandCount && touchIndex == -1; i++) {
                    if (Math.abs(event.getX() - fps_xs[i]) < 60 && Math.abs(event.getY() - points[i]) < 60) {
                        touchIndex = i;
                    }
                }
                if (touchIndex == -1) {
                    break;
                }
                if (parentView != null) {
                    parentView.requestDisallowInterceptTouchEvent(true);
                }
                curGain = gainValues[touchIndex];
                if (listener != null) {
                    listener.onTouchDown(this, touchIndex);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchIndex == -1) {
                    break;
                }
                points[touchIndex] = y;
                curGain = yToGain(y);
                long now = SystemClock.uptimeMillis();
                if (curGain != gainValues[touchIndex] && now - lastTime >= MOVE_REPORT_MS) {
                    lastTime = now;
                    gainValues[touchIndex] = curGain;
                    if (listener != null) {
                        listener.onTouchMove(this, touchIndex, curGain);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchIndex == -1) {
                    break;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    curGain = yToGain(y);
                }
                int index = touchIndex;
                gainValues[index] = curGain;
                // Cleared first, so that the point snaps to its whole dB and a setPoints from the
                // listener also moves it.
                touchIndex = -1;
                if (listener != null) {
                    listener.onTouchEnd(this, index, curGain);
                }
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnEqTouchEvent {
        void onTouchDown(EqView view, int index);

        /** value: the band's new gain in whole dB, within +-gain. */
        void onTouchMove(EqView view, int index, int value);

        void onTouchEnd(EqView view, int index, int value);
    }
}
