package com.zallerex.mobikeapp.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

public class FeedbackBinding extends ViewDataBinding {
    /**
     * Sized to the same eight slots passed to mapBindings, so include positions can be recorded by
     * slot number.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(8);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final RelativeLayout inputRoot;
    public final EditText inputText;
    private final com.zallerex.mobikeapp.pay.databinding.ToolbarBinding payTopBar;
    private long mDirtyFlags = -1;
    private final LinearLayout rootLayout;
    public final TextView noticeText;
    public final ImageView pickImage;
    public final Button submitButton;
    public final TextView wordCountText;

    static {
        // Slot 0, the root, contains one include named "toolbar"; its binding is inflated from
        // R.layout.toolbar and stored in slot 1.
        sIncludes.setIncludes(0, new String[]{"toolbar"}, new int[]{1}, new int[]{R.layout.toolbar});
        sViewsWithIds.put(R.id.notice, 2);
        sViewsWithIds.put(R.id.pick_image, 3);
        sViewsWithIds.put(R.id.input_plane, 4);
        sViewsWithIds.put(R.id.input_text, 5);
        sViewsWithIds.put(R.id.word_count, 6);
        sViewsWithIds.put(R.id.submit, 7);
    }

    public FeedbackBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Eight slots: the root at 0, the included toolbar at 1, and the six ids at 2 to 7.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.inputRoot = (RelativeLayout) bindings[4];
        this.inputText = (EditText) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.noticeText = (TextView) bindings[2];
        this.pickImage = (ImageView) bindings[3];
        this.submitButton = (Button) bindings[7];
        this.wordCountText = (TextView) bindings[6];
        payTopBar = (com.zallerex.mobikeapp.pay.databinding.ToolbarBinding) bindings[1];
        // Registers this object as the toolbar binding's container, so rebind requests from the
        // child are routed through this binding.
        setContainedBinding(payTopBar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // The child is invalidated before requestRebind so that the coming pass finds both
        // bindings dirty.
        this.payTopBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending if either this flag or the included toolbar still has work; the lock is released
        // before the child is asked.
        if (this.payTopBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Runs the toolbar's pending bindings inside this pass, after this object's flag has been
        // cleared.
        executeBindingsOn(this.payTopBar);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner down so that anything the toolbar binding observes follows the same
        // lifecycle as this binding.
        this.payTopBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
