/*
 * Shows its children as a horizontal carousel that steps one page at a time, either on a repeating
 * timer or after a horizontal swipe. Page k sits at scroll offset -k*w, where w is
 * (int)(SCREEN_WIDTH*0.8)+30, and curShow cycles through 1 to getChildCount()-2. Each step gives
 * the Scroller a move of exactly one w, and computeScroll applies it frame by frame. The timer is
 * a self-reposting message 14 on mHandler, gated by isPlay. Attach, resume and event code 17 start
 * it; detach, pause and code 16 stop it.
 */
package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.valnelor.base.BaseActivity;
import com.valnelor.earphonesetup.model.EventBusMessage;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScrollLinearLayoutR extends LinearLayout {

    private Scroller mScroller;
    private float mXMove, mXDown, mXLastMove;
    private int mTouchSlop;
    private Context mContext;
    /**
     * Milliseconds between auto-advances, and also the wait after a touch before the next one.
     */
    private final int DelayTime = 5000;
    /**
     * Index of the page shown, kept within 1..getChildCount()-2. The start and end offsets of
     * every step are derived from it.
     */
    private int curShow = 1;
    boolean isMove;
    /**
     * Carries message 14, the auto-advance tick. Each sender removes any pending 14 first, so
     * ticks never stack.
     */
    Handler mHandler = new MyHandler(ScrollLinearLayoutR.this);
    private boolean isPlay;

    public ScrollLinearLayoutR(Context context) {
        super(context);
        initView(context);
    }

    public ScrollLinearLayoutR(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScrollLinearLayoutR(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ScrollLinearLayoutR(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }


    private void initView(Context context) {
        mContext = context;
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        // Arms the first auto-advance. The opening scroll then moves from 0 to page 1, one step.
        autoPlay();
        curShow = 1;
        mScroller.startScroll(0, 0, -((int) (BaseActivity.SCREEN_WIDTH * 0.8) + 30), 0);
    }

    /**
     * Cancels the pending tick and posts a new one DelayTime later, so repeated calls restart the
     * wait instead of adding ticks.
     */
    private void autoPlay() {
        isPlay = true;
        mHandler.removeMessages(14);
        mHandler.sendEmptyMessageDelayed(14, DelayTime);
    }

    /**
     * Clearing isPlay is what keeps touch handling and the tick handler from re-arming the timer
     * afterwards.
     */
    private void stopPlay() {
        mHandler.removeMessages(14);
        isPlay = false;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so codes 16 and 17 reach this view
        // only while it is attached.
        EventBus.getDefault().register(this);
        Log.e("ScrollVIew", "onAttachedToWindow");
        autoPlay();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventBusMessage message) {
        // code 16 stops the auto play, code 17 resumes it
        switch (message.getCode()) {
            case 16:
                stopPlay();
                break;
            case 17:
                autoPlay();
                break;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        Log.e("ScrollVIew", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        stopPlay();
    }

    /**
     * Public hooks for a caller to restart or halt the timer; they do nothing else.
     */
    public void onResume() {
        autoPlay();
    }

    public void onPause() {
        stopPlay();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.e("ScrollLinear", "========$$$$$$$$$" + ev.getAction() + "$$$$$$$$$==========");
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN is read only here, not in onTouchEvent, so this mXDown is the
                // reference for both the slop test and the swipe distance at ACTION_UP.
                mXDown = ev.getRawX();
                mXLastMove = mXDown;
                isMove = false;
                // A touch puts the pending auto-advance off by a whole delay: a tap, or a gesture
                // that a child or the list keeps, never reaches onTouchEvent's ACTION_UP.
                if (isPlay)
                    autoPlay();
                break;
            case MotionEvent.ACTION_MOVE:
                mXMove = ev.getRawX();
                float diff = Math.abs(mXMove - mXDown);
                mXLastMove = mXMove;
                // Once the finger has moved more than the paging slop from the down point,
                // returning true takes the rest of the gesture from the children. isMove stays
                // true until the next ACTION_DOWN.
                if (diff > mTouchSlop) {
                    Log.e("ScrollLinear", "xMove=" + mXMove);
                    isMove = true;
                }
                return isMove;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Log.e("ScrollLinear", "========<<<<" + event.getAction() + ">>>>>>==========");
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("ScrollLinear", "========\\\\\\\\" + event.getAction() + "/////==========");
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mXMove = event.getRawX();
                mXLastMove = mXMove;
                break;
            case MotionEvent.ACTION_UP:
                // Swipes of 30 px or less change no page but still re-arm the timer, unless auto
                // play is stopped.
                float rawX = event.getRawX(); //向右滑动是增加是向左滑动减少
                if (isPlay)
                    autoPlay();
                // A finger moving left steps back one page. The scroll starts one page away at
                // -(curShow+1)*w and moves +w to -curShow*w. Below page 1 it wraps to page
                // getChildCount()-2, starting from -(getChildCount()-1)*w.
                if (rawX - mXDown < -30) {
                    curShow--;
                    if (curShow < 1) {
                        curShow = getChildCount() - 2;
                        Log.e("ScrollLinear", "up======" + curShow);
                        Log.e("ScrollLinear", "first view");
                        int to = -((int) (BaseActivity.SCREEN_WIDTH * 0.8) + 30) * (getChildCount() - 1);

                        mScroller.startScroll(to, 0, (int) (BaseActivity.SCREEN_WIDTH * 0.8) + 30, 0);
                    } else {
                        Log.e("ScrollLinear", "up==move====" + curShow);
                        int to = -(curShow + 1) * ((int) (BaseActivity.SCREEN_WIDTH * 0.8) + 30);
                        mScroller.startScroll(to, 0, (int) (BaseActivity.SCREEN_WIDTH * 0.8) + 30, 0);
                    }
                } else if (rawX - mXDown > 30) {
                    // A finger moving right steps forward just like the timer tick. Past the last
                    // page, curShow wraps to 1 and the scroll runs from 0 to -w.
                    curShow++;
                    if (curShow > getChildCount() - 2) {
                        curShow = 1;
                        mScroller.startScroll(0, 0, -((int) (BaseActivity.SCREEN_WIDTH * 0.8) + 30), 0);

                    } else {
                        int to = (1 - curShow) * ((int) (BaseActivity.SCREEN_WIDTH * 0.8) + 30);
                        mScroller.startScroll(to, 0, -((int) (BaseActivity.SCREEN_WIDTH * 0.8) + 30), 0);
                    }
                }
                invalidate();
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override

    public void computeScroll() {
        // computeScrollOffset turns false once the Scroller finishes, which ends the redraw loop;
        // until then each frame sets the scroll position.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }


    private class MyHandler extends Handler {
        private final WeakReference<ScrollLinearLayoutR> scrollLinearLayoutWeakReference;

        public MyHandler(ScrollLinearLayoutR scrollLinearLayout) {
            scrollLinearLayoutWeakReference = new WeakReference<>(scrollLinearLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 14) {
                // Example: w = 830 and five children give pages 1 to 3. From page 1 the tick
                // scrolls from -830 to -1660. From page 3 it wraps curShow to 1 and scrolls from 0
                // to -830.
                curShow++;  //不用担心curShow会太大，在重新滑动时有判断

                if (curShow > getChildCount() - 2) {
                    curShow = 1;
                    mScroller.startScroll(0, 0, -((int) (BaseActivity.SCREEN_WIDTH * 0.8) + 30), 0);
                    Log.e("ScrollLinear", "curShow" + curShow);
                } else {
                    int to = (1 - curShow) * ((int) (BaseActivity.SCREEN_WIDTH * 0.8) + 30);
                    mScroller.startScroll(to, 0, -((int) (BaseActivity.SCREEN_WIDTH * 0.8) + 30), 0);
                    Log.e("ScrollLinear", "curShow" + to + ", " + curShow + " " + getChildCount());
                }
                invalidate();



                // Re-posting only while isPlay holds makes the tick repeat every DelayTime until
                // stopPlay runs.
                if (isPlay) {
                    mHandler.removeMessages(14);
                    mHandler.sendEmptyMessageDelayed(14, DelayTime);
                }
            }


        }
    }


}
