/*
 * Draws an earphone equalizer curve over a frequency grid and lets the user drag each band point
 * up or down to change its gain and sideways to change its frequency. The ten reference
 * frequencies in bgFreqVal sit at equal horizontal steps, and getDrawX and getFrequery interpolate
 * linearly inside each step to turn a band frequency into an x position and back. Band frequencies
 * come from one of the setFeqs overloads, which must run before resetXArray lays out positions
 * from feqsValues. onTouchEvent edits fps_xs, points and xFreqs and reports to OnFreqTouchEvent,
 * while drawBG, drawPoint and drawLine paint from those same arrays. Until the equalizerSetting
 * preference is true, onDraw adds a two-page help overlay that the first two taps page through.
 */
package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.valnelor.utils.SPManager;

import java.util.Date;

public class EqViewFreq extends EqView {

    /**
     * Reference frequencies in Hz for the grid columns; each is about double the one before, so
     * equal spacing gives a roughly octave-based axis, and getDrawX and getFrequery treat 31 to
     * 16000 as the full range.
     */
    private static final int[] bgFreqVal = {31,62,125,250,500,1000,2000,4000,8000,16000};
    /**
     * X position of each bgFreqVal column, same length and order, rebuilt by initBgXArray.
     */
    private int[] bgXValues;

    /**
     * Current frequency of each band in Hz, changed by horizontal drags and handed to the
     * listener.
     */
    private int[] xFreqs;
    /**
     * Frequencies as given to setFeqs; resetXArray copies them back into xFreqs, so a reset drops
     * any dragged frequencies.
     */
    private int[] feqsValues;

    private OnFreqTouchEvent freqEventListener;

    /**
     * Help page: 0 shows the gain hint, 1 the frequency hint; the second tap raises it to 2 and
     * stores the preference.
     */
    private int guidStep = 0;

    public EqViewFreq(Context context) {
        super(context);
    }

