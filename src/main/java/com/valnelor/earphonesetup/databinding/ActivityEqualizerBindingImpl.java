/*
 * Keeps the equalizer screen's title and three indicator text views in step with an
 * EqualizerViewData. The constructor resolves the views into a thirteen-slot array, hands eight to
 * the base class, keeps the root and four text views, then marks everything dirty. setViewData, or
 * setVariable with BR.viewData, stores new data and sets a dirty bit. The executeBindings pass
 * then takes the bits, reads the title and curSelect, and sets the title text and three
 * visibilities. mDirtyFlags is the state these calls share, guarded by the instance lock.
 */
package com.valnelor.earphonesetup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.valnelor.earphonesetup.BR;
import com.valnelor.earphonesetup.R;

public class ActivityEqualizerBindingImpl extends ActivityEqualizerBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps layout ids to slots 5 to 12; slots 0 to 4 are the root and the four text views, which
    // have no entry here and are resolved through their tags.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.title_bar, 5);
    sViewsWithIds.put(R.id.deviceicon_img, 6);
    sViewsWithIds.put(R.id.title_text, 7);
    sViewsWithIds.put(R.id.eq_scrollview, 8);
    sViewsWithIds.put(R.id.eq_listlayout, 9);
    sViewsWithIds.put(R.id.eq_bglayout, 10);
    sViewsWithIds.put(R.id.equalizer_view, 11);
    sViewsWithIds.put(R.id.indicator_view, 12);
  }
  // views
  @NonNull
  private final android.support.constraint.ConstraintLayout mboundView0;
  @NonNull
  private final android.widget.TextView mboundView1;
  @NonNull
  private final android.widget.TextView mboundView2;
  @NonNull
  private final android.widget.TextView mboundView3;
  @NonNull
  private final android.widget.TextView mboundView4;

  public ActivityEqualizerBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // Thirteen is the array size, because the highest slot used is 12.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  private ActivityEqualizerBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[6]
        , (android.widget.LinearLayout) bindings[10]
        , (android.widget.LinearLayout) bindings[9]
        , (com.valnelor.earphonesetup.view.EQHorizontalScrollView) bindings[8]
        , (com.valnelor.earphonesetup.view.EqViewV2) bindings[11]
        , (com.valnelor.earphonesetup.view.EQIndicatorView) bindings[12]
        , (android.support.constraint.ConstraintLayout) bindings[5]
        , (android.widget.TextView) bindings[7]
        );
    // Slots 0 to 4 are kept as fields because executeBindings writes to them; each one's tag is
    // cleared once it is resolved.
    this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (android.widget.TextView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (android.widget.TextView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (android.widget.TextView) bindings[4];
    this.mboundView4.setTag(null);
    setRootTag(root);
    // The full-rebind bit makes the first pass fill the views even if setViewData is never called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // This is an assignment, not an OR, but 0x2 alone still passes the 0x3 test in
        // executeBindings, so every view is refreshed.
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
    // Any variable id other than viewData returns false and leaves state unchanged.
    if (BR.viewData == variableId) {
      setViewData((com.valnelor.earphonesetup.ui.device.EqualizerViewData) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewData(@Nullable com.valnelor.earphonesetup.ui.device.EqualizerViewData ViewData) {
    // The field is written before the bit is set and the rebind is requested, so the pass that
    // follows reads the new data.
    this.mViewData = ViewData;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewData);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copying and zeroing the flags under one lock means a setViewData made during this pass
    // leaves a fresh bit for a later pass rather than being lost.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    com.valnelor.earphonesetup.ui.device.EqualizerViewData viewData = mViewData;
    java.lang.String viewDataCurSelectTitle = null;
    int viewDataCurSelect = 0;
    boolean viewDataCurSelect255 = false;
    boolean viewDataCurSelectGt255 = false;
    int viewDataCurSelect255ViewVISIBLEViewGONE = 0;
    int viewDataCurSelectGt255ViewVISIBLEViewGONE = 0;

    // Either bit, 0x1 for new viewData or 0x2 for a full rebind, recomputes every value.
    if ((dirtyFlags & 0x3L) != 0) {



                // With null viewData the title stays null and curSelect stays 0, so all three
                // indicator views end up GONE.
                if (viewData != null) {
                    // read viewData.curSelectTitle
                    viewDataCurSelectTitle = viewData.getCurSelectTitle();
                    // read viewData.curSelect
                    viewDataCurSelect = viewData.getCurSelect();
                }


                // read (viewData.curSelect) == (255)
                viewDataCurSelect255 = (viewDataCurSelect) == (255);
                // read (viewData.curSelect) > (255)
                viewDataCurSelectGt255 = (viewDataCurSelect) > (255);
        if((dirtyFlags & 0x3L) != 0) {
            if(viewDataCurSelect255) {
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x10L;
            }
        }
        if((dirtyFlags & 0x3L) != 0) {
            if(viewDataCurSelectGt255) {
                    dirtyFlags |= 0x8L;
            }
            else {
                    dirtyFlags |= 0x4L;
            }
        }
                // read (viewData.curSelect) == (255) ? (View.VISIBLE) : (View.GONE)
                viewDataCurSelect255ViewVISIBLEViewGONE = ((viewDataCurSelect255) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read (viewData.curSelect) > (255) ? (View.VISIBLE) : (View.GONE)
                viewDataCurSelectGt255ViewVISIBLEViewGONE = ((viewDataCurSelectGt255) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    // Example: curSelect 255 shows mboundView2 and mboundView3 and hides mboundView4; 300 hides
    // the first two and shows the third; 10 hides all three.
    if ((dirtyFlags & 0x3L) != 0) {

        android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewDataCurSelectTitle);
            this.mboundView2.setVisibility(viewDataCurSelect255ViewVISIBLEViewGONE);
            this.mboundView3.setVisibility(viewDataCurSelect255ViewVISIBLEViewGONE);
            this.mboundView4.setVisibility(viewDataCurSelectGt255ViewVISIBLEViewGONE);
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The local field count is 0, so no field change ever asks for a rebind.
    return false;
  }
  // dirty flag: 0x1L is set when viewData changes, 0x2L on a full rebind
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
