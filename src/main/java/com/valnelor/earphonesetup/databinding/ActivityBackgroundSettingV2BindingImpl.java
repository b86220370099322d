/*
 * Concrete binding for activity_background_setting_v2 that shows one of six step buttons, plus an
 * extra text, according to BackgroundSettingViewData. setViewData stores the data, sets dirty bit
 * 0x1 and schedules a rebind, while invalidateAll sets bit 0x2. executeBindings takes and clears
 * the dirty flags, reads isSkip and getCurStep once, and, if either low bit was set, applies
 * VISIBLE or GONE to the seven bound views. mDirtyFlags is read and written only inside
 * synchronized(this) blocks, so setting and clearing bits never interleave.
 */
package com.valnelor.earphonesetup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.valnelor.earphonesetup.BR;
import com.valnelor.earphonesetup.R;
import com.valnelor.earphonesetup.activity.BackgroundSettingViewData;

public class ActivityBackgroundSettingV2BindingImpl extends ActivityBackgroundSettingV2Binding {

    /**
     * No included layouts, so mapBindings receives null for includes.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps the two id-only views to binding slots 8 and 9; mapBindings fills slots 0 to 7 with
        // the root and the expression-bound views cast below.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.step_imgview, 8);
        sViewsWithIds.put(R.id.step_infotext, 9);
    }
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    /**
     * Buttons 1 to 6 are shown only when curStep is 0 to 5 respectively; the TextView in slot 7 is
     * shown only when isSkip is true.
     */
    @NonNull
    private final android.widget.Button mboundView1;
    @NonNull
    private final android.widget.Button mboundView2;
    @NonNull
    private final android.widget.Button mboundView3;
    @NonNull
    private final android.widget.Button mboundView4;
    @NonNull
    private final android.widget.Button mboundView5;
    @NonNull
    private final android.widget.Button mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;

