/*
 * Gives typed access to the four views of the activity_keyfunction_select layout (its root, the
 * content container, the title text and the function list) and has no bindable variables.
 * Instances come from inflate, which creates the layout, or from bind, which wraps a root view
 * already inflated from it. The overloads without a component supply DataBindingUtil's default
 * component to the deprecated ones.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnelor.earphonesetup.R;

public abstract class ActivityKeyfunctionSelectBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ListView funcsListview;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView titleTextview;

  /**
   * Stores the four views as given; rootLayout is the layout's root view itself, which is slot 0
   * in the subclass.
   */
  protected ActivityKeyfunctionSelectBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout contentLayout, ListView funcsListview,
      ConstraintLayout rootLayout, TextView titleTextview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
    this.funcsListview = funcsListview;
    this.rootLayout = rootLayout;
    this.titleTextview = titleTextview;
  }

  /**
   * With attachToRoot true the inflated layout is added to root; with false, root only supplies
   * layout parameters and the caller adds the view.
   */
  @NonNull
  public static ActivityKeyfunctionSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityKeyfunctionSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityKeyfunctionSelectBinding>inflateInternal(inflater, R.layout.activity_keyfunction_select, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent, so the result is detached and has no parent layout parameters until
   * it is added.
   */
  @NonNull
  public static ActivityKeyfunctionSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityKeyfunctionSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return ViewDataBinding.<ActivityKeyfunctionSelectBinding>inflateInternal(inflater, R.layout.activity_keyfunction_select, null, false, bindingComponent);
  }

  /**
   * Expects the root view of an already inflated activity_keyfunction_select layout.
   */
  public static ActivityKeyfunctionSelectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityKeyfunctionSelectBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ActivityKeyfunctionSelectBinding)bind(bindingComponent, view, R.layout.activity_keyfunction_select);
  }
}
