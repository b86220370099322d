/*
 * Abstract binding class for fragment_device_v2. It holds the layout's eight views as final fields
 * and the bindable viewData variable, which the subclass's setViewData stores and getViewData
 * returns. The static inflate and bind overloads all resolve to ViewDataBinding with this layout's
 * id; those without a component use DataBindingUtil's default one.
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
import android.widget.ListView;
import android.widget.TextView;

import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.ui.device.DeviceMainFragmentViewData;

/**
 * View references for the fragment_device_v2 layout (the device tab) plus the viewData variable.
 */
public abstract class FragmentDeviceV2Binding extends ViewDataBinding {
  @NonNull
  public final TextView addBtn;

  @NonNull
  public final LinearLayout adddeviceNodevice;

  @NonNull
  public final TextView bluetoothToolview;

  @NonNull
  public final ListView deviceListview;

  @NonNull
  public final TextView flowwindowToolview;

  @NonNull
  public final LinearLayout gpsEnableLayout;

  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView virtualTip;

  /**
   * Written only by the subclass's setViewData, which also schedules the rebind. While it is null
   * the subclass shows empty texts, all three tip bars and the demo tip, and hides the add view.
   */
  @Bindable
  protected DeviceMainFragmentViewData mViewData;

  /**
   * rootView is the layout root itself. The subclass passes bindings slot 0 for it.
   */
  protected FragmentDeviceV2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView addBtn, LinearLayout adddeviceNodevice, TextView bluetoothToolview,
      ListView deviceListview, TextView flowwindowToolview, LinearLayout gpsEnableLayout,
      LinearLayout rootView, TextView virtualTip) {
    // The subclass passes 0 as _localFieldCount because viewData is not observed field by field.
    super(_bindingComponent, _root, _localFieldCount);
    this.addBtn = addBtn;
    this.adddeviceNodevice = adddeviceNodevice;
    this.bluetoothToolview = bluetoothToolview;
    this.deviceListview = deviceListview;
    this.flowwindowToolview = flowwindowToolview;
    this.gpsEnableLayout = gpsEnableLayout;
    this.rootView = rootView;
    this.virtualTip = virtualTip;
  }

  /**
   * The implementation stores the value, marks it dirty and requests a rebind; the views change
   * only when executeBindings runs.
   */
  public abstract void setViewData(@Nullable DeviceMainFragmentViewData viewData);

  @Nullable
  public DeviceMainFragmentViewData getViewData() {
    // Returns what was last set; nothing is read back from the views.
    return mViewData;
  }

  @NonNull
  public static FragmentDeviceV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDeviceV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the inflated tree to root, so root may be null only when attachToRoot
    // is false.
    return ViewDataBinding.<FragmentDeviceV2Binding>inflateInternal(inflater, R.layout.fragment_device_v2, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDeviceV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDeviceV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentDeviceV2Binding>inflateInternal(inflater, R.layout.fragment_device_v2, null, false, component);
  }

  public static FragmentDeviceV2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDeviceV2Binding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from fragment_device_v2.
    return (FragmentDeviceV2Binding)bind(component, view, R.layout.fragment_device_v2);
  }
}
