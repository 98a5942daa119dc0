/*
 * Holds typed view references for the number-input layout, plus a nested binding for an included
 * loading toast that it keeps in step with itself. The static block registers the loading_toast
 * include on the root (slot 0) at slot 1, and six view ids at slots 2 to 7. Dirty state uses two
 * bits: invalidateAll sets 0x2, and a change reported by the toast binding sets 0x1.
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each forward to the
 * toast binding, so parent and child refresh together.
 */
package com.zallerex.mobikeapp.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.pay.databinding.LoadingToastBinding;
import com.zallerex.view.RichEditText;

public class InputNumberBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    
    static {
        // Eight slots in all; include index 0 means the include sits directly under the root view
        // in slot 0, and it fills slot 1.
        final ViewDataBinding.IncludedLayouts includes = sIncludes = new ViewDataBinding.IncludedLayouts(8);
        includes.setIncludes(0, new String[] { "loading_toast" }, new int[] { 1 }, new int[] { R.layout.loading_toast });
        (sViewsWithIds = new SparseIntArray()).put(R.id.close, 2);
        InputNumberBinding.sViewsWithIds.put(R.id.title, 3);
        InputNumberBinding.sViewsWithIds.put(R.id.subtitle, 4);
        InputNumberBinding.sViewsWithIds.put(R.id.layout_edit, 5);
        InputNumberBinding.sViewsWithIds.put(R.id.input_number, 6);
        InputNumberBinding.sViewsWithIds.put(R.id.submit_number, 7);
    }
    
    public final ImageView closeImage;
    public final RichEditText inputNumber;
    public final FrameLayout layoutEdit;
    public final LoadingToastBinding loadingToast;
    private long mDirtyFlags;
    private final RelativeLayout rootLayout;
    public final Button submitNumber;
    public final TextView subtitle;
    public final TextView title;
    
    public InputNumberBinding(final DataBindingComponent bindingComponent, final View view) {
        // One local observable field, id 0, which onFieldChange routes to the toast binding.
        super(bindingComponent, view, 1);
        this.mDirtyFlags = -1L;
        // Length 8: the root at 0, the include at 1, and the ids at 2 to 7.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 8, InputNumberBinding.sIncludes, InputNumberBinding.sViewsWithIds);
        this.closeImage = (ImageView)bindings[2];
        this.inputNumber = (RichEditText)bindings[6];
        this.layoutEdit = (FrameLayout)bindings[5];
        // Registering the child lets this binding drive it; the cast relies on slot 1 holding the
        // include that the static block configured.
        this.setContainedBinding(this.loadingToast = (LoadingToastBinding)bindings[1]);
        this.rootLayout = (RelativeLayout)bindings[0];
        this.rootLayout.setTag(null);
        this.submitNumber = (Button)bindings[7];
        this.subtitle = (TextView)bindings[4];
        this.title = (TextView)bindings[3];
        this.setRootTag(view);
        this.invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 is the full-invalidate bit, and bit 0x1 stays free for toast changes.
            this.mDirtyFlags = 2L;
        }
        // The child is invalidated before requestRebind, so the same pass rebinds both.
        this.loadingToast.invalidateAll();
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        // The lock is released before the child is asked, so this binding's lock is never held
        // while the toast takes its own.
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        // Still pending when this binding's own flags are clear but the toast has work left.
        return this.loadingToast.hasPendingBindings();
    }
    
    @Override
    public void setLifecycleOwner(final LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included layout observes the same lifecycle as this one.
        this.loadingToast.setLifecycleOwner(lifecycleOwner);
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // localFieldId 0 is the toast binding; any other id reports no change.
        switch (localFieldId) {
            default: {
                return false;
            }
            case 0: {
                return this.onChangeLoadingToast((LoadingToastBinding)object, fieldId);
            }
        }
    }
    
    private boolean onChangeLoadingToast(final LoadingToastBinding loadingToastBinding, final int fieldId) {
        switch (fieldId) {
            default: {
                return false;
            }
            // Field id 0 from the child sets bit 0x1 and returns true, which makes the base class
            // schedule a rebind; other field ids are ignored.
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 0x1L;
                    return true;
                }
            }
        }
    }
    
    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Snapshot and clear under the lock, so a toast change arriving afterwards sets 0x1
            // again.
            final long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Runs the toast's pending bindings after this binding's own flags are cleared.
        this.executeBindingsOn(this.loadingToast);
    }
    
    @Override
    public boolean setVariable(final int variableId, final Object value) {
        return true;
    }
}
