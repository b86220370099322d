/*
 * Abstract data-binding base for activity_devicelist. It exposes four flag image views, a
 * NoScrollViewPager, four radio buttons and a MyRadioGroup as final fields, plus a bindable
 * MainControlViewData. Static inflate overloads inflate R.layout.activity_devicelist via
 * inflateInternal, and bind overloads attach to a view that already exists; overloads without a
 * component pass DataBindingUtil's default component to the deprecated ones. setViewData is
 * abstract, so the concrete binding decides how the data reaches the views.
 */
package com.valnelor.earphonesetup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.ui.MainControlViewData;
import com.valnelor.earphonesetup.view.MyRadioGroup;
import com.valnelor.earphonesetup.view.NoScrollViewPager;

public abstract class ActivityDevicelistBinding extends ViewDataBinding {
  /**
   * The flag images are numbered 1 to 4 while the radio buttons run 0 to 3; keep that offset in
   * mind when relating them by index.
   */
  @NonNull
  public final ImageView item1Flag;

  @NonNull
  public final ImageView item2Flag;

  @NonNull
  public final ImageView item3Flag;

  @NonNull
  public final ImageView item4Flag;

  /**
   * NoScrollViewPager and MyRadioGroup are view types from this app's view package.
   */
  @NonNull
  public final NoScrollViewPager mainPagerview;

  @NonNull
  public final RadioButton rbTab0;

  @NonNull
  public final RadioButton rbTab1;

  @NonNull
  public final RadioButton rbTab2;

  @NonNull
  public final RadioButton rbTab3;

  @NonNull
  public final MyRadioGroup rgMainTab;

  @Bindable
  protected MainControlViewData mViewData;

  /**
   * Views arrive in this parameter order, and each is assigned to the field of the same name.
   */
  protected ActivityDevicelistBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView item1Flag, ImageView item2Flag, ImageView item3Flag, ImageView item4Flag,
      NoScrollViewPager mainPagerview, RadioButton rbTab0, RadioButton rbTab1, RadioButton rbTab2,
      RadioButton rbTab3, MyRadioGroup rgMainTab) {
    super(_bindingComponent, _root, _localFieldCount);
    this.item1Flag = item1Flag;
    this.item2Flag = item2Flag;
    this.item3Flag = item3Flag;
    this.item4Flag = item4Flag;
    this.mainPagerview = mainPagerview;
    this.rbTab0 = rbTab0;
    this.rbTab1 = rbTab1;
    this.rbTab2 = rbTab2;
    this.rbTab3 = rbTab3;
    this.rgMainTab = rgMainTab;
  }

  public abstract void setViewData(@Nullable MainControlViewData viewData);

  @Nullable
  public MainControlViewData getViewData() {
    return mViewData;
  }

  @NonNull
  public static ActivityDevicelistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With the default component, attachToRoot decides whether the inflated root is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDevicelistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the binding for R.layout.activity_devicelist, typed to this class.
    return ViewDataBinding.<ActivityDevicelistBinding>inflateInternal(inflater, R.layout.activity_devicelist, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDevicelistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDevicelistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and attachToRoot false, so the layout is inflated without a container.
    return ViewDataBinding.<ActivityDevicelistBinding>inflateInternal(inflater, R.layout.activity_devicelist, null, false, component);
  }

  public static ActivityDevicelistBinding bind(@NonNull View view) {
    // Binds an already inflated view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDevicelistBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the result of ViewDataBinding.bind for this layout id.
    return (ActivityDevicelistBinding)bind(component, view, R.layout.activity_devicelist);
  }
}
