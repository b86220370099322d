/*
 * Runs Android tween and property animations, loading every resource through one Context. Most
 * helpers go through simpleAnimation, which loads a tween resource, starts it on a view and, when
 * it ends, hands that view to an optional AnimationFinishListener; startButtonSetting chains four
 * such calls. startDoudong and endDoudong share the isDoudong flag to alternate two animations on
 * a view until stopped. simpleObjectAnimation keeps the last Animator so starting another cancels
 * it and suppresses its finish callback, and openAnimation animates a "height" property through
 * ViewWrapper.
 */
package com.valnelor.earphonesetup.manager;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.view.ViewWrapper;

public class AnimationManager {
    /**
     * Used only to load animation and animator resources.
     */
    private final Context mContext;
    /**
     * Checked at the end of each animation in the alternating pair: true starts the other one,
     * false clears the view's animation. One flag serves every view, so endDoudong stops all loops
     * at their next end.
     */
    private boolean isDoudong;
    /**
     * Most recent Animator from simpleObjectAnimation, kept so the next call can cancel it.
     */
    private Animator oldObjectAnimation;
    public AnimationManager(Context context) {
        mContext = context;
    }

    public void itemDelete(View view, AnimationFinishListener listener) {
        simpleAnimation(view, R.anim.item_delete, listener);
    }

    public void endDoudong() {
        isDoudong = false;
    }

    public void startDoudong(final View v) {
        isDoudong = true;
        // The flag is set before this check, so if endDoudong was called but the running animation
        // has not ended yet, calling again just lets the existing loop continue.
        if (v.getAnimation() != null) {
            return;
        }
        final Animation anim1 = AnimationUtils.loadAnimation(mContext, R.anim.delete_first);
        final Animation anim2 = AnimationUtils.loadAnimation(mContext, R.anim.delete_second);
        v.startAnimation(anim1);
        anim1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation makes v.getAnimation() null again, so a later
                // startDoudong starts a fresh loop instead of returning early.
                if (isDoudong) {
                    v.startAnimation(anim2);
                } else {
                    v.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (isDoudong) {
                    v.startAnimation(anim1);
                } else {
                    v.clearAnimation();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void faceIn(View view, AnimationFinishListener listener) {
        simpleAnimation(view, R.anim.view_fatein, listener);
    }

    public void faceout(View view, AnimationFinishListener listener) {
        simpleAnimation(view, R.anim.view_fateout, listener);
    }

    // 全屏显示tab按钮
    public void fullTopShow(View view, AnimationFinishListener listener) {
        simpleAnimation(view, R.anim.topbar_show, listener);
    }

    // 全屏隐藏tab按钮
    public void fullTopHide(View view, AnimationFinishListener listener) {
        simpleAnimation(view, R.anim.topbar_hide, listener);
    }

    // 全屏显示下部按钮
    public void fullToolShow(View view, AnimationFinishListener listener) {
        simpleAnimation(view, R.anim.toolbar_show, listener);
    }

    // 全屏隐藏下部按钮
    public void fullToolHide(View view, AnimationFinishListener listener) {
        simpleAnimation(view, R.anim.toolbar_hide, listener);
    }

    // 简单的动画
    public Animation simpleAnimation(View view, int resId, AnimationFinishListener listener) {
        // A new Animation is loaded on each call, so views animated at the same time never share
        // one instance.
        Animation animation =  AnimationUtils.loadAnimation(mContext, resId);
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is optional; with null the animation simply runs.
                if (listener != null) {
                    listener.onAnimationFinish(view);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Returned so callers can adjust or cancel the running animation.
        return animation;
    }

    public void simpleObjectAnimation(View view, int resId, AnimationFinishListener listener) {
        // Cancelling fires onAnimationCancel and then onAnimationEnd on the earlier animator,
        // whose own flag then keeps its finish listener from running.
        if (oldObjectAnimation != null) {
            oldObjectAnimation.cancel();
        }
        Animator animator = AnimatorInflater.loadAnimator(mContext, resId);
        animator.setTarget(view);
        animator.start();
        oldObjectAnimation = animator;
        // A one-element array, because the anonymous listener can capture only effectively final
        // locals yet must change this flag.
        boolean[] isCancel = new boolean[1];
        isCancel[0] = false;

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                Log.e("OBJAnimation", "start");
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                Log.e("OBJAnimation", "end");
                // The finish callback runs only on natural completion: with two quick calls, the
                // first animator is cancelled and its listener skipped, while the second runs to
                // the end and calls its listener.
                if (!isCancel[0]) {
                    if (listener != null) {
                        listener.onAnimationFinish(view);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                Log.e("OBJAnimation", "cancel");
                isCancel[0] = true;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                Log.e("OBJAnimation", "repeat");
            }
        });
    }

    /**
     * Plays view_bigger, view_smaller, view_bigger2 and view_normal one after another on the same
     * view, each started from the previous one's finish callback; the last callback does nothing.
     */
    public void startButtonSetting(View view) {// 点击后的按键的动画
        AnimationFinishListener listener = new AnimationFinishListener() {
            @Override
            public void onAnimationFinish(View smallerView) {
                AnimationFinishListener listener1 = new AnimationFinishListener() {
                    @Override
                    public void onAnimationFinish(View bigger2View) {
                        AnimationFinishListener listener2 = new AnimationFinishListener() {
                            @Override
                            public void onAnimationFinish(View normalView) {
                                AnimationFinishListener listener3 = new AnimationFinishListener() {
                                    @Override
                                    public void onAnimationFinish(View finishedView) {

                                    }
                                };
                                simpleAnimation(normalView, R.anim.view_normal, listener3);
                            }
                        };
                        simpleAnimation(bigger2View, R.anim.view_bigger2, listener2);
                    }
                };
                simpleAnimation(smallerView, R.anim.view_smaller, listener1);

            }
        };
        simpleAnimation(view, R.anim.view_bigger, listener);
    }

    // 动画结束回调
    public interface AnimationFinishListener {
        void onAnimationFinish(View view);
    }

    // 展开或收起的高度动画
    public void openAnimation(final View view, boolean isOpen, int maxHeight, AnimatorListenerAdapter listener) {
        // The animator sets "height" on the wrapper rather than on the view itself.
        ViewWrapper wrapper = new ViewWrapper(view);//  把wrapper当着我们要执行动画的view
        ObjectAnimator animator;
        if (isOpen) {
            // Made visible before growing from 0 so the growth shows; closing leaves visibility as
            // it is for the caller's listener to change.
            view.setVisibility(View.VISIBLE);
            // With maxHeight 300, opening runs the height from 0 to 300 over the 200 ms set below,
            // and closing runs it from 300 to 0.
            animator = ObjectAnimator.ofInt(wrapper, "height", 0, maxHeight);
        } else {
            animator = ObjectAnimator.ofInt(wrapper, "height", maxHeight, 0);
        }
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(listener);
        animator.start();
    }
}
