/*
 * Binds the SSO login screen: a title, rows for the phone number and the verification code with
 * their buttons, a sign-in button, a disclaimer, a ViewStub for a further SSO layout, and an
 * included third-party login panel with its own SsoThirdPartyLoginBinding. The outer binding owns
 * the panel binding and passes invalidation, pending checks and the lifecycle owner down to it.
 * executeBindings runs the panel's bindings and, once the stub has been inflated, the stub's
 * binding as well. Changes reported by the panel set dirty bit 0 through onFieldChange.
 */
package com.zallerex.mobikeapp.passport.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.passport.R;
import com.zallerex.mobikeapp.ui.ZallerexButton;
import com.zallerex.view.ClearableEditText;

public class SsoLoginBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final TextView verifyCodeButton;
    public final TextView disclaimerTitle;
    public final EditText verifyCodeInput;
    public final ClearableEditText mobileNumberInput;
    public final LinearLayout phoneNumberLayout;
    public final LinearLayout verifyCodeLayout;
    private final ConstraintLayout rootLayout;
    public final ZallerexButton signInButton;
    public final SsoThirdPartyLoginBinding ssoLoginPanel;
    public final ViewStubProxy ssoViewStub;
    private long dirtyFlags = -1;
    public final TextView voiceVerifyText;
    public final TextView phoneNumberText;
    public final TextView titleText;

    static {
        // Sized for all 13 binding slots, the same count passed to mapBindings. The binding
        // created for the include ends up at slot 1, which the constructor casts to the panel
        // type.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        // the SSO panel layout is included at index 1 of the root layout
        sIncludes.setIncludes(0, new String[]{"sso_login_panel"}, new int[]{1}, new int[]{R.layout.sso_login_panel});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.sso_view_stub, 3);
        sViewsWithIds.put(R.id.ll_phone_num, 4);
        sViewsWithIds.put(R.id.tv_phone_number, 5);
        sViewsWithIds.put(R.id.et_mobile_number, 6);
        sViewsWithIds.put(R.id.ll_verify_code, 7);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.et_login_verify_code, 8);
        sViewsWithIds.put(R.id.btn_login_verify_code, 9);
        sViewsWithIds.put(R.id.tv_login_verify_voice, 10);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.sign_in_button, 11);
        sViewsWithIds.put(R.id.disclaimer_title_text, 12);
    }

    public SsoLoginBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observed local field, id 0, which setContainedBinding fills with the
        // panel so that the panel's changes reach onFieldChange.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.verifyCodeButton = (TextView) bindings[9];
        this.disclaimerTitle = (TextView) bindings[12];
        this.verifyCodeInput = (EditText) bindings[8];
        this.mobileNumberInput = (ClearableEditText) bindings[6];
        this.phoneNumberLayout = (LinearLayout) bindings[4];
        this.verifyCodeLayout = (LinearLayout) bindings[7];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.signInButton = (ZallerexButton) bindings[11];
        this.ssoLoginPanel = (SsoThirdPartyLoginBinding) bindings[1];
        setContainedBinding(this.ssoLoginPanel);
        // Wrapping the stub means that, once it inflates, its binding can be reached through
        // getBinding and is linked back to this binding as its container.
        this.ssoViewStub = new ViewStubProxy((ViewStub) bindings[3]);
        this.ssoViewStub.setContainingBinding(this);
        this.voiceVerifyText = (TextView) bindings[10];
        this.phoneNumberText = (TextView) bindings[5];
        this.titleText = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        // The panel is invalidated as well because it keeps its own flags, which this binding's
        // flag value does not cover.
        this.ssoLoginPanel.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // Checked outside the lock because the panel keeps its own flags and lock; an outer
        // binding with no pending work can still report work pending in the panel.
        if (this.ssoLoginPanel.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.ssoLoginPanel.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeSsoLoginPanel((SsoThirdPartyLoginBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeSsoLoginPanel(SsoThirdPartyLoginBinding sspl, int fieldId) {
        // Only field id 0 marks bit 0. Any other field id from the panel is ignored and reported
        // as unhandled by returning false.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The panel runs on every pass whatever the copied flags hold. The stub's binding runs
        // only once it exists, since getBinding returns null until the stub inflates.
        executeBindingsOn(this.ssoLoginPanel);
        if (this.ssoViewStub.getBinding() != null) {
            executeBindingsOn(this.ssoViewStub.getBinding());
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
}
