/*
 * Abstract binding class for the activity_video layout. Its three views are set once by the
 * protected constructor and exposed as final fields. Each static inflate or bind overload ends in
 * ViewDataBinding's inflateInternal or bind with this layout's id; the overloads without a
 * component pass DataBindingUtil's default component to the deprecated ones that take it.
 */
package com.valnelor.earphonesetup.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnelor.earphonesetup.R;

/**
 * View references for the activity_video layout (the help video player). It declares no
 * variable.
 */
public abstract class ActivityVideoBinding extends ViewDataBinding {
  @NonNull
  public final TextView infoText;

  @NonNull
  public final SurfaceView surface;

  @NonNull
  public final TextView titleText;

  /**
   * The views arrive already cast by the subclass, which also passes 0 as _localFieldCount because
   * it observes no fields.
   */
  protected ActivityVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView infoText, SurfaceView surface, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.infoText = infoText;
    this.surface = surface;
    this.titleText = titleText;
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the inflated tree to root, so root may be null only when attachToRoot
    // is false.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityVideoBinding>inflateInternal(inflater, R.layout.activity_video, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the inflated root gets no layout parameters from a
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityVideoBinding>inflateInternal(inflater, R.layout.activity_video, null, false, component);
  }

  public static ActivityVideoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVideoBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from activity_video.
    return (ActivityVideoBinding)bind(component, view, R.layout.activity_video);
  }
}
