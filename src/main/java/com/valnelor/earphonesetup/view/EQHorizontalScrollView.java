package com.valnelor.earphonesetup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * The horizontal strip of EQ presets. Its single child is a LinearLayout of items; showItem
 * brings one item into view, and an attached EQIndicatorView follows every scroll.
 */
public class EQHorizontalScrollView extends HorizontalScrollView {

    private EQIndicatorView indicatorView;

    public EQHorizontalScrollView(Context context) {
        super(context);
    }

    public EQHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorView(EQIndicatorView indicatorView) {
        this.indicatorView = indicatorView;
        updateIndicator();
    }

    /**
     * Scrolls so that item index of the inner LinearLayout is centred as far as the strip allows.
     * It runs after the next layout, so it also works right after the items were added.
     */
    public void showItem(final int index) {
        post(new Runnable() {
            @Override
            public void run() {
                if (getChildCount() == 0) {
                    return;
                }
                ViewGroup inner = (ViewGroup) getChildAt(0);
                View item = inner.getChildAt(index);
                if (item != null) {
                    smoothScrollTo(item.getLeft() + item.getWidth() / 2 - getWidth() / 2, 0);
                }
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateIndicator();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateIndicator();
    }

    private void updateIndicator() {
        if (indicatorView == null || getChildCount() == 0) {
            return;
        }
        int contentWidth = getChildAt(0).getWidth();
        if (contentWidth <= 0) {
            return;
        }
        indicatorView.setPosition((float) getScrollX() / contentWidth, (float) getWidth() / contentWidth);
    }
}