    public EqViewFreq(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqViewFreq(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EqViewFreq(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * Puts the first column 80 px inside the left padding and spreads the rest over the width
     * minus 120 px, so the last column ends at most 40 px from the right padding. For width 1080
     * and no padding, gridStep is 960 / 9 = 106 by integer division, giving columns at 80, 186, up
     * to 1034.
     */
    private void initBgXArray(int width) {
        int left = getPaddingLeft();
        int right = getPaddingRight();
        bgXValues = new int[bgFreqVal.length];
        int gridStep = (width - right - left - 120) / (bgFreqVal.length - 1);
        bgXValues[0] = left + 80;
        for(int i = 1;i < bgFreqVal.length;i++) {
            bgXValues[i] = bgXValues[i-1] + gridStep;
        }
    }

    @Override
    protected void resetXArray(int width, int bandCount) {
        initBgXArray(width);
        // Needs feqsValues from setFeqs, and fps_xs and xFreqs with at least bandCount slots; each
        // band returns to its configured frequency and the x it maps to.
        for(int i=0;i<bandCount;i++) {
            fps_xs[i] = getDrawX(feqsValues[i]);
            xFreqs[i] = feqsValues[i];
        }
    }

    /**
     * Linear interpolation inside the column pair that brackets the frequency. With 106 px steps,
     * 1500 Hz lies between 1000 and 2000, so x = bgXValues[5] + 500 * 106 / 1000 = bgXValues[5] +
     * 53.
     */
    private int getDrawX(int frequery) {
        for(int i=0;i<bgFreqVal.length-1;i++) {
            if(frequery >= bgFreqVal[i] && frequery < bgFreqVal[i+1]) {
                //获得该频率在哪个区间段
                return bgXValues[i]
                        + (frequery-bgFreqVal[i]) * (bgXValues[i+1] - bgXValues[i]) / (bgFreqVal[i+1] - bgFreqVal[i]);
            }
        }
        // Reached for a frequency below 31 or at 16000 and above; both map to the last column.
        return bgXValues[bgXValues.length - 1];
    }

    /**
     * Inverse of getDrawX in integer arithmetic: x = bgXValues[5] + 53 gives 1000 + 53 * 1000 /
     * 106 = 1500 Hz.
     */
    private int getFrequery(int drawX) {
        for(int i=0;i<bgXValues.length-1;i++) {
            if(drawX >= bgXValues[i] && drawX < bgXValues[i+1]) {
                //获得该频率在哪个区间段
                int result = bgFreqVal[i]
                        + (drawX-bgXValues[i]) * (bgFreqVal[i+1] - bgFreqVal[i]) / (bgXValues[i+1] - bgXValues[i]);
                Log.e("newEQView","bgFreqVal[i]="+bgFreqVal[i]+",bgFreqVal[i+1]="+bgFreqVal[i+1]
                        +", xPos="+drawX+",bgXValues[i]="+bgXValues[i]+",bgXValues[i+1]="+bgXValues[i+1]);
                return result;
            }
        }
        // An x left of the first column, or at the last column and beyond, gives 16000.
        return bgFreqVal[bgFreqVal.length-1];
    }

    @Override
    protected void drawBG(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        int l = getPaddingLeft();
        int r = getPaddingRight();
        int t = getPaddingTop();
        int b = getPaddingBottom();
        int hCell = (getWidth() - l - r) / 2;
        float lineStartX = l;
        float lineStopX = width - r;
        // minY is the top line, labelled +gain dB; the middle line is 0 dB and maxY is -gain dB.
        canvas.drawLine(lineStartX, minY, lineStopX, minY, bgPaint);
        canvas.drawText("+" + gain + "db", lineStartX+30, minY-5, bgPaint);
        canvas.drawLine(lineStartX, (minY + maxY) / 2, lineStopX, (minY + maxY) / 2, bgPaint);
        canvas.drawText("0db", lineStartX+30, (minY + maxY) / 2 - 5, bgPaint);
        canvas.drawLine(lineStartX, maxY, lineStopX, maxY, bgPaint);
        canvas.drawText("-" + gain + "db", lineStartX+30, maxY-5, bgPaint);

        for (int i = 0; i < bgFreqVal.length; i++) {
            canvas.drawLine(bgXValues[i], minY-50, bgXValues[i], maxY + 50, bgPaint);
            // Labels shorten thousands, so 1000 reads 1K and 16000 reads 16K, while 31 to 500 stay
            // plain numbers.
            canvas.drawText((bgFreqVal[i]+"").replace("000","K"), bgXValues[i], height-20, bgPaint);
        }
    }

    @Override
    protected void drawPoint(Canvas canvas) {
        for (int i = 0; i < bandCount; i++) {
            // The selected point also gets a frequency and gain label above the plot, a larger
            // ring and crosshair lines across the plot area, before its normal dot is drawn; a
            // label such as 2000HZ shows as 2KHZ.
            if (i == touchIndex) {
                //花括号内显示频率值
                canvas.drawText("【"+((xFreqs[touchIndex]+"HZ").replace("000","K"))+","+curGain + "db】", fps_xs[touchIndex], minY-50, dbPaint);
                canvas.drawCircle(fps_xs[touchIndex], points[touchIndex], 30.0F, touchPaint);
                canvas.drawLine(getPaddingLeft() + 80, points[touchIndex], getWidth() - getPaddingRight() - 40, points[touchIndex], touchPaint);
                canvas.drawLine(fps_xs[touchIndex], minY-50, fps_xs[touchIndex], maxY + 50, touchPaint);
            }
            canvas.drawCircle(fps_xs[i], points[i], 15.0F, pointPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The overlay is drawn after super.onDraw, so it dims whatever that painted.
        if(!SPManager.getInstance().getBooleanValueFromSP("equalizerSetting",false)) {
            drawHelp(canvas);
        }
    }

    private void drawHelp(Canvas canvas) {
        // Half-transparent black over the whole view; page 0 adds up and down arrows around the
        // centre with a gain hint, page 1 left and right arrows near the bottom with a frequency
        // hint, and any other page draws only the dimming.
        canvas.drawColor(0x7f000000);
        Paint tPaint = new Paint();
        tPaint.setColor(0xffffffff);
        tPaint.setTextSize(36);
        tPaint.setTextAlign(Paint.Align.CENTER);
        tPaint.setAntiAlias(true);
        if(guidStep == 0) {
            Path path = new Path();
            path.moveTo(getWidth()/2,getHeight()/2-150);
            path.lineTo(getWidth()/2-30,getHeight()/2-120);
            path.lineTo(getWidth()/2-10,getHeight()/2-120);
            path.lineTo(getWidth()/2-10,getHeight()/2-50);
            path.lineTo(getWidth()/2+10,getHeight()/2-50);
            path.lineTo(getWidth()/2+10,getHeight()/2-120);
            path.lineTo(getWidth()/2+30,getHeight()/2-120);
            path.lineTo(getWidth()/2,getHeight()/2-150);
            canvas.drawPath(path,tPaint);

            Path path2 = new Path();
            path2.moveTo(getWidth()/2,getHeight()/2+150);
            path2.lineTo(getWidth()/2-30,getHeight()/2+120);
            path2.lineTo(getWidth()/2-10,getHeight()/2+120);
            path2.lineTo(getWidth()/2-10,getHeight()/2+50);
            path2.lineTo(getWidth()/2+10,getHeight()/2+50);
            path2.lineTo(getWidth()/2+10,getHeight()/2+120);
            path2.lineTo(getWidth()/2+30,getHeight()/2+120);
            path2.lineTo(getWidth()/2,getHeight()/2+150);
            canvas.drawPath(path2,tPaint);
            canvas.drawText("上下拖动可调节增益",getWidth()/2,getHeight()/2+18,tPaint);

        } else if(guidStep == 1) {
            Path path = new Path();
            path.moveTo(getWidth()/2-150,getHeight()-50);
            path.lineTo(getWidth()/2-120,getHeight()-20);
            path.lineTo(getWidth()/2-120,getHeight()-40);
            path.lineTo(getWidth()/2-30,getHeight()-40);
            path.lineTo(getWidth()/2-30,getHeight()-60);
            path.lineTo(getWidth()/2-120,getHeight()-60);
            path.lineTo(getWidth()/2-120,getHeight()-80);
            path.lineTo(getWidth()/2-150,getHeight()-50);
            canvas.drawPath(path,tPaint);

            Path path2 = new Path();
            path2.moveTo(getWidth()/2+150,getHeight()-50);
            path2.lineTo(getWidth()/2+120,getHeight()-20);
            path2.lineTo(getWidth()/2+120,getHeight()-40);
            path2.lineTo(getWidth()/2+30,getHeight()-40);
            path2.lineTo(getWidth()/2+30,getHeight()-60);
            path2.lineTo(getWidth()/2+120,getHeight()-60);
            path2.lineTo(getWidth()/2+120,getHeight()-80);
            path2.lineTo(getWidth()/2+150,getHeight()-50);
            canvas.drawPath(path2,tPaint);
            canvas.drawText("水平拖动可调节频率",getWidth()/2,getHeight()-100,tPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float tx = event.getX();
        float ty = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // While help is showing, the first tap moves to page 1 and returns false, so the
                // rest of that gesture is not delivered here; the second tap stores the preference
                // and falls through to normal handling.
                if(!SPManager.getInstance().getBooleanValueFromSP("equalizerSetting",false)) {
                    guidStep++;
                    if(guidStep < 2) {
                        postInvalidate();
                        return false;
                    } else {
                        SPManager.getInstance().setBooleanValueToSP("equalizerSetting",true);
                    }
                }
                if(listener != null) {
                    // Sent with 0 on every down event that gets past the help check, before the
                    // hit test reports the real index or -1.
                    listener.onTouchDown(this,0);
                }
                if(parentView != null) {
                    parentView.requestDisallowInterceptTouchEvent(true);
                }
                for (int i = 0; i < bandCount; i++) {
                    // The hit box is 120 px square around each point; the lowest index wins where
                    // boxes overlap.
                    if (tx > fps_xs[i] - 60 && tx < fps_xs[i] + 60
                            && ty > points[i] - 60 && ty < points[i] + 60) {
                        touchIndex = i;
                        // y is clamped to the range minY to maxY, so the point can't leave the
                        // gain range.
                        if (ty < minY) {
                            points[i] = minY;
                        } else if (ty > maxY) {
                            points[i] = maxY;
                        } else {
                            points[i] = ty;
                        }
                        if(listener != null) {
                            listener.onTouchDown(this,touchIndex);
                        }
                        postInvalidate();
                        return true;
                    }
                }
                if(listener != null) {
                    listener.onTouchDown(this,-1);
                }
                touchIndex = -1;
            }
            break;
            case MotionEvent.ACTION_MOVE:
                if (touchIndex != -1) {
                    if (ty < minY) {
                        points[touchIndex] = minY;
                    } else if (ty > maxY) {
                        points[touchIndex] = maxY;
                    } else {
                        points[touchIndex] = ty;
                    }
                    int focusBlockL;
                    int focusBlockR;
                    int leftFreq;
                    int rightFreq;
                    // focusBlockL holds the right-hand limit (the next band's x, or the plot's
                    // right edge) and focusBlockR the left-hand limit (the previous band's x, or
                    // the left edge).
                    focusBlockL = getWidth() - getPaddingRight() - 40;
                    focusBlockR = getPaddingLeft() + 80;
                    if(touchIndex > 0) {
                        focusBlockR = fps_xs[touchIndex-1];
                        leftFreq = xFreqs[touchIndex-1];
                    }
                    if(touchIndex < bandCount-1) {
                        focusBlockL = fps_xs[touchIndex+1];
                        rightFreq = xFreqs[touchIndex+1];
                    }
                    // Outer bands stop at the plot edges and inner neighbours keep a 50 px gap.
                    // xFreqs is recomputed only when the finger x is used unchanged; in a clamped
                    // branch the x moves but the band keeps its previous frequency.
                    if(touchIndex == bandCount - 1 && tx > focusBlockL) {
                        fps_xs[touchIndex] = focusBlockL;
                    } else if(touchIndex == 0 && tx < focusBlockR){
                        fps_xs[touchIndex] = focusBlockR;
                    } else {
                        if(touchIndex != bandCount - 1 && tx > focusBlockL - 50) {
                            fps_xs[touchIndex] = focusBlockL - 50;
                        } else if(touchIndex != 0 && tx < focusBlockR + 50){
                            fps_xs[touchIndex] = focusBlockR + 50;
                        } else {
                            fps_xs[touchIndex] = (int)tx;
                            xFreqs[touchIndex] = getFrequery(fps_xs[touchIndex]);
                        }
                    }
                    if(freqEventListener != null) {
                        // Listener updates are throttled to one per 300 ms through lastTime, and
                        // gainValues is refreshed only on those calls.
                        long t = new Date().getTime();
                        if(t - lastTime > 300) {
                            lastTime = t;
                            // Maps y to whole dB: with minY 100, maxY 580 and gain 12, each dB is
                            // 480 / 24 = 20 px, so y 100 gives 24 - 12 = 12, y 340 gives 0 and y
                            // 580 gives -12.
                            curGain = (int) ((maxY - points[touchIndex]) / ((maxY - minY) / (gain * 2)) - gain);
                            gainValues[touchIndex] = curGain;
                            freqEventListener.onTouchMove(this,xFreqs,gainValues);
                        }
                    }
                    postInvalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchIndex != -1) {
                    if (ty < minY) {
                        points[touchIndex] = minY;
                    } else if (ty > maxY) {
                        points[touchIndex] = maxY;
                    } else {
                        points[touchIndex] = ty;
                    }
                    int focusBlockL;
                    int focusBlockR;
                    int leftFreq;
                    int rightFreq;
                    focusBlockL = getWidth() - getPaddingRight() - 40;
                    focusBlockR = getPaddingLeft() + 80;
                    // These defaults only feed the log line below.
                    leftFreq = 31;
                    rightFreq = 16000;
                    if(touchIndex > 0) {
                        focusBlockR = fps_xs[touchIndex-1];
                        leftFreq = xFreqs[touchIndex-1];
                    }
                    if(touchIndex < bandCount-1) {
                        focusBlockL = fps_xs[touchIndex+1];
                        rightFreq = xFreqs[touchIndex+1];
                    }
                    if(touchIndex == bandCount - 1 && tx > focusBlockL) {
                        fps_xs[touchIndex] = focusBlockL;
                    } else if(touchIndex == 0 && tx < focusBlockR){
                        fps_xs[touchIndex] = focusBlockR;
                    } else {
                        if(touchIndex != bandCount - 1 && tx > focusBlockL - 50) {
                            fps_xs[touchIndex] = focusBlockL - 50;
                        } else if(touchIndex != 0 && tx < focusBlockR + 50){
                            fps_xs[touchIndex] = focusBlockR + 50;
                        } else {
                            Log.e("newEQView","\nleftFreq="+leftFreq+",\nrightFreq="+rightFreq+", \nleftMin="+focusBlockR
                                    + ", \nrightMax="+focusBlockL + "，\ntx=" + tx);
                            fps_xs[touchIndex] = (int)tx;
                            xFreqs[touchIndex] = getFrequery(fps_xs[touchIndex]);
                        }
                    }
                    if(freqEventListener != null) {
                        curGain = (int) ((maxY - points[touchIndex]) / ((maxY - minY) / (gain * 2)) - gain);
                        gainValues[touchIndex] = curGain;
                        // Posted 300 ms later on the touch thread's looper; the Runnable reads the
                        // xFreqs and gainValues fields when it runs, so changes made in that gap
                        // are what gets reported.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                freqEventListener.onTouchEnd(EqViewFreq.this,xFreqs,gainValues);
                            }
                        },300);
                    }
                    // Ends the drag, so move events are ignored until a new down event hits a
                    // point.
                    touchIndex = -1;
                }
                postInvalidate();
                break;
        }
        // Down events that hit no point, moves with no selection and every up event end here and
        // return whatever the base class decides.
        return super.onTouchEvent(event);
    }

    public OnFreqTouchEvent getFreqEventListener() {
        return freqEventListener;
    }

    public void setFreqEventListener(OnFreqTouchEvent freqEventListener) {
        this.freqEventListener = freqEventListener;
    }

    @Override
    protected void drawLine(Canvas canvas) {
        // Builds one smooth path through the band points, adding a 0 dB anchor at each plot edge
        // unless the outer band already lies within 5 px of it, then strokes the path and closes
        // it down to maxY for the fill.
        Path wavePath = new Path();
        int w = fps_xs.length;
        float[] ys = new float[points.length + 2];
        int[] xs = new int[fps_xs.length + 2];
        int start = 0;
        if(fps_xs[0] < getPaddingLeft() + 85) {

        } else {
            w++;
            //首端加点
            ys[start] = (minY + maxY) / 2;
            xs[start] = getPaddingLeft() + 80;
            start++;
        }
        // The copy goes after the optional leading anchor, and w assumes fps_xs holds exactly
        // bandCount points, so the trailing anchor lands at index w.
        System.arraycopy(points, 0, ys, start, bandCount);
        System.arraycopy(fps_xs, 0, xs, start, bandCount);
        if(fps_xs[fps_xs.length-1] > getWidth() - getPaddingRight() - 45) {

        } else {
            //尾端加点
            ys[w] = (minY + maxY) / 2;
            xs[w] = getWidth() - getPaddingRight() - 40;
            w++;
        } 

        wavePath.moveTo(xs[0],ys[0]);
        // Each segment is a cubic whose control points follow the slope between the neighbours on
        // either side, scaled by 0.2, and a missing neighbour at either end is replaced by the end
        // point. For points (80,300), (200,200), (320,300), segment 1 gets controls (104,280) and
        // (152,200), so the curve is flat at the peak.
        float rt = 0.2f;
        for(int i=1;i<w;i++) {
            float ry1_0 = i < 2 ? ys[0] : ys[i-2];
            float ry0 = ys[i-1];
            float ryt = ys[i];
            float ry1 = i < w-1 ? ys[i+1] : ys[w-1];
            float rx1_0 = i < 2 ? xs[i] - xs[0] : xs[i] - xs[i-2];
            float rx1 = i < w-1 ? xs[i+1] - xs[i-1] : xs[w-1] - xs[i-1];
            wavePath.cubicTo(xs[i-1] + rx1_0 * rt, ry0 + rt * (ryt - ry1_0),
                    xs[i] - rx1 * rt, ryt - rt * (ry1 - ry0),
                    xs[i], ryt);
        }
        canvas.drawPath(wavePath,linePaint);

        // The path is extended only after it was stroked, so the fill covers the area under the
        // curve without the closing edges appearing in the outline.
        wavePath.lineTo(xs[w - 1], maxY);
        wavePath.lineTo(xs[0], maxY);
        wavePath.close();
        canvas.drawPath(wavePath, fillPaint);
    }

    @Override
    public void setFeqs(String[] feqs) {
        if(feqs == null)
            return;
        super.setFeqs(feqs);
        // k or K becomes 000, so 2k parses as 2000; a value such as 1.5k turns into 1.5000 and
        // Integer.parseInt throws NumberFormatException. A null array returns before anything
        // changes.
        xFreqs = new int[feqs.length];
        feqsValues = new int[feqs.length];
        for(int i=0;i<feqs.length;i++) {
            this.xFreqs[i] = Integer.parseInt(feqs[i].replaceAll("[kK]","000"));
            this.feqsValues[i] = xFreqs[i];
        }
    }

    /**
     * Unlike the String overload, this one does not call super.setFeqs, so only xFreqs and
     * feqsValues change.
     */
    public void setFeqs(int[] feqs) {
        if(feqs == null)
            return;
        Log.e("EEEEE","==================");
        for(int i=0;i<feqs.length;i++){
            Log.e("EEEEE",""+feqs[i]);
        }
        Log.e("EEEEE","=================");
        // Each field gets its own copy, so dragging changes neither the values resetXArray
        // restores nor the caller's data.
        this.xFreqs = feqs.clone();
        this.feqsValues = feqs.clone();
    }

    /**
     * onTouchDown gets 0 and then the hit index or -1, onTouchMove comes at most every 300 ms
     * while dragging, and onTouchEnd comes 300 ms after lifting; both pass the view's own arrays,
     * not copies.
     */
    public interface OnFreqTouchEvent {
        void onTouchDown(EqView view,int touchIndex);
        void onTouchMove(EqView view,int[] xFreqs,int[] gainValues);
        void onTouchEnd(EqView view,int[] xFreqs,int[] gainValues);
    }
}
