/*
 * Keeps typed references to the pager, the three tab radio buttons and the radio group of the
 * activity_devicelist_noshop layout, plus the MainControlViewData variable. Every static inflate
 * or bind overload ends in ViewDataBinding.inflateInternal or bind with
 * R.layout.activity_devicelist_noshop, and casts the result to this type. The short overloads pass
 * DataBindingUtil.getDefaultComponent() in place of an explicit component. The constructor only
 * stores views that the subclass has already found, so these fields are fixed once it returns.
 * Writing the variable is left to the subclass's setViewData.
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
import android.widget.RadioButton;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.ui.MainControlViewData;
import com.valnelor.earphonesetup.view.MyRadioGroup;
import com.valnelor.earphonesetup.view.NoScrollViewPager;

/**
 * View references for the activity_devicelist_noshop layout (the tab screen without the shop)
 * plus the viewData variable.
 */
public abstract class ActivityDevicelistNoshopBinding extends ViewDataBinding {
  @NonNull
  public final NoScrollViewPager mainPagerview;

  @NonNull
  public final RadioButton rbTab0;

  @NonNull
  public final RadioButton rbTab1;

  @NonNull
  public final RadioButton rbTab2;

  @NonNull
  public final MyRadioGroup rgMainTab;

  /**
   * Written by the subclass's setViewData and read back by getViewData; it stays null until a
   * value is set.
   */
  @Bindable
  protected MainControlViewData mViewData;

  /**
   * The views are passed in by position, and three of them share the RadioButton type, so a caller
   * that swaps them still compiles but wires the wrong tab.
   */
  protected ActivityDevicelistNoshopBinding(Object _bindingComponent, View _root,
      int _localFieldCount, NoScrollViewPager mainPagerview, RadioButton rbTab0, RadioButton rbTab1,
      RadioButton rbTab2, MyRadioGroup rgMainTab) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainPagerview = mainPagerview;
    this.rbTab0 = rbTab0;
    this.rbTab1 = rbTab1;
    this.rbTab2 = rbTab2;
    this.rgMainTab = rgMainTab;
  }

  public abstract void setViewData(@Nullable MainControlViewData viewData);

  @Nullable
  public MainControlViewData getViewData() {
    return mViewData;
  }

  @NonNull
  public static ActivityDevicelistNoshopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout params to the inflated view, and attachToRoot decides whether the view
    // is also added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDevicelistNoshopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDevicelistNoshopBinding>inflateInternal(inflater, R.layout.activity_devicelist_noshop, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDevicelistNoshopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDevicelistNoshopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the view is returned detached, and the caller must
    // add getRoot() to a parent itself.
    return ViewDataBinding.<ActivityDevicelistNoshopBinding>inflateInternal(inflater, R.layout.activity_devicelist_noshop, null, false, component);
  }

  public static ActivityDevicelistNoshopBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDevicelistNoshopBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes that view is the root of an activity_devicelist_noshop layout.
    return (ActivityDevicelistNoshopBinding)bind(component, view, R.layout.activity_devicelist_noshop);
  }
}
