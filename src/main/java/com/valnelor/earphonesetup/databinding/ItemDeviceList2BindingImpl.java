/*
 * Builds the concrete binding for item_device_list2. A static table gives each view that has an id
 * a slot, and mapBindings walks the inflated tree to fill an 11-slot array. The private
 * constructor then casts each slot into its base field. No variables or observed fields exist, so
 * invalidateAll, requestRebind and executeBindings only set and clear mDirtyFlags and never change
 * a view.
 */
package com.valnelor.earphonesetup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.view.RoundLayout;

public class ItemDeviceList2BindingImpl extends ItemDeviceList2Binding {

    /**
     * No included layouts, so mapBindings has none to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps a view id to its slot in the bindings array. Slot 0 is reserved for the layout
        // root, so numbering starts at 1. Each number must match the index that the private
        // constructor casts.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.devicename_textview, 1);
        sViewsWithIds.put(R.id.delete_layout, 2);
        sViewsWithIds.put(R.id.refresh_layout, 3);
        sViewsWithIds.put(R.id.device_box_image, 4);
        sViewsWithIds.put(R.id.left_device_imgview, 5);
        sViewsWithIds.put(R.id.right_device_imgview, 6);
        sViewsWithIds.put(R.id.left_battery, 7);
        sViewsWithIds.put(R.id.left_battery_tv, 8);
        sViewsWithIds.put(R.id.right_battery, 9);
        sViewsWithIds.put(R.id.right_battery_tv, 10);
    }

    public ItemDeviceList2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the array length: the root in slot 0 plus the ten ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ItemDeviceList2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's field-name order, so the slots are read out of
        // sequence: deleteLayout comes from slot 2 and rootView from slot 0.
        super(bindingComponent, root, 0
            , (com.valnelor.earphonesetup.view.RoundLayout) bindings[2]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[5]
            , (com.valnelor.earphonesetup.view.RoundLayout) bindings[3]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[6]
            , (android.support.constraint.ConstraintLayout) bindings[0]
            );
        // Clears the root's existing tag before setRootTag stores this binding there, so the
        // binding can later be found from the view.
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used. Setting it marks a full rebind as pending, and requestRebind
                // schedules executeBindings, which clears it.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flags start with every bit set, so the binding counts as pending even before the
            // constructor's invalidateAll narrows them to 0x1.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Ignores both arguments and returns true for any id.
        return true;
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every change because the constructor registered zero local fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and zeroes the flags under the lock so that hasPendingBindings turns false.
            // Nothing is written to any view.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
