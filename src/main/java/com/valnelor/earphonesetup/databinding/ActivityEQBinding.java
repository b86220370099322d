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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.ui.device.EqualizerViewData;
import com.valnelor.earphonesetup.view.EQHorizontalScrollView;
import com.valnelor.earphonesetup.view.EQIndicatorView;
import com.valnelor.earphonesetup.view.EqViewV2;

/**
 * View references for the activity_e_q layout plus the viewData variable. Instances come
 * from the inflate and bind factories below.
 */
public abstract class ActivityEQBinding extends ViewDataBinding {
  @NonNull
  public final ImageView deviceiconImg;

  @NonNull
  public final LinearLayout eqBglayout;

  @NonNull
  public final LinearLayout eqListlayout;

  @NonNull
  public final EQHorizontalScrollView eqScrollview;

  @NonNull
  public final EqViewV2 equalizerView;

  @NonNull
  public final EQIndicatorView indicatorView;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView titleText;

  /**
   * Written by setViewData in the subclass and returned as-is by getViewData. Null is allowed.
   */
  @Bindable
  protected EqualizerViewData mViewData;

  protected ActivityEQBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView deviceiconImg, LinearLayout eqBglayout, LinearLayout eqListlayout,
      EQHorizontalScrollView eqScrollview, EqViewV2 equalizerView, EQIndicatorView indicatorView,
      ConstraintLayout titleBar, TextView titleText) {
    // The subclass passes 0 as the local field count, so no observable fields are tracked for this
    // layout.
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceiconImg = deviceiconImg;
    this.eqBglayout = eqBglayout;
    this.eqListlayout = eqListlayout;
    this.eqScrollview = eqScrollview;
    this.equalizerView = equalizerView;
    this.indicatorView = indicatorView;
    this.titleBar = titleBar;
    this.titleText = titleText;
  }

  public abstract void setViewData(@Nullable EqualizerViewData viewData);

  @Nullable
  public EqualizerViewData getViewData() {
    return mViewData;
  }

  @NonNull
  public static ActivityEQBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. The overloads that take one explicitly are deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEQBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityEQBinding>inflateInternal(inflater, R.layout.activity_e_q, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityEQBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEQBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // No parent and attachToRoot false, so the returned root is not added to any view group.
    return ViewDataBinding.<ActivityEQBinding>inflateInternal(inflater, R.layout.activity_e_q, null, false, bindingComponent);
  }

  public static ActivityEQBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityEQBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // The view is expected to be the root of an activity_e_q layout. The result is cast to
    // this type.
    return (ActivityEQBinding)bind(bindingComponent, view, R.layout.activity_e_q);
  }
}
