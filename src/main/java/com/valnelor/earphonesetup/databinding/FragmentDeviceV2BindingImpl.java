/*
 * Concrete binding for fragment_device_v2. The constructor maps the layout into a ten-slot array,
 * passes the views to the superclass, clears the tags of the bound ones and schedules a full bind.
 * setVariable or setViewData store the view data and set bit 0x1. executeBindings later takes and
 * clears the flags under the lock, and when either bit was set it reads seven values from the view
 * data and writes two texts and five visibilities.
 */
package com.valnelor.earphonesetup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.valnelor.earphonesetup.BR;
import com.valnelor.earphonesetup.R;

/**
 * Rebinds the greeting and the device count, shows each tip bar while its setting is off, the
 * add view while the list is empty and the demo tip until help is hidden.
 */
public class FragmentDeviceV2BindingImpl extends FragmentDeviceV2Binding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slots 8 and 9 follow the seven bound views, and the constructor casts bindings[8] to addBtn
    // and bindings[9] to deviceListview.
    sViewsWithIds.put(R.id.add_btn, 8);
    sViewsWithIds.put(R.id.device_listview, 9);
  }
  // views
  @NonNull
  private final android.widget.TextView mboundView1;
  @NonNull
  private final android.widget.TextView mboundView2;

  public FragmentDeviceV2BindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Ten slots: the root at 0, the bound views at 1 to 7, add_btn at 8, device_listview at 9.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private FragmentDeviceV2BindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[8]
        , (android.widget.LinearLayout) bindings[6]
        , (android.widget.TextView) bindings[3]
        , (android.widget.ListView) bindings[9]
        , (android.widget.TextView) bindings[5]
        , (android.widget.LinearLayout) bindings[4]
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.TextView) bindings[7]
        );
    this.rootView.setTag(null);
    this.mboundView1 = (android.widget.TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (android.widget.TextView) bindings[2];
    this.mboundView2.setTag(null);
    this.adddeviceNodevice.setTag(null);
    this.bluetoothToolview.setTag(null);
    this.flowwindowToolview.setTag(null);
    this.gpsEnableLayout.setTag(null);
    this.virtualTip.setTag(null);
    setRootTag(root);
    // Sets the full-rebind bit, so the first bind runs even if no view data is ever set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 alone is enough: executeBindings tests the mask 0x3, so this rebinds every view.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Any other id returns false, telling the caller this binding has no such variable.
    if (BR.viewData == variableId) {
      setViewData((com.valnelor.earphonesetup.ui.device.DeviceMainFragmentViewData) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewData(@Nullable com.valnelor.earphonesetup.ui.device.DeviceMainFragmentViewData ViewData) {
    this.mViewData = ViewData;
    synchronized(this) {
        // OR-ing keeps a pending 0x2, and the field is assigned before the flag so the next bind
        // reads the new object.
        mDirtyFlags |= 0x1L;
    }
    // Listeners of the binding's viewData property are told before the rebind runs.
    notifyPropertyChanged(BR.viewData);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    com.valnelor.earphonesetup.ui.device.DeviceMainFragmentViewData viewData = mViewData;
    java.lang.String viewDataUserName = null;
    java.lang.String viewDataDeviceCount = null;
    boolean viewDataBluetoothOpen = false;
    boolean viewDataGPSOpen = false;
    boolean viewDataFlowWindowOpen = false;
    boolean viewDataEmpty = false;
    boolean viewDataHideHelp = false;
    int viewDataBluetoothOpenViewGONEViewVISIBLE = 0;
    int viewDataGPSOpenViewGONEViewVISIBLE = 0;
    int viewDataFlowWindowOpenViewGONEViewVISIBLE = 0;
    int viewDataEmptyViewVISIBLEViewGONE = 0;
    int viewDataHideHelpViewGONEViewVISIBLE = 0;

    // Both bits lead to the same work because the layout has a single variable. With null viewData
    // every value keeps its default: null texts and false flags. Those defaults give VISIBLE for
    // the bars that use GONE on true, such as bluetoothOpen, and GONE for the add view, which is
    // VISIBLE only when empty is true.
    if ((dirtyFlags & 0x3L) != 0) {
                if (viewData != null) {
                    // read viewData.userName
                    viewDataUserName = viewData.getUserName();
                    // read viewData.deviceCount
                    viewDataDeviceCount = viewData.getDeviceCount();
                    // read viewData.bluetoothOpen
                    viewDataBluetoothOpen = viewData.isBluetoothOpen();
                    // read viewData.GPSOpen
                    viewDataGPSOpen = viewData.isGPSOpen();
                    // read viewData.flowWindowOpen
                    viewDataFlowWindowOpen = viewData.isFlowWindowOpen();
                    // read viewData.empty
                    viewDataEmpty = viewData.isEmpty();
                    // read viewData.hideHelp
                    viewDataHideHelp = viewData.isHideHelp();
                }
                // read viewData.bluetoothOpen ? View.GONE : View.VISIBLE
                viewDataBluetoothOpenViewGONEViewVISIBLE = ((viewDataBluetoothOpen) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read viewData.GPSOpen ? View.GONE : View.VISIBLE
                viewDataGPSOpenViewGONEViewVISIBLE = ((viewDataGPSOpen) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read viewData.flowWindowOpen ? View.GONE : View.VISIBLE
                viewDataFlowWindowOpenViewGONEViewVISIBLE = ((viewDataFlowWindowOpen) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read viewData.empty ? View.VISIBLE : View.GONE
                viewDataEmptyViewVISIBLEViewGONE = ((viewDataEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewData.hideHelp ? View.GONE : View.VISIBLE
                viewDataHideHelpViewGONEViewVISIBLE = ((viewDataHideHelp) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
    }
    // batch finished
    if ((dirtyFlags & 0x3L) != 0) {
        // api target 1

        android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewDataUserName);
        // TextViewBindingAdapter.setText leaves the view alone when the text is unchanged, or when
        // a null text meets an empty view, so a repeated bind does not reset the text.
        android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewDataDeviceCount);
        this.bluetoothToolview.setVisibility(viewDataBluetoothOpenViewGONEViewVISIBLE);
        this.gpsEnableLayout.setVisibility(viewDataGPSOpenViewGONEViewVISIBLE);
        this.flowwindowToolview.setVisibility(viewDataFlowWindowOpenViewGONEViewVISIBLE);
        this.adddeviceNodevice.setVisibility(viewDataEmptyViewVISIBLEViewGONE);
        this.virtualTip.setVisibility(viewDataHideHelpViewGONEViewVISIBLE);
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable field is registered (the local field count is 0), so there is never a field
    // change to act on.
    return false;
  }
  // dirty flag: 0x1L viewData, 0x2L full rebind
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
