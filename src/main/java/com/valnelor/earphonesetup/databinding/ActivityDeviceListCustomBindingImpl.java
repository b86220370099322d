/*
 * Concrete binding for activity_device_list_custom that only locates views. mapBindings fills a
 * 16-slot array with the LinearLayout root at slot 0 and fifteen id-bearing views at slots 1 to
 * 15, and the private constructor casts them and hands them to the base class. executeBindings
 * only clears the dirty flags, and setViewData only stores the reference. The dirty bits follow
 * the flag mapping at the end, 0x1 for viewData and 0x2 for invalidateAll, but no view is updated
 * from them.
 */
package com.valnelor.earphonesetup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.valnelor.earphonesetup.BR;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.ui.device.DeviceMainFragmentViewData;

public class ActivityDeviceListCustomBindingImpl extends ActivityDeviceListCustomBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Each slot number is an index into the bindings array and must match the cast in the
        // private constructor; for example, R.id.add_layout at 3 becomes bindings[3], the
        // addLayout argument.
        sViewsWithIds.put(R.id.title_bar, 1);
        sViewsWithIds.put(R.id.earphone_name, 2);
        sViewsWithIds.put(R.id.add_layout, 3);
        sViewsWithIds.put(R.id.device_listview, 4);
        sViewsWithIds.put(R.id.no_device_layout, 5);
        sViewsWithIds.put(R.id.devicename_textview, 6);
        sViewsWithIds.put(R.id.delete_layout, 7);
        sViewsWithIds.put(R.id.device_box_image, 8);
        sViewsWithIds.put(R.id.left_device_imgview, 9);
        sViewsWithIds.put(R.id.right_device_imgview, 10);
        sViewsWithIds.put(R.id.left_battery, 11);
        sViewsWithIds.put(R.id.left_battery_tv, 12);
        sViewsWithIds.put(R.id.right_battery, 13);
        sViewsWithIds.put(R.id.right_battery_tv, 14);
        sViewsWithIds.put(R.id.device_status, 15);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityDeviceListCustomBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 covers slot 0 for the root plus slots 1 to 15 listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private ActivityDeviceListCustomBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are tracked.
        super(bindingComponent, root, 0
            , (com.valnelor.earphonesetup.view.RoundLayout) bindings[3]
            , (com.valnelor.earphonesetup.view.RoundLayout) bindings[7]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[8]
            , (android.widget.ListView) bindings[4]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[9]
            , (android.support.constraint.ConstraintLayout) bindings[5]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[10]
            , (android.support.constraint.ConstraintLayout) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag on the root LinearLayout, the only view this subclass keeps for itself.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks bit 0x2 and requests a rebind, which here only clears the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any earlier bits with 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The initial all-ones value and bit 0x2 both count as pending until executeBindings
            // runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewData is recognised; any other id returns false.
        if (BR.viewData == variableId) {
            setViewData((DeviceMainFragmentViewData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewData(@Nullable DeviceMainFragmentViewData ViewData) {
        // Stores the reference only: no dirty bit, no property notification and no rebind request,
        // so observers of viewData are not told of the change.
        this.mViewData = ViewData;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so this always returns false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the flags under the lock; there are no expressions to apply
            // afterwards.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewData
        flag 1 (0x2L): null
    flag mapping end*/
}
