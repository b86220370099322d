/*
 * Draws a vertical volume bar as a stack of horizontal tick lines and lets a drag set its level.
 * Both setProgress and touch write progress on a 0..max scale, and onDraw turns it into the number
 * of bottom ticks drawn with progressPaint. Touch maps the finger's height to a value and reports
 * it through OnVolumeProgressChangeListener: on down, on each change of whole value while moving,
 * and on up.
 */
package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnelor.earphonesetup.R;

public class VolumeProgressView extends View {

    /**
     * Held as a float, so touch can store fractional values. getProgress and the listener see it
     * truncated to an int.
     */
    private float progress;

    private int bgColor,progressColor;

    private Paint progressPaint;
    private Paint bgPaint;
    private OnVolumeProgressChangeListener listener;
    //刻度
    private int radius,stokeWidth,interval,max;
    public void setOnProgressChangeListener(OnVolumeProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only this constructor reads the attributes and creates the paints. onDraw needs both paints
     * and a nonzero interval. Defaults are interval 8, max 100 and stroke 3.
     */
    public VolumeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.VolumeProgressView);
       bgColor= typedArray.getColor(R.styleable.VolumeProgressView_vpv_bgColor,0xffcfcfcf);
       progressColor=typedArray.getColor(R.styleable.VolumeProgressView_vpv_progressColor,getResources().getColor(R.color.colorAccent));
       radius=typedArray.getInt(R.styleable.VolumeProgressView_vpv_radius,0);
       stokeWidth=typedArray.getInt(R.styleable.VolumeProgressView_vpv_strokeWidth,3);
       interval=typedArray.getInt(R.styleable.VolumeProgressView_vpv_interval,8);
       max=typedArray.getInt(R.styleable.VolumeProgressView_vpv_max,100);
        typedArray.recycle();
        progressPaint=new Paint();
        progressPaint.setStrokeWidth(stokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        bgPaint=new Paint();
        bgPaint.setStrokeWidth(stokeWidth);
        bgPaint.setColor(bgColor);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);

    }

    public int getMax() {
        return max;
    }

    /**
     * Takes effect on the next draw or touch; no redraw is requested here.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public int getProgressColor() {
        return progressColor;
    }

    /**
     * Updates the paint as well as the field, so the next draw uses the new colour; no redraw is
     * requested.
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        progressPaint.setColor(progressColor);
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        bgPaint.setColor(bgColor);
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getStokeWidth() {
        return stokeWidth;
    }

    public void setStokeWidth(int stokeWidth) {
        this.stokeWidth = stokeWidth;
        progressPaint.setStrokeWidth(stokeWidth);
        bgPaint.setStrokeWidth(stokeWidth);
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public Paint getProgressPaint() {
        return progressPaint;
    }

    /**
     * Replaces the paint for filled ticks. Later setProgressColor and setStokeWidth calls change
     * the paint passed in here.
     */
    public void setProgressPaint(Paint progressPaint) {
        this.progressPaint = progressPaint;
    }

    public VolumeProgressView(Context context) {
        super(context);
    }

    public VolumeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public int getProgress() {
        return (int) progress;
    }

    public synchronized void setProgress(int progress) {
            this.progress = progress;
            postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //获取内部绘制区域坐标
         int bottom=getHeight()-getPaddingBottom();
         int top=getPaddingTop();
         int left=getPaddingLeft();
         int right=getWidth()-getPaddingRight();
        // One tick for every interval pixels of inner height, counted upward from the bottom.
        // Inner height 200 with interval 8 gives 25 ticks.
        int count=(bottom-top)/interval;

        // pg is the index of the highest filled tick. With 25 ticks, progress 40 and max 100 it is
        // 10, and because the test is i <= pg, ticks 0 through 10 are filled. At progress 0, tick
        // 0 is still filled.
        int pg= (int) (count*progress/max);
        for (int i=0;i<count;i++){
            if (i<=pg){
                // The top filled tick, at pg, spans the full width. Each tick below it is inset
                // one more pixel at each end, up to 5, which matches the background inset.
                int d=pg-i;
                if (d>5){
                    d=5;
                }
                canvas.drawLine(left+d,bottom-(interval*i),right-d,bottom-(interval*i),progressPaint);
            }else {
                // Unfilled ticks use bgPaint with a fixed 5-pixel inset at each end.
                canvas.drawLine(left+5,bottom-(interval*i),right-5,bottom-(interval*i),bgPaint);
            }
        }


    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int bottom=getHeight()-getPaddingBottom();
        int top=getPaddingTop();
        // The bottom edge maps to 0 and the top edge to max; a touch outside the bar is held to
        // 0..max. For height 200 and y 50 the value is 75.
        progress = Math.max(0, Math.min(max, (bottom - event.getY())*max/(bottom-top)));
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:

                if (listener != null) {
                    // Down always reports the value, even when unchanged, and sets it as the
                    // baseline for the move filter.
                    oldProgress = (int) progress;
                    listener.onProgressChange(this, oldProgress);
                }
                postInvalidate();

                // Returning true on down claims the gesture, so move and up events reach this
                // view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (listener != null) {
                    // Moves report only when the whole value changes, so a drag inside one unit
                    // sends no callbacks.
                    if (oldProgress != (int) progress) {
                        oldProgress = (int) progress;
                        listener.onProgressChange(this, oldProgress);
                    }
                }
                postInvalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // Up always reports the final value, then falls through to super.onTouchEvent.
                    oldProgress = (int) progress;
                    listener.onProgressChange(this, oldProgress);
                }
                postInvalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Last value sent to the listener, compared against during moves to skip repeat reports.
     */
    private int oldProgress;
    public interface OnVolumeProgressChangeListener {
        public void onProgressChange(VolumeProgressView myProgressBar, int newProgress);
    }

}
