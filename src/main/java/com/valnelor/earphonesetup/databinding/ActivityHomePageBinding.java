/*
 * Exposes the home page layout's fifteen identified views as public fields, plus one bindable
 * ControlPanelViewData slot, so screen code reaches the battery texts, device images, button rows,
 * scroll view and connection mask without id lookups. inflate builds activity_home_page and bind
 * wraps a root view already inflated from it. The overloads without a component pass
 * DataBindingUtil's default component to the deprecated ones, which call the library with this
 * layout's resource id. View data goes in through the abstract setViewData and comes back out
 * through getViewData.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.ui.device.ControlPanelViewData;
import com.valnelor.earphonesetup.view.MyScrollView;
import com.valnelor.earphonesetup.view.RoundLayout;

public abstract class ActivityHomePageBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backImg;

  @NonNull
  public final ConstraintLayout connectProgressMask;

  @NonNull
  public final SimpleDraweeView deviceBoxImage;

  @NonNull
  public final TextView dialogMsg;

  @NonNull
  public final RoundLayout eqLayout;

  @NonNull
  public final LinearLayout funLayout;

  @NonNull
  public final RoundLayout homeSetting;

  @NonNull
  public final TextView leftBattery;

  @NonNull
  public final LinearLayout leftButtonLayout;

  @NonNull
  public final SimpleDraweeView leftDeviceImgview;

  @NonNull
  public final MyScrollView myscrollview;

  @NonNull
  public final TextView rightBattery;

  @NonNull
  public final LinearLayout rightButtonLayout;

  @NonNull
  public final SimpleDraweeView rightDeviceImgview;

  @NonNull
  public final ConstraintLayout titleBar;

  @Bindable
  protected ControlPanelViewData mViewData;

  /**
   * The argument order must match the subclass's call, which passes slots from its bindings array
   * in this parameter order, not in slot order.
   */
  protected ActivityHomePageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backImg, ConstraintLayout connectProgressMask, SimpleDraweeView deviceBoxImage,
      TextView dialogMsg, RoundLayout eqLayout, LinearLayout funLayout, RoundLayout homeSetting,
      TextView leftBattery, LinearLayout leftButtonLayout, SimpleDraweeView leftDeviceImgview,
      MyScrollView myscrollview, TextView rightBattery, LinearLayout rightButtonLayout,
      SimpleDraweeView rightDeviceImgview, ConstraintLayout titleBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backImg = backImg;
    this.connectProgressMask = connectProgressMask;
    this.deviceBoxImage = deviceBoxImage;
    this.dialogMsg = dialogMsg;
    this.eqLayout = eqLayout;
    this.funLayout = funLayout;
    this.homeSetting = homeSetting;
    this.leftBattery = leftBattery;
    this.leftButtonLayout = leftButtonLayout;
    this.leftDeviceImgview = leftDeviceImgview;
    this.myscrollview = myscrollview;
    this.rightBattery = rightBattery;
    this.rightButtonLayout = rightButtonLayout;
    this.rightDeviceImgview = rightDeviceImgview;
    this.titleBar = titleBar;
  }

  /**
   * Null is allowed; the subclass decides whether setting it refreshes any view.
   */
  public abstract void setViewData(@Nullable ControlPanelViewData viewData);

  @Nullable
  public ControlPanelViewData getViewData() {
    return mViewData;
  }

  /**
   * With attachToRoot true the inflated layout is added to root; with false, root only supplies
   * layout parameters and the caller adds the view.
   */
  @NonNull
  public static ActivityHomePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHomePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityHomePageBinding>inflateInternal(inflater, R.layout.activity_home_page, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent, so the result is detached and has no parent layout parameters until
   * it is added.
   */
  @NonNull
  public static ActivityHomePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHomePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityHomePageBinding>inflateInternal(inflater, R.layout.activity_home_page, null, false, bindingComponent);
  }

  /**
   * Expects the root view of an already inflated activity_home_page layout, not one of its
   * children.
   */
  public static ActivityHomePageBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHomePageBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    return (ActivityHomePageBinding)bind(bindingComponent, view, R.layout.activity_home_page);
  }
}
