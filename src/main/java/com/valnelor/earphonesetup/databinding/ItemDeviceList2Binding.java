/*
 * Holds typed, final references to the views of the item_device_list2 layout and offers static
 * ways to obtain them. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * R.layout.item_device_list2. The bind overloads ask ViewDataBinding to wrap a view that has
 * already been inflated. Overloads without a component argument fill in
 * DataBindingUtil.getDefaultComponent(). ItemDeviceList2BindingImpl finds each view and passes
 * them all into the protected constructor.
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
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.view.RoundLayout;

public abstract class ItemDeviceList2Binding extends ViewDataBinding {
    @NonNull
    public final RoundLayout deleteLayout;
    @NonNull
    public final SimpleDraweeView deviceBoxImage;
    @NonNull
    public final TextView devicenameTextview;
    @NonNull
    public final TextView leftBattery;
    @NonNull
    public final TextView leftBatteryTv;
    @NonNull
    public final SimpleDraweeView leftDeviceImgview;
    @NonNull
    public final RoundLayout refreshLayout;
    @NonNull
    public final TextView rightBattery;
    @NonNull
    public final TextView rightBatteryTv;
    @NonNull
    public final SimpleDraweeView rightDeviceImgview;
    @NonNull
    public final ConstraintLayout rootView;

    /**
     * Stores each view the subclass has already found, exactly once. _localFieldCount is the
     * number of observable fields the base class tracks; ItemDeviceList2BindingImpl passes 0.
     */
    protected ItemDeviceList2Binding(Object _bindingComponent, View _root, int _localFieldCount, RoundLayout deleteLayout, SimpleDraweeView deviceBoxImage, TextView devicenameTextview, TextView leftBattery, TextView leftBatteryTv, SimpleDraweeView leftDeviceImgview, RoundLayout refreshLayout, TextView rightBattery, TextView rightBatteryTv, SimpleDraweeView rightDeviceImgview, ConstraintLayout rootView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.deleteLayout = deleteLayout;
        this.deviceBoxImage = deviceBoxImage;
        this.devicenameTextview = devicenameTextview;
        this.leftBattery = leftBattery;
        this.leftBatteryTv = leftBatteryTv;
        this.leftDeviceImgview = leftDeviceImgview;
        this.refreshLayout = refreshLayout;
        this.rightBattery = rightBattery;
        this.rightBatteryTv = rightBatteryTv;
        this.rightDeviceImgview = rightDeviceImgview;
        this.rootView = rootView;
    }

    @NonNull
    public static ItemDeviceList2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default component so callers need not pass one. As with
        // LayoutInflater.inflate, attachToRoot decides whether the new row is added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemDeviceList2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemDeviceList2Binding>inflateInternal(inflater, R.layout.item_device_list2, root, attachToRoot, component);
    }

    @NonNull
    public static ItemDeviceList2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemDeviceList2Binding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with false inflates the row on its own, so the caller must add it to a
        // parent.
        return ViewDataBinding.<ItemDeviceList2Binding>inflateInternal(inflater, R.layout.item_device_list2, null, false, component);
    }

    public static ItemDeviceList2Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemDeviceList2Binding bind(@NonNull View view, @Nullable Object component) {
        // The mapper picks the binding class registered for R.layout.item_device_list2. The cast
        // holds only when view is the root of that layout.
        return (ItemDeviceList2Binding) bind(component, view, R.layout.item_device_list2);
    }
}
