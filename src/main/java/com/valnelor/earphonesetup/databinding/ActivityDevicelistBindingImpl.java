/*
 * executeBindings maps the four red-flag booleans of MainControlViewData to the visibility of the
 * four tab dots. mDirtyFlags holds what changed: 0x1 for a new viewData and 0x2 for a full rebind.
 * setViewData and invalidateAll set bits and request a rebind. executeBindings takes and clears
 * the bits under the lock before it reads viewData. Nothing inside viewData is observed, so a
 * changed flag shows only after setViewData or invalidateAll runs again.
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
 * Shows the red dot of each tab (item1Flag to item4Flag) while viewData flags that tab: device,
 * content, shop and user.
 */
public class ActivityDevicelistBindingImpl extends ActivityDevicelistBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // No included layouts.
    sIncludes = null;
    // Slots 1 to 4 are the tagged red dots; the tab views follow in layout order.
    sViewsWithIds = new SparseIntArray();
    // Views that have an id but no expression take slots 5 to 10.
    sViewsWithIds.put(R.id.main_pagerview, 5);
    sViewsWithIds.put(R.id.rg_main_tab, 6);
    sViewsWithIds.put(R.id.rb_tab0, 7);
    sViewsWithIds.put(R.id.rb_tab1, 8);
    // rb_tab3 is listed before rb_tab2, so slot 9 is tab3 and slot 10 is tab2; the constructor
    // passes slot 10 before slot 9 to keep the parent's tab order.
    sViewsWithIds.put(R.id.rb_tab3, 9);
    sViewsWithIds.put(R.id.rb_tab2, 10);
  }
  // views
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public ActivityDevicelistBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 11 slots: the root at 0, the dots at 1 to 4, and the id views at 5 to 10.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private ActivityDevicelistBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.ImageView) bindings[4]
        , (com.valnelor.earphonesetup.view.NoScrollViewPager) bindings[5]
        , (android.widget.RadioButton) bindings[7]
        , (android.widget.RadioButton) bindings[8]
        , (android.widget.RadioButton) bindings[10]
        , (android.widget.RadioButton) bindings[9]
        , (com.valnelor.earphonesetup.view.MyRadioGroup) bindings[6]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Tags are cleared once the views are mapped; setRootTag then tags the root with this binding.
    this.mboundView0.setTag(null);
    this.item1Flag.setTag(null);
    this.item2Flag.setTag(null);
    this.item3Flag.setTag(null);
    this.item4Flag.setTag(null);
    setRootTag(root);
    // Marks everything dirty so the first pass binds, hiding every dot if no viewData is set yet.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigned, not ORed: a full rebind covers any bit already pending.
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
    if (BR.viewData == variableId) {
      setViewData((com.valnelor.earphonesetup.ui.MainControlViewData) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewData(@Nullable com.valnelor.earphonesetup.ui.MainControlViewData ViewData) {
    // Written outside the lock; the dirty bit set under the lock makes executeBindings read it
    // again.
    this.mViewData = ViewData;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    // Tells observers of this binding that viewData changed.
    notifyPropertyChanged(BR.viewData);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Taking and clearing the flags in one locked step means a change made during binding sets
        // a fresh bit for the next pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // Read once into a local, so all four flags come from one object.
    com.valnelor.earphonesetup.ui.MainControlViewData viewData = mViewData;
    // A null viewData leaves every flag false, so every dot is GONE.
    boolean viewDataRedFlageDevice = false;
    boolean viewDataRedFlageFound = false;
    boolean viewDataRedFlageWeb = false;
    boolean viewDataRedFlageUser = false;
    int viewDataRedFlageDeviceViewVISIBLEViewGONE = 0;
    int viewDataRedFlageFoundViewVISIBLEViewGONE = 0;
    int viewDataRedFlageWebViewVISIBLEViewGONE = 0;
    int viewDataRedFlageUserViewVISIBLEViewGONE = 0;

    // 0x3 covers a new viewData or a full rebind; with neither, nothing is read or set.
    if ((dirtyFlags & 0x3L) != 0) {
                if (viewData != null) {
                    // read viewData.redFlageDevice
                    viewDataRedFlageDevice = viewData.isRedFlageDevice();
                    // read viewData.redFlageFound
                    viewDataRedFlageFound = viewData.isRedFlageFound();
                    // read viewData.redFlageWeb
                    viewDataRedFlageWeb = viewData.isRedFlageWeb();
                    // read viewData.redFlageUser
                    viewDataRedFlageUser = viewData.isRedFlageUser();
                }
                // read viewData.redFlageDevice ? View.VISIBLE : View.GONE
                viewDataRedFlageDeviceViewVISIBLEViewGONE = ((viewDataRedFlageDevice) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewData.redFlageFound ? View.VISIBLE : View.GONE
                viewDataRedFlageFoundViewVISIBLEViewGONE = ((viewDataRedFlageFound) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewData.redFlageWeb ? View.VISIBLE : View.GONE
                viewDataRedFlageWebViewVISIBLEViewGONE = ((viewDataRedFlageWeb) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewData.redFlageUser ? View.VISIBLE : View.GONE
                viewDataRedFlageUserViewVISIBLEViewGONE = ((viewDataRedFlageUser) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    // batch finished
    if ((dirtyFlags & 0x3L) != 0) {
        // api target 1

        this.item1Flag.setVisibility(viewDataRedFlageDeviceViewVISIBLEViewGONE);
        // item2Flag follows Found, item3Flag follows Web and item4Flag follows User.
        this.item2Flag.setVisibility(viewDataRedFlageFoundViewVISIBLEViewGONE);
        this.item3Flag.setVisibility(viewDataRedFlageWebViewVISIBLEViewGONE);
        this.item4Flag.setVisibility(viewDataRedFlageUserViewVISIBLEViewGONE);
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable field is registered, so no field change asks for a rebind.
    return false;
  }
  // dirty flag: 0x1L viewData, 0x2L full rebind
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