    public ActivityBackgroundSettingV2BindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // An array size of 10 covers slots 0 to 9: the root, seven bound views and the two id-only
        // views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityBackgroundSettingV2BindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are tracked, which is why
        // onFieldChange returns false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the tag that mapBindings used to find each view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.Button) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.Button) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.Button) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        // Links the root view to this binding so a later lookup on the same view can find it.
        setRootTag(root);
        // Starts with bit 0x2 set, so the first executeBindings pushes initial visibilities before
        // any view data is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs: a pending 0x1 bit is dropped, but 0x2 alone still
                // passes the 0x3 mask in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit counts as pending, including the all-ones initial value.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewData id is accepted; any other id returns false and leaves state unchanged.
        if (BR.viewData == variableId) {
            // A value that is not a BackgroundSettingViewData throws ClassCastException at this
            // cast.
            setViewData((BackgroundSettingViewData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewData(@Nullable BackgroundSettingViewData ViewData) {
        this.mViewData = ViewData;
        synchronized(this) {
            // Bit 0x1 marks viewData dirty; the lock keeps it from racing with the take-and-clear
            // in executeBindings.
            mDirtyFlags |= 0x1L;
        }
        // Listeners to the viewData property are notified before the rebind is scheduled.
        notifyPropertyChanged(BR.viewData);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears under the lock, so a change arriving during this pass sets fresh
            // bits and gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewDataIsSkip = false;
        int viewDataCurStep = 0;
        // Read once into a local, so the whole pass uses one view data object even if setViewData
        // runs meanwhile.
        BackgroundSettingViewData viewData = mViewData;
        int viewDataIsStep2StepItemVISIBLEViewDataIsStep2StepItemGONE = 0;
        boolean viewDataCurStepEqualsInt3 = false;
        int viewDataIsStep0StepItemVISIBLEViewDataIsStep0StepItemGONE = 0;
        int viewDataIsStep4StepItemVISIBLEViewDataIsStep4StepItemGONE = 0;
        boolean viewDataCurStepEqualsInt1 = false;
        boolean viewDataCurStepEqualsInt5 = false;
        boolean viewDataCurStepEqualsInt2 = false;
        int viewDataIsStep3StepItemVISIBLEViewDataIsStep3StepItemGONE = 0;
        boolean viewDataCurStepEqualsInt0 = false;
        int viewDataIsStep1StepItemVISIBLEViewDataIsStep1StepItemGONE = 0;
        boolean viewDataCurStepEqualsInt4 = false;
        int viewDataIsStep5StepItemVISIBLEViewDataIsStep5StepItemGONE = 0;
        int viewDataIsStep6TextVISIBLEViewDataIsStep6TextGONE = 0;

        // 0x3 covers the viewData bit and the invalidate bit; values are recomputed only when one
        // of them is set.
        if ((dirtyFlags & 0x3L) != 0) {

                // With null view data, isSkip stays false and curStep stays 0, so only the first
                // button shows, and the other buttons and the text are hidden.
                if (viewData != null) {
                    // read viewData.isSkip()
                    viewDataIsSkip = viewData.isSkip();
                    // read viewData.curStep
                    viewDataCurStep = viewData.getCurStep();
                }
                if((dirtyFlags & 0x3L) != 0) {
                    // Bits 0x4000 and 0x8000 record which side of the isSkip conditional was
                    // taken; the pairs set below do the same for each curStep comparison.
                    if(viewDataIsSkip) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
                    // read viewData.isSkip() ? View.VISIBLE : View.GONE
                    viewDataIsStep6TextVISIBLEViewDataIsStep6TextGONE = ((viewDataIsSkip) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read viewData.curStep == 2
                    viewDataCurStepEqualsInt2 = (viewDataCurStep) == (2);
                    // read viewData.curStep == 0
                    viewDataCurStepEqualsInt0 = (viewDataCurStep) == (0);
            // read viewData.curStep == 4
            viewDataCurStepEqualsInt4 = (viewDataCurStep) == (4);
            // read viewData.curStep == 3
            viewDataCurStepEqualsInt3 = (viewDataCurStep) == (3);
            // read viewData.curStep == 1
            viewDataCurStepEqualsInt1 = (viewDataCurStep) == (1);
            // read viewData.curStep == 5
            viewDataCurStepEqualsInt5 = (viewDataCurStep) == (5);
            if((dirtyFlags & 0x3L) != 0) {
                dirtyFlags |= viewDataCurStepEqualsInt2 ? 0x800L : 0x400L;
            }
            if((dirtyFlags & 0x3L) != 0) {
                dirtyFlags |= viewDataCurStepEqualsInt0 ? 0x8L : 0x4L;
            }
            if((dirtyFlags & 0x3L) != 0) {
                dirtyFlags |= viewDataCurStepEqualsInt4 ? 0x200L : 0x100L;
            }
            if((dirtyFlags & 0x3L) != 0) {
                dirtyFlags |= viewDataCurStepEqualsInt3 ? 0x2000L : 0x1000L;
            }
            if((dirtyFlags & 0x3L) != 0) {
                dirtyFlags |= viewDataCurStepEqualsInt1 ? 0x20L : 0x10L;
            }
            if((dirtyFlags & 0x3L) != 0) {
                dirtyFlags |= viewDataCurStepEqualsInt5 ? 0x80L : 0x40L;
            }
            // read viewData.curStep == n ? View.VISIBLE : View.GONE
            viewDataIsStep2StepItemVISIBLEViewDataIsStep2StepItemGONE = ((viewDataCurStepEqualsInt2) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            // Example: curStep 3 makes only viewDataCurStepEqualsInt3 true, so mboundView4 is
            // VISIBLE and the other five buttons are GONE; a curStep outside 0 to 5 hides all six.
            viewDataIsStep0StepItemVISIBLEViewDataIsStep0StepItemGONE = ((viewDataCurStepEqualsInt0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            viewDataIsStep4StepItemVISIBLEViewDataIsStep4StepItemGONE = ((viewDataCurStepEqualsInt4) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            viewDataIsStep3StepItemVISIBLEViewDataIsStep3StepItemGONE = ((viewDataCurStepEqualsInt3) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            viewDataIsStep1StepItemVISIBLEViewDataIsStep1StepItemGONE = ((viewDataCurStepEqualsInt1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            viewDataIsStep5StepItemVISIBLEViewDataIsStep5StepItemGONE = ((viewDataCurStepEqualsInt5) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Views are touched only when a relevant bit was dirty; otherwise they keep their last
        // visibility.
        if ((dirtyFlags & 0x3L) != 0) {

            // Buttons map to steps shifted by one: mboundView1 shows for step 0 and mboundView6
            // for step 5.
            this.mboundView1.setVisibility(viewDataIsStep0StepItemVISIBLEViewDataIsStep0StepItemGONE);
            this.mboundView2.setVisibility(viewDataIsStep1StepItemVISIBLEViewDataIsStep1StepItemGONE);
            this.mboundView3.setVisibility(viewDataIsStep2StepItemVISIBLEViewDataIsStep2StepItemGONE);
            this.mboundView4.setVisibility(viewDataIsStep3StepItemVISIBLEViewDataIsStep3StepItemGONE);
            this.mboundView5.setVisibility(viewDataIsStep4StepItemVISIBLEViewDataIsStep4StepItemGONE);
            this.mboundView6.setVisibility(viewDataIsStep5StepItemVISIBLEViewDataIsStep5StepItemGONE);
            // The text follows isSkip alone, independent of curStep, so it can show alongside a
            // step button.
            this.mboundView7.setVisibility(viewDataIsStep6TextVISIBLEViewDataIsStep6TextGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
