/*
 * Abstract data-binding base for activity_device_list_custom. It exposes fifteen id-bearing views
 * of the layout as final fields, holds a DeviceMainFragmentViewData, and provides static inflate
 * and bind factories. The overloads without a component delegate to the deprecated ones with
 * DataBindingUtil's default component, and those call inflateInternal or ViewDataBinding.bind with
 * this layout's resource id. The subclass receives the views from mapBindings and passes them up
 * through the constructor, so every field is set once, before any caller can read it.
 */
package com.valnelor.earphonesetup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.ui.device.DeviceMainFragmentViewData;
import com.valnelor.earphonesetup.view.RoundLayout;

public abstract class ActivityDeviceListCustomBinding extends ViewDataBinding {
  /**
   * RoundLayout comes from this app's view package; the fields are public so callers reach views
   * directly without findViewById.
   */
  @NonNull
  public final RoundLayout addLayout;

  @NonNull
  public final RoundLayout deleteLayout;

  /**
   * SimpleDraweeView is Fresco's image view, used here for all three image fields.
   */
  @NonNull
  public final SimpleDraweeView deviceBoxImage;

  @NonNull
  public final ListView deviceListview;

  @NonNull
  public final TextView deviceStatus;

  @NonNull
  public final TextView devicenameTextview;

  @NonNull
  public final TextView earphoneName;

  @NonNull
  public final TextView leftBattery;

  @NonNull
  public final TextView leftBatteryTv;

  @NonNull
  public final SimpleDraweeView leftDeviceImgview;

  @NonNull
  public final ConstraintLayout noDeviceLayout;

  @NonNull
  public final TextView rightBattery;

  @NonNull
  public final TextView rightBatteryTv;

  @NonNull
  public final SimpleDraweeView rightDeviceImgview;

  @NonNull
  public final ConstraintLayout titleBar;

  @Bindable
  protected DeviceMainFragmentViewData mViewData;

  /**
   * The subclass casts its bindings slots in this parameter order; a type mismatch throws
   * ClassCastException there, while swapping two TextViews would silently assign the wrong views.
   */
  protected ActivityDeviceListCustomBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RoundLayout addLayout, RoundLayout deleteLayout,
      SimpleDraweeView deviceBoxImage, ListView deviceListview, TextView deviceStatus,
      TextView devicenameTextview, TextView earphoneName, TextView leftBattery,
      TextView leftBatteryTv, SimpleDraweeView leftDeviceImgview, ConstraintLayout noDeviceLayout,
      TextView rightBattery, TextView rightBatteryTv, SimpleDraweeView rightDeviceImgview,
      ConstraintLayout titleBar) {
    // ViewDataBinding keeps the root and the local field count.
    super(_bindingComponent, _root, _localFieldCount);
    this.addLayout = addLayout;
    this.deleteLayout = deleteLayout;
    this.deviceBoxImage = deviceBoxImage;
    this.deviceListview = deviceListview;
    this.deviceStatus = deviceStatus;
    this.devicenameTextview = devicenameTextview;
    this.earphoneName = earphoneName;
    this.leftBattery = leftBattery;
    this.leftBatteryTv = leftBatteryTv;
    this.leftDeviceImgview = leftDeviceImgview;
    this.noDeviceLayout = noDeviceLayout;
    this.rightBattery = rightBattery;
    this.rightBatteryTv = rightBatteryTv;
    this.rightDeviceImgview = rightDeviceImgview;
    this.titleBar = titleBar;
  }

  public abstract void setViewData(@Nullable DeviceMainFragmentViewData viewData);

  @Nullable
  public DeviceMainFragmentViewData getViewData() {
    return mViewData;
  }

  @NonNull
  public static ActivityDeviceListCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Example: inflate(inflater, parent, false) returns a binding whose root is not yet added to
    // parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeviceListCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.activity_device_list_custom and returns the binding typed
    // to this class.
    return ViewDataBinding.<ActivityDeviceListCustomBinding>inflateInternal(inflater, R.layout.activity_device_list_custom, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDeviceListCustomBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, through the overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDeviceListCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and attachToRoot false, so the root is created detached.
    return ViewDataBinding.<ActivityDeviceListCustomBinding>inflateInternal(inflater, R.layout.activity_device_list_custom, null, false, component);
  }

  public static ActivityDeviceListCustomBinding bind(@NonNull View view) {
    // For a view that was already inflated from this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDeviceListCustomBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the returned binding was created for this layout.
    return (ActivityDeviceListCustomBinding)bind(component, view, R.layout.activity_device_list_custom);
  }
}
