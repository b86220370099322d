/*
 * Holds typed, final references to the views of the item_devicelist layout. These are a device
 * image and name, a connection-status image, detail and delete controls, and three battery groups
 * (left, right and box). Each battery group has a LinearLayout, an info text, a
 * BatteryImageViewPop and a text. The static inflate and bind overloads produce an instance
 * through ViewDataBinding and fill in DataBindingUtil.getDefaultComponent() when no component is
 * given. ItemDevicelistBindingImpl finds every view and hands them to the protected constructor.
 */
package com.valnelor.earphonesetup.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.view.BatteryImageViewPop;

public abstract class ItemDevicelistBinding extends ViewDataBinding {
    @NonNull
    public final TextView bBatteryText;
    @NonNull
    public final BatteryImageViewPop bBatteryView;
    /**
     * Only the box group has this extra ImageView; the left and right groups have no counterpart.
     */
    @NonNull
    public final ImageView bWarmInfo;
    @NonNull
    public final LinearLayout boxBatteryLayout;
    @NonNull
    public final TextView boxInfoText;
    @NonNull
    public final ImageView connectStatusTextview;
    @NonNull
    public final ImageView deleteImg;
    @NonNull
    public final TextView detailBtn;
    @NonNull
    public final SimpleDraweeView deviceImgview;
    @NonNull
    public final TextView devicenameTextview;
    @NonNull
    public final TextView lBatteryText;
    @NonNull
    public final BatteryImageViewPop lBatteryView;
    @NonNull
    public final LinearLayout leftBatteryLayout;
    @NonNull
    public final TextView leftInfoText;
    @NonNull
    public final TextView rBatteryText;
    @NonNull
    public final BatteryImageViewPop rBatteryView;
    @NonNull
    public final LinearLayout rightBatteryLayout;
    @NonNull
    public final TextView rightInfoText;
    /**
     * This is not the layout's root. ItemDevicelistBindingImpl fills it with the ConstraintLayout
     * carrying R.id.root_view, which sits inside an outer LinearLayout.
     */
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Parameters are sorted by field name, with case-sensitive ordering, which is why bWarmInfo
     * comes before boxBatteryLayout. ItemDevicelistBindingImpl must cast the matching bindings
     * slot at each position, so adding a view means updating both lists together.
     */
    protected ItemDevicelistBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView bBatteryText, BatteryImageViewPop bBatteryView, ImageView bWarmInfo, LinearLayout boxBatteryLayout, TextView boxInfoText, ImageView connectStatusTextview, ImageView deleteImg, TextView detailBtn, SimpleDraweeView deviceImgview, TextView devicenameTextview, TextView lBatteryText, BatteryImageViewPop lBatteryView, LinearLayout leftBatteryLayout, TextView leftInfoText, TextView rBatteryText, BatteryImageViewPop rBatteryView, LinearLayout rightBatteryLayout, TextView rightInfoText, ConstraintLayout rootView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bBatteryText = bBatteryText;
        this.bBatteryView = bBatteryView;
        this.bWarmInfo = bWarmInfo;
        this.boxBatteryLayout = boxBatteryLayout;
        this.boxInfoText = boxInfoText;
        this.connectStatusTextview = connectStatusTextview;
        this.deleteImg = deleteImg;
        this.detailBtn = detailBtn;
        this.deviceImgview = deviceImgview;
        this.devicenameTextview = devicenameTextview;
        this.lBatteryText = lBatteryText;
        this.lBatteryView = lBatteryView;
        this.leftBatteryLayout = leftBatteryLayout;
        this.leftInfoText = leftInfoText;
        this.rBatteryText = rBatteryText;
        this.rBatteryView = rBatteryView;
        this.rightBatteryLayout = rightBatteryLayout;
        this.rightInfoText = rightInfoText;
        this.rootView = rootView;
    }

    @NonNull
    public static ItemDevicelistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component. When attachToRoot is true the inflated row is added to
        // root, and the binding is returned either way.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemDevicelistBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemDevicelistBinding>inflateInternal(inflater, R.layout.item_devicelist, root, attachToRoot, component);
    }

    @NonNull
    public static ItemDevicelistBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemDevicelistBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and no attachment, so the caller must add the row itself.
        return ViewDataBinding.<ItemDevicelistBinding>inflateInternal(inflater, R.layout.item_devicelist, null, false, component);
    }

    public static ItemDevicelistBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemDevicelistBinding bind(@NonNull View view, @Nullable Object component) {
        // The mapper chooses the binding class by R.layout.item_devicelist. The cast holds only
        // when view is the root of that layout.
        return (ItemDevicelistBinding) bind(component, view, R.layout.item_devicelist);
    }
}
