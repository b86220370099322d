/*
 * Abstract data-binding base for the activity_background_setting_v2 layout. It exposes two
 * id-bearing views as final fields, holds the bound BackgroundSettingViewData, and offers static
 * factories that either inflate the layout or bind a view that is already inflated. Each overload
 * without a component argument passes DataBindingUtil's default component to its deprecated
 * counterpart, and those call inflateInternal or ViewDataBinding.bind with this layout's resource
 * id. The concrete subclass implements setViewData and decides how the data reaches the views.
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
import android.widget.TextView;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.activity.BackgroundSettingViewData;

public abstract class ActivityBackgroundSettingV2Binding extends ViewDataBinding {
  /**
   * Public and final, so callers reach the view directly; the subclass passes it in from its
   * bindings array.
   */
  @NonNull
  public final ImageView stepImgview;

  @NonNull
  public final TextView stepInfotext;

  @Bindable
  protected BackgroundSettingViewData mViewData;

  protected ActivityBackgroundSettingV2Binding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView stepImgview, TextView stepInfotext) {
    // ViewDataBinding keeps the root and the local field count; the view arguments below are
    // stored as they are.
    super(_bindingComponent, _root, _localFieldCount);
    this.stepImgview = stepImgview;
    this.stepInfotext = stepInfotext;
  }

  public abstract void setViewData(@Nullable BackgroundSettingViewData viewData);

  @Nullable
  public BackgroundSettingViewData getViewData() {
    return mViewData;
  }

  @NonNull
  public static ActivityBackgroundSettingV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBackgroundSettingV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout resource and returns its binding typed to this class.
    return ViewDataBinding.<ActivityBackgroundSettingV2Binding>inflateInternal(inflater, R.layout.activity_background_setting_v2, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBackgroundSettingV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBackgroundSettingV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and attachToRoot false, so the layout is inflated detached and not added
    // anywhere.
    return ViewDataBinding.<ActivityBackgroundSettingV2Binding>inflateInternal(inflater, R.layout.activity_background_setting_v2, null, false, component);
  }

  public static ActivityBackgroundSettingV2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBackgroundSettingV2Binding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds a view already inflated from this layout instead of inflating a new one.
    return (ActivityBackgroundSettingV2Binding)bind(component, view, R.layout.activity_background_setting_v2);
  }
}
