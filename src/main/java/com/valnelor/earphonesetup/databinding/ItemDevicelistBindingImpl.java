/*
 * Builds the concrete binding for item_devicelist. It maps 19 views that have ids, plus the outer
 * root, into a 20-slot array and casts each slot into the base fields. The outer root is a
 * LinearLayout kept privately as mboundView0, while the inner ConstraintLayout with R.id.root_view
 * fills the public rootView. No variables or observed fields exist, so invalidateAll,
 * hasPendingBindings and executeBindings only cycle mDirtyFlags.
 */
package com.valnelor.earphonesetup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.view.BatteryImageViewPop;

public class ItemDevicelistBindingImpl extends ItemDevicelistBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot numbers start at 1 because slot 0 holds the outer root. The private constructor
        // must read the same numbers; for example, left_battery_layout sits in slot 5 and becomes
        // leftBatteryLayout.
        sViewsWithIds.put(R.id.root_view, 1);
        sViewsWithIds.put(R.id.device_imgview, 2);
        sViewsWithIds.put(R.id.devicename_textview, 3);
        sViewsWithIds.put(R.id.connect_status_textview, 4);
        sViewsWithIds.put(R.id.left_battery_layout, 5);
        sViewsWithIds.put(R.id.left_info_text, 6);
        sViewsWithIds.put(R.id.l_battery_view, 7);
        sViewsWithIds.put(R.id.l_battery_text, 8);
        sViewsWithIds.put(R.id.right_battery_layout, 9);
        sViewsWithIds.put(R.id.right_info_text, 10);
        sViewsWithIds.put(R.id.r_battery_view, 11);
        sViewsWithIds.put(R.id.r_battery_text, 12);
        sViewsWithIds.put(R.id.box_battery_layout, 13);
        sViewsWithIds.put(R.id.box_info_text, 14);
        sViewsWithIds.put(R.id.b_battery_view, 15);
        sViewsWithIds.put(R.id.b_warm_info, 16);
        sViewsWithIds.put(R.id.b_battery_text, 17);
        sViewsWithIds.put(R.id.detail_btn, 18);
        sViewsWithIds.put(R.id.delete_img, 19);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public ItemDevicelistBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 slots: the outer root in slot 0 plus the 19 ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }

    private ItemDevicelistBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's name-sorted order, so the slot indices jump
        // around. The first argument, bBatteryText, comes from slot 17, and the last, rootView,
        // from slot 1.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[17]
                , (com.valnelor.earphonesetup.view.BatteryImageViewPop) bindings[15]
                , (android.widget.ImageView) bindings[16]
                , (android.widget.LinearLayout) bindings[13]
                , (android.widget.TextView) bindings[14]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.ImageView) bindings[19]
                , (android.widget.TextView) bindings[18]
                , (com.facebook.drawee.view.SimpleDraweeView) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[8]
                , (com.valnelor.earphonesetup.view.BatteryImageViewPop) bindings[7]
                , (android.widget.LinearLayout) bindings[5]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[12]
                , (com.valnelor.earphonesetup.view.BatteryImageViewPop) bindings[11]
                , (android.widget.LinearLayout) bindings[9]
                , (android.widget.TextView) bindings[10]
                , (android.support.constraint.ConstraintLayout) bindings[1]
        );
        // The outer LinearLayout is not in the id table, so it is taken from slot 0. Its tag is
        // cleared before setRootTag stores this binding on root.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 0 is used. Setting it and calling requestRebind schedules executeBindings,
            // which will clear it again.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // mDirtyFlags starts with all bits set, so this reports a pending rebind from creation
            // until the first executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts any id and value without storing them and always reports success.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for any change because the constructor registered zero local fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes and clears the flags under the lock. No views are bound here, so the only
            // visible effect is that hasPendingBindings returns false afterwards.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
