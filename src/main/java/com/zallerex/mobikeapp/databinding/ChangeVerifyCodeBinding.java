/*
 * Holds typed references to the views of the change-verify-code layout and has no bound variables.
 * The static table maps eight view ids to slots 1 to 8 of the array that mapBindings fills, and
 * slot 0 is the root. The constructor casts each slot into a public field. Dirty state is one bit
 * in mDirtyFlags, guarded by the instance lock: invalidateAll sets it and asks for a rebind,
 * hasPendingBindings reads it, and executeBindings clears it. bind checks the root's layout tag
 * before it builds an instance.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.widget.VerificationCodeInput;

public class ChangeVerifyCodeBinding extends ViewDataBinding {
    /**
     * Null because this layout includes no other binding layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps a view id to its slot in the bindings array; the slot numbers decide which field each
     * view lands in.
     */
    private static final SparseIntArray sViewsWithIds;
    public final ImageView backButton;
    public final ImageView closeButton;
    public final TextView hintVoice;
    /**
     * Bit set of pending work, where nonzero means a rebind is still owed; it is read and written
     * only inside synchronized(this).
     */
    private long mDirtyFlags;
    private final RelativeLayout rootLayout;
    public final Button resendCodeCountdown;
    public final TextView titleText;
    public final ProgressBar verificationLoading;
    public final TextView verifyCodeContent;
    public final VerificationCodeInput verifyCodeText;
    
    static {
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(R.id.back, 1);
        ChangeVerifyCodeBinding.sViewsWithIds.put(R.id.close, 2);
        ChangeVerifyCodeBinding.sViewsWithIds.put(R.id.title, 3);
        ChangeVerifyCodeBinding.sViewsWithIds.put(R.id.verify_code_content, 4);
        ChangeVerifyCodeBinding.sViewsWithIds.put(R.id.resend_code_countdown, 5);
        ChangeVerifyCodeBinding.sViewsWithIds.put(R.id.verify_code_text, 6);
        ChangeVerifyCodeBinding.sViewsWithIds.put(R.id.verification_loading, 7);
        ChangeVerifyCodeBinding.sViewsWithIds.put(R.id.hint_voice, 8);
    }
    
    public ChangeVerifyCodeBinding(final DataBindingComponent bindingComponent, final View view) {
        // The third argument is the count of local observable fields, here zero, which matches
        // onFieldChange always returning false.
        super(bindingComponent, view, 0);
        // All bits set until invalidateAll below narrows the value to the single bit 1.
        this.mDirtyFlags = -1L;
        // Array length 9: slot 0 for the root plus the eight ids put in the static block.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 9, ChangeVerifyCodeBinding.sIncludes, ChangeVerifyCodeBinding.sViewsWithIds);
        this.backButton = (ImageView)bindings[1];
        this.closeButton = (ImageView)bindings[2];
        this.hintVoice = (TextView)bindings[8];
        this.rootLayout = (RelativeLayout)bindings[0];
        // Clears the layout tag on the root that bind checked; setRootTag below then stores this
        // binding on the root instead.
        this.rootLayout.setTag(null);
        this.resendCodeCountdown = (Button)bindings[5];
        this.titleText = (TextView)bindings[3];
        this.verificationLoading = (ProgressBar)bindings[7];
        this.verifyCodeContent = (TextView)bindings[4];
        this.verifyCodeText = (VerificationCodeInput)bindings[6];
        this.setRootTag(view);
        // Leaves the binding dirty, so the first pending-bindings pass runs executeBindings.
        this.invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because bit 1 is the only bit this binding uses.
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }
    
    @Override
    public boolean setVariable(final int variableId, final Object value) {
        return true;
    }
    
    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Snapshot and clear happen together under the lock, so a change that arrives after
            // this point marks the binding dirty again and causes another pass.
            final long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }
    
    public static ChangeVerifyCodeBinding bind(final View view) {
        // Uses the process-wide default DataBindingComponent, which stays null unless one was set
        // through DataBindingUtil.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    
    public static ChangeVerifyCodeBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // Calling equals on the constant also covers a view with no tag: a null tag fails the
        // check, and the message below then prints null.
        if ("layout/layout_change_verify_code_0".equals(view.getTag())) {
            return new ChangeVerifyCodeBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
