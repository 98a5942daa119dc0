/*
 * Exposes the views of an unlocking-status layout and binds no data to them. The layout embeds
 * three copies of home_riding_layout_section, each typed as RidingSectionBinding, inside the slot
 * 2 container. The parent keeps one dirty bit per section (0x1, 0x2, 0x4) and 0x8 for a full
 * refresh. It fans invalidation, pending checks, lifecycle owners and rebinds out to all three
 * sections in the order one, two, three.
 */
package com.zallerex.mobikeapp.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.infrastructure.basic.BaseFrameLayout;
import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.infrastructure.basic.SimpleHeightPercentageLayout;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.ui.home.UnlockingProgressView;

public class HomeUnlockingStatusBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        // Slot 2 hosts three includes of the same layout, placed in slots 3, 4 and 5. Those slots
        // become sectionOne, sectionTwo and sectionThree in that order.
        sIncludes.setIncludes(2, new String[]{"home_riding_layout_section", "home_riding_layout_section", "home_riding_layout_section"}, new int[]{3, 4, 5}, new int[]{R.layout.home_riding_layout_section, R.layout.home_riding_layout_section, R.layout.home_riding_layout_section});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.status_bar, 6);
        sViewsWithIds.put(R.id.status, 7);
        sViewsWithIds.put(R.id.tv_insurance, 8);
        sViewsWithIds.put(R.id.unlocking_tip, 9);
        sViewsWithIds.put(R.id.progress, 10);
        sViewsWithIds.put(R.id.needs_help, 11);
        sViewsWithIds.put(R.id.needs_help_tv, 12);
    }

    public final FrameLayout needsHelp;
    public final TextView needsHelpTv;
    public final UnlockingProgressView progress;
    /**
     * root (slot 0) and statusBar (slot 2) are private and have no id entries; statusBar is the
     * container that holds the three sections.
     */
    private final BaseFrameLayout root;
    private final LinearLayout statusBar;
    public final SimpleHeightPercentageLayout status;
    /**
     * Holds the view with id status from slot 7. The field named status instead holds the slot 1
     * layout, which has no id entry.
     */
    public final BaseTextView statusText;
    /**
     * Holds the view with id status_bar from slot 6, which is a different view from the private
     * statusBar container in slot 2.
     */
    public final FrameLayout statusBarFrame;
    public final RidingSectionBinding sectionThree;
    public final RidingSectionBinding sectionTwo;
    public final RidingSectionBinding sectionOne;
    public final TextView tvInsurance;
    public final TextView unlockingTip;
    private long mDirtyFlags = -1;

    public HomeUnlockingStatusBinding(DataBindingComponent bindingComponent, View root) {
        // Three observed local fields, one per section, with ids 0, 1 and 2 as used in
        // onFieldChange.
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.sectionThree = (RidingSectionBinding) bindings[5];
        setContainedBinding(this.sectionThree);
        this.sectionTwo = (RidingSectionBinding) bindings[4];
        setContainedBinding(this.sectionTwo);
        this.root = (BaseFrameLayout) bindings[0];
        this.root.setTag(null);
        this.statusBar = (LinearLayout) bindings[2];
        this.statusBar.setTag(null);
        this.needsHelp = (FrameLayout) bindings[11];
        this.needsHelpTv = (TextView) bindings[12];
        this.sectionOne = (RidingSectionBinding) bindings[3];
        setContainedBinding(this.sectionOne);
        this.progress = (UnlockingProgressView) bindings[10];
        this.status = (SimpleHeightPercentageLayout) bindings[1];
        this.status.setTag(null);
        this.statusText = (BaseTextView) bindings[7];
        this.statusBarFrame = (FrameLayout) bindings[6];
        this.tvInsurance = (TextView) bindings[8];
        this.unlockingTip = (TextView) bindings[9];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment drops any per-section bits and leaves only 0x8. Each section is then
            // invalidated so all three rebind together with the parent.
            mDirtyFlags = 0x8L;
        }
        sectionOne.invalidateAll();
        sectionTwo.invalidateAll();
        sectionThree.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The parent is checked first, then sections one to three, returning at the first one with
        // pending work.
        if (sectionOne.hasPendingBindings()) {
            return true;
        }
        if (sectionTwo.hasPendingBindings()) {
            return true;
        }
        if (sectionThree.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        sectionOne.setLifecycleOwner(lifecycleOwner);
        sectionTwo.setLifecycleOwner(lifecycleOwner);
        sectionThree.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids 0, 1 and 2 select sections one, two and three; any other id returns
        // false.
        switch (localFieldId) {
            case 0:
                return onChangeSectionOne((RidingSectionBinding) object, fieldId);
            case 1:
                return onChangeSectionTwo((RidingSectionBinding) object, fieldId);
            case 2:
                return onChangeSectionThree((RidingSectionBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeSectionOne(RidingSectionBinding SectionOne, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    // Section one owns bit 0x1 and sections two and three own 0x2 and 0x4, so the
                    // bits combine. For example, changes to sections one and three leave 0x5.
                    mDirtyFlags |= 0x1L;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeSectionTwo(RidingSectionBinding SectionTwo, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onChangeSectionThree(RidingSectionBinding SectionThree, int fieldId) {
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Sections rebind in order one, two, three, after the parent's flags have been cleared.
        executeBindingsOn(sectionOne);
        executeBindingsOn(sectionTwo);
        executeBindingsOn(sectionThree);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }
}
