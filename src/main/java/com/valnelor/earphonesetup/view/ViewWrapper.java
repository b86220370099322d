package com.valnelor.earphonesetup.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Gives a view an int property "height" for ObjectAnimator. Setting it writes the layout params'
 * height and requests a new layout.
 */
public class ViewWrapper {

    private final View target;

    public ViewWrapper(View target) {
        this.target = target;
    }

    public int getHeight() {
        return target.getLayoutParams().height;
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = target.getLayoutParams();
        params.height = height;
        target.setLayoutParams(params);
        target.requestLayout();
    }
}
