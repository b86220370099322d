/*
 * Fills five text views and toggles two views from ControlPanelViewData. setViewData and
 * invalidateAll mark bits in mDirtyFlags and request a rebind. executeBindings then takes the bits
 * and clears them under the lock, reads all six properties once, turns each battery level into a
 * text, and applies the texts and visibility. virtualTitle is the only public field it writes; the
 * other public views are only found and stored, and are left to other code to drive.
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
 * Rebinds the battery texts (a level of 0 shows as @string/wait), the equalizer and voice texts,
 * and shows the demo title and the shop button only in the demo.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Slots 1 to 7 are the tagged bound views; the views with ids follow in layout order.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.earphone_name, 8);
    sViewsWithIds.put(R.id.disconnected_text, 9);
    sViewsWithIds.put(R.id.infoshow_layout, 10);
    sViewsWithIds.put(R.id.warminfo_textview, 11);
    sViewsWithIds.put(R.id.left_device_imgview, 12);
    sViewsWithIds.put(R.id.right_device_imgview, 13);
    sViewsWithIds.put(R.id.left_battery_view, 14);
    sViewsWithIds.put(R.id.right_battery_view, 15);
    sViewsWithIds.put(R.id.anc_layout, 16);
    sViewsWithIds.put(R.id.left_button_layout, 17);
    sViewsWithIds.put(R.id.left_call_btn_layout, 18);
    sViewsWithIds.put(R.id.right_button_layout, 19);
    sViewsWithIds.put(R.id.right_call_btn_layout, 20);
    sViewsWithIds.put(R.id.findview_title, 21);
    sViewsWithIds.put(R.id.findearphone_view, 22);
    sViewsWithIds.put(R.id.othersetting_layout, 23);
    sViewsWithIds.put(R.id.volumeprogress, 24);
    sViewsWithIds.put(R.id.connect_progress_mask, 25);
    sViewsWithIds.put(R.id.dialog_msg, 26);
  }
  // views
  @NonNull
  private final android.widget.FrameLayout mboundView0;
  @NonNull
  private final android.widget.TextView mboundView2;
  @NonNull
  private final android.widget.TextView mboundView3;
  @NonNull
  private final android.widget.TextView mboundView4;
  @NonNull
  private final android.widget.TextView mboundView5;
  @NonNull
  private final android.widget.TextView mboundView6;
  @NonNull
  private final android.widget.Button mboundView7;

  public ActivityMainBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // The 27 slots hold the root in slot 0, the seven tagged views in slots 1 to 7, and the
    // nineteen ids in slots 8 to 26.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
  }
  private ActivityMainBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast takes a slot by index, and that index must match sViewsWithIds: for example,
    // ancLayout comes from slot 16, which is the slot of R.id.anc_layout.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[16]
        , (android.widget.LinearLayout) bindings[25]
        , (android.widget.TextView) bindings[26]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[8]
        , (com.valnelor.earphonesetup.view.FindEarphoneView) bindings[22]
        , (android.widget.TextView) bindings[21]
        , (android.widget.LinearLayout) bindings[10]
        , (com.valnelor.earphonesetup.view.BatteryImageViewPop) bindings[14]
        , (android.widget.LinearLayout) bindings[17]
        , (android.widget.LinearLayout) bindings[18]
        , (com.facebook.drawee.view.SimpleDraweeView) bindings[12]
        , (android.widget.LinearLayout) bindings[23]
        , (com.valnelor.earphonesetup.view.BatteryImageViewPop) bindings[15]
        , (android.widget.LinearLayout) bindings[19]
        , (android.widget.LinearLayout) bindings[20]
        , (com.facebook.drawee.view.SimpleDraweeView) bindings[13]
        , (android.widget.TextView) bindings[1]
        , (com.valnelor.earphonesetup.view.VolumeProgressView) bindings[24]
        , (android.widget.TextView) bindings[11]
        );
    this.mboundView0 = (android.widget.FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView2 = (android.widget.TextView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (android.widget.TextView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (android.widget.TextView) bindings[4];
    this.mboundView4.setTag(null);
    this.mboundView5 = (android.widget.TextView) bindings[5];
    this.mboundView5.setTag(null);
    this.mboundView6 = (android.widget.TextView) bindings[6];
    this.mboundView6.setTag(null);
    this.mboundView7 = (android.widget.Button) bindings[7];
    this.mboundView7.setTag(null);
    // virtualTitle lives in tagged slot 1 and is bound later, so its tag is cleared along with
    // those of the private views.
    this.virtualTitle.setTag(null);
    setRootTag(root);
    // Forces a first pass; with viewData still null, it shows @string/wait for every battery and
    // hides the demo views.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the full-rebind bit, and the mask 0x3 in executeBindings lets it update every
        // view.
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
      // A value that is not a ControlPanelViewData fails here with ClassCastException; any other
      // id returns false.
      setViewData((com.valnelor.earphonesetup.ui.device.ControlPanelViewData) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewData(@Nullable com.valnelor.earphonesetup.ui.device.ControlPanelViewData ViewData) {
    this.mViewData = ViewData;
    synchronized(this) {
        // ORing keeps a pending full rebind from being lost.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewData);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        // The bits are copied and cleared together under the lock, so an update arriving mid-pass
        // sets new bits and gets its own pass.
        mDirtyFlags = 0;
    }
    com.valnelor.earphonesetup.ui.device.ControlPanelViewData viewData = mViewData;
    // These defaults are what the views show when viewData is null: levels of 0, null strings and
    // virtual false.
    int viewDataLeftBattery = 0;
    int viewDataRightBattery = 0;
    int viewDataBoxBattery = 0;
    java.lang.String viewDataEqString = null;
    java.lang.String viewDataVoiceString = null;
    boolean viewDataVirtual = false;
    boolean viewDataLeftBatteryInt0 = false;
    java.lang.String viewDataLeftBatteryText = null;
    boolean viewDataRightBatteryInt0 = false;
    java.lang.String viewDataRightBatteryText = null;
    boolean viewDataBoxBatteryInt0 = false;
    java.lang.String viewDataBoxBatteryText = null;
    int viewDataVirtualViewVISIBLEViewGONE = 0;

    if ((dirtyFlags & 0x3L) != 0) {
                // All six properties are read once per pass, so each getter runs at most once per
                // rebind.
                if (viewData != null) {
                    // read viewData.leftBattery
                    viewDataLeftBattery = viewData.getLeftBattery();
                    // read viewData.rightBattery
                    viewDataRightBattery = viewData.getRightBattery();
                    // read viewData.boxBattery
                    viewDataBoxBattery = viewData.getBoxBattery();
                    // read viewData.eqString
                    viewDataEqString = viewData.getEqString();
                    // read viewData.voiceString
                    viewDataVoiceString = viewData.getVoiceString();
                    // read viewData.virtual
                    viewDataVirtual = viewData.isVirtual();
                }
                // read viewData.leftBattery > 0
                viewDataLeftBatteryInt0 = (viewDataLeftBattery) > (0);
                // read viewData.leftBattery > 0 ? viewData.leftBattery + "%" : @string/wait
                viewDataLeftBatteryText = ((viewDataLeftBatteryInt0) ? ((viewDataLeftBattery) + ("%")) : (mboundView2.getResources().getString(R.string.wait)));
                // read viewData.rightBattery > 0
                viewDataRightBatteryInt0 = (viewDataRightBattery) > (0);
                // read viewData.rightBattery > 0 ? viewData.rightBattery + "%" : @string/wait
                viewDataRightBatteryText = ((viewDataRightBatteryInt0) ? ((viewDataRightBattery) + ("%")) : (mboundView3.getResources().getString(R.string.wait)));
                // read viewData.boxBattery > 0
                viewDataBoxBatteryInt0 = (viewDataBoxBattery) > (0);
                // read viewData.boxBattery > 0 ? viewData.boxBattery + "%" : @string/wait
                viewDataBoxBatteryText = ((viewDataBoxBatteryInt0) ? ((viewDataBoxBattery) + ("%")) : (mboundView4.getResources().getString(R.string.wait)));
                // read viewData.virtual ? View.VISIBLE : View.GONE
                viewDataVirtualViewVISIBLEViewGONE = ((viewDataVirtual) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
    }
    // batch finished
    if ((dirtyFlags & 0x3L) != 0) {
        // api target 1

        this.virtualTitle.setVisibility(viewDataVirtualViewVISIBLEViewGONE);
        // A level above 0 shows as the level plus "%"; for example, 85 becomes "85%". A level of 0
        // or below shows @string/wait, read from that view's Resources.
        android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewDataLeftBatteryText);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, viewDataRightBatteryText);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewDataBoxBatteryText);
        // The eq and voice strings are passed as read, and they are null whenever viewData is
        // null.
        android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, viewDataEqString);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, viewDataVoiceString);
        // The button uses the same value as virtualTitle, so the two always appear or hide
        // together.
        this.mboundView7.setVisibility(viewDataVirtualViewVISIBLEViewGONE);
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked, since the local field count is 0, so there is nothing to
    // react to.
    return false;
  }
  // dirty flag: 0x1L viewData, 0x2L full rebind
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
