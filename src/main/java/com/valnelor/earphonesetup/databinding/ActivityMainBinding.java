/*
 * Keeps typed references to twenty views of activity_main, plus the ControlPanelViewData variable.
 * The views cover the earphone name and connection texts, the images and battery views for each
 * side, the button layouts for each side, the find, volume and settings controls, and the connect
 * mask with its dialog text. Every static inflate or bind overload ends in
 * ViewDataBinding.inflateInternal or bind with R.layout.activity_main, and casts the result. The
 * short overloads pass DataBindingUtil.getDefaultComponent(). The constructor stores views that
 * the subclass has already found, and setViewData is left to the subclass.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.ui.device.ControlPanelViewData;
import com.valnelor.earphonesetup.view.BatteryImageViewPop;
import com.valnelor.earphonesetup.view.FindEarphoneView;
import com.valnelor.earphonesetup.view.VolumeProgressView;

/**
 * View references for the activity_main layout (the control panel, live and demo) plus the
 * viewData variable.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout ancLayout;

  @NonNull
  public final LinearLayout connectProgressMask;

  @NonNull
  public final TextView dialogMsg;

  @NonNull
  public final TextView disconnectedText;

  @NonNull
  public final TextView earphoneName;

  @NonNull
  public final FindEarphoneView findearphoneView;

  @NonNull
  public final TextView findviewTitle;

  @NonNull
  public final LinearLayout infoshowLayout;

  /**
   * The battery percentage texts are not among these fields, because the subclass holds them
   * privately and fills them from viewData.
   */
  @NonNull
  public final BatteryImageViewPop leftBatteryView;

  @NonNull
  public final LinearLayout leftButtonLayout;

  @NonNull
  public final LinearLayout leftCallBtnLayout;

  @NonNull
  public final SimpleDraweeView leftDeviceImgview;

  @NonNull
  public final LinearLayout othersettingLayout;

  @NonNull
  public final BatteryImageViewPop rightBatteryView;

  @NonNull
  public final LinearLayout rightButtonLayout;

  @NonNull
  public final LinearLayout rightCallBtnLayout;

  @NonNull
  public final SimpleDraweeView rightDeviceImgview;

  /**
   * The subclass binds this view, making it visible only while viewData.isVirtual() is true.
   */
  @NonNull
  public final TextView virtualTitle;

  @NonNull
  public final VolumeProgressView volumeprogress;

  @NonNull
  public final TextView warminfoTextview;

  /**
   * Written by the subclass's setViewData and returned by getViewData; it stays null until a value
   * is set.
   */
  @Bindable
  protected ControlPanelViewData mViewData;

  /**
   * The arguments are positional, and many share a type such as LinearLayout or TextView, so
   * swapping two of them still compiles but stores the wrong view in a field.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout ancLayout, LinearLayout connectProgressMask, TextView dialogMsg,
      TextView disconnectedText, TextView earphoneName, FindEarphoneView findearphoneView,
      TextView findviewTitle, LinearLayout infoshowLayout, BatteryImageViewPop leftBatteryView,
      LinearLayout leftButtonLayout, LinearLayout leftCallBtnLayout,
      SimpleDraweeView leftDeviceImgview, LinearLayout othersettingLayout,
      BatteryImageViewPop rightBatteryView, LinearLayout rightButtonLayout,
      LinearLayout rightCallBtnLayout, SimpleDraweeView rightDeviceImgview, TextView virtualTitle,
      VolumeProgressView volumeprogress, TextView warminfoTextview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ancLayout = ancLayout;
    this.connectProgressMask = connectProgressMask;
    this.dialogMsg = dialogMsg;
    this.disconnectedText = disconnectedText;
    this.earphoneName = earphoneName;
    this.findearphoneView = findearphoneView;
    this.findviewTitle = findviewTitle;
    this.infoshowLayout = infoshowLayout;
    this.leftBatteryView = leftBatteryView;
    this.leftButtonLayout = leftButtonLayout;
    this.leftCallBtnLayout = leftCallBtnLayout;
    this.leftDeviceImgview = leftDeviceImgview;
    this.othersettingLayout = othersettingLayout;
    this.rightBatteryView = rightBatteryView;
    this.rightButtonLayout = rightButtonLayout;
    this.rightCallBtnLayout = rightCallBtnLayout;
    this.rightDeviceImgview = rightDeviceImgview;
    this.virtualTitle = virtualTitle;
    this.volumeprogress = volumeprogress;
    this.warminfoTextview = warminfoTextview;
  }

  /**
   * The subclass stores the value in mViewData, marks it dirty and requests a rebind, so the views
   * change on the next pass rather than during this call.
   */
  public abstract void setViewData(@Nullable ControlPanelViewData viewData);

  @Nullable
  public ControlPanelViewData getViewData() {
    return mViewData;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root supplies layout params, and attachToRoot decides whether the view is also added to it.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null root and false returns the view with no parent, so the caller must attach
    // getRoot() itself.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes that view is the root of an activity_main layout.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
