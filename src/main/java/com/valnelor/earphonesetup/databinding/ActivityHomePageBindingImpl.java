/*
 * Binds the home page layout, which has no binding expressions. The constructor resolves sixteen
 * slots, passes the fifteen identified views to the base class and keeps only the root.
 * setViewData and setVariable store a ControlPanelViewData reference without marking anything
 * dirty. executeBindings only takes and clears the dirty flags, because no view here reads the
 * data.
 */
package com.valnelor.earphonesetup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.valnelor.earphonesetup.BR;
import com.valnelor.earphonesetup.R;

public class ActivityHomePageBindingImpl extends ActivityHomePageBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Slots 1 to 15 come from layout ids; slot 0 is the root, which is why mapBindings is asked
    // for sixteen entries.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title_bar, 1);
    sViewsWithIds.put(R.id.back_img, 2);
    sViewsWithIds.put(R.id.home_setting, 3);
    sViewsWithIds.put(R.id.eq_layout, 4);
    sViewsWithIds.put(R.id.myscrollview, 5);
    sViewsWithIds.put(R.id.fun_layout, 6);
    sViewsWithIds.put(R.id.device_box_image, 7);
    sViewsWithIds.put(R.id.left_device_imgview, 8);
    sViewsWithIds.put(R.id.right_device_imgview, 9);
    sViewsWithIds.put(R.id.left_battery, 10);
    sViewsWithIds.put(R.id.right_battery, 11);
    sViewsWithIds.put(R.id.left_button_layout, 12);
    sViewsWithIds.put(R.id.right_button_layout, 13);
    sViewsWithIds.put(R.id.connect_progress_mask, 14);
    sViewsWithIds.put(R.id.dialog_msg, 15);
  }
  // views
  @NonNull
  private final android.support.constraint.ConstraintLayout mboundView0;

  public ActivityHomePageBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }
  private ActivityHomePageBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots go over in the base constructor's parameter order; for example, slot 14, the
    // connection mask, is the second argument.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[2]
        , (android.support.constraint.ConstraintLayout) bindings[14]
        , (com.facebook.drawee.view.SimpleDraweeView) bindings[7]
        , (android.widget.TextView) bindings[15]
        , (com.valnelor.earphonesetup.view.RoundLayout) bindings[4]
        , (android.widget.LinearLayout) bindings[6]
        , (com.valnelor.earphonesetup.view.RoundLayout) bindings[3]
        , (android.widget.TextView) bindings[10]
        , (android.widget.LinearLayout) bindings[12]
        , (com.facebook.drawee.view.SimpleDraweeView) bindings[8]
        , (com.valnelor.earphonesetup.view.MyScrollView) bindings[5]
        , (android.widget.TextView) bindings[11]
        , (android.widget.LinearLayout) bindings[13]
        , (com.facebook.drawee.view.SimpleDraweeView) bindings[9]
        , (android.support.constraint.ConstraintLayout) bindings[1]
        );
    this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
    // Only the root's tag is cleared, because it is the one view this class keeps.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the only bit ever set here; it keeps hasPendingBindings true until
        // executeBindings runs.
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
    // Any variable id other than viewData returns false.
    if (BR.viewData == variableId) {
      setViewData((com.valnelor.earphonesetup.ui.device.ControlPanelViewData) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewData(@Nullable com.valnelor.earphonesetup.ui.device.ControlPanelViewData ViewData) {
    // Only the field changes: no dirty bit is set, no property change is sent and no rebind is
    // requested.
    this.mViewData = ViewData;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Reading and zeroing the flags under the lock is the whole pass, because no view reads
    // viewData.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields exist, so this never requests a rebind.
    return false;
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
