/*
 * Base binding for the activity_login_v2 layout, which exposes no views and no variable, only
 * static entry points. Each inflate or bind overload ends in ViewDataBinding.inflateInternal or
 * bind with R.layout.activity_login_v2, and casts the result to this type. The short forms supply
 * DataBindingUtil.getDefaultComponent(). Callers reach the view tree through getRoot().
 */
package com.valnelor.earphonesetup.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnelor.earphonesetup.R;

/**
 * Binding for the activity_login_v2 layout (the sign-in page). It has no views with ids
 * and no variable.
 */
public abstract class ActivityLoginV2Binding extends ViewDataBinding {
  protected ActivityLoginV2Binding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ActivityLoginV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are passed on unchanged: root supplies layout params, and attachToRoot
    // decides whether the new view is added to it.
    return ViewDataBinding.<ActivityLoginV2Binding>inflateInternal(inflater, R.layout.activity_login_v2, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLoginV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLoginV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the view comes back with no parent.
    return ViewDataBinding.<ActivityLoginV2Binding>inflateInternal(inflater, R.layout.activity_login_v2, null, false, component);
  }

  public static ActivityLoginV2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginV2Binding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes that view is the root of an activity_login_v2 layout.
    return (ActivityLoginV2Binding)bind(component, view, R.layout.activity_login_v2);
  }
}
