/*
 * Binds a screen made of a ConstraintLayout root, an included search toolbar and a RecyclerView.
 * The toolbar's binding is the only observed child: a change in it sets bit 0x1, and invalidateAll
 * sets 0x2 and invalidates the toolbar. Pending checks, the lifecycle owner and execution are all
 * passed on to the toolbar as well.
 */
package com.zallerex.mobikeapp.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import com.zallerex.mobikeapp.R;

public class SearchActionBarBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewsWithIds;
    public final RecyclerView recyclerView;
    public final SearchToolbarBinding searchActionBar;
    private final ConstraintLayout constraintLayout;
    private long mDirtyFlags = -1L;

    static {
        // Three slots: root slot 0 includes search_action_bar_layout at slot 1, cast below to
        // SearchToolbarBinding, and recycler_view takes slot 2.
        includes = new ViewDataBinding.IncludedLayouts(3);
        includes.setIncludes(0, new String[]{"search_action_bar_layout"},
                new int[]{1}, new int[]{R.layout.search_action_bar_layout});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.recycler_view, 2);
    }

    public SearchActionBarBinding(DataBindingComponent bindingComponent, View root) {
        // One observed local field, index 0, which onFieldChange handles in case 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewsWithIds);
        this.constraintLayout = (ConstraintLayout) bindings[0];
        this.constraintLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[2];
        this.searchActionBar = (SearchToolbarBinding) bindings[1];
        setContainedBinding(this.searchActionBar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 is the full-rebind bit, just above the toolbar's 0x1.
            mDirtyFlags = 0x2L;
        }
        searchActionBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending toolbar binding keeps this binding pending even when its own flags are clear.
        if (searchActionBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        searchActionBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeSearchActionBar((SearchToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSearchActionBar(SearchToolbarBinding SearchActionBar, int fieldId) {
        // Only fieldId 0 sets the toolbar bit; any other id returns false.
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The toolbar runs after the flags are cleared, outside the lock.
        executeBindingsOn(searchActionBar);
    }
}
