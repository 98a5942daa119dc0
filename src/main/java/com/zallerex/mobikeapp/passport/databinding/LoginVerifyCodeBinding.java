/*
 * Binds the verify-code login screen: title and subtitle, a phone number row with phone code, a
 * verify-code row with its EditText and btnLoginVerifyCode button, a tv_login_verify_voice text, a
 * sign-in button, a disclaimer, a view stub and an included sso_login_panel. The constructor pulls
 * all fourteen slots from mapBindings, registers the panel as a contained binding and wraps the
 * stub in a ViewStubProxy tied to this binding. Dirty state uses two bits, bit 2 for a full
 * invalidation and bit 1 for a change from the panel, and setLifecycleOwner, invalidateAll,
 * hasPendingBindings and executeBindings also reach the panel.
 */
package com.zallerex.mobikeapp.passport.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.passport.R;
import com.zallerex.view.ClearableEditText;

public class LoginVerifyCodeBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	public final Button btnLoginVerifyCode;
	public final TextView disclaimerTitleText;
	public final EditText etLoginVerifyCode;
	public final ClearableEditText etMobileNumber;
	public final LinearLayout llPhoneNum;
	public final LinearLayout llVerifyCode;
	public final Button signInButton;
	public final SsoThirdPartyLoginBinding ssoLoginPanel;
	public final ViewStubProxy ssoViewStub;
	public final TextView subTitle;
	public final TextView tvLoginVerifyVoice;
	public final TextView tvPhoneCode;
	public final TextView tvTitle;
	private final ConstraintLayout rootLayout;
	private long dirtyFlags;

	static {
		sIncludes = new IncludedLayouts(14);
		// sso_login_panel is included directly under the root and gets slot 1, so the remaining
		// ids start at slot 2.
		sIncludes.setIncludes(0, new String[]{"sso_login_panel"}, new int[]{1}, new int[]{R.layout.sso_login_panel});
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.tv_title, 2);
		// Some ids here and below come from the com.zallerex.mobikeapp R class instead of this
		// module's.
		sViewsWithIds.put(com.zallerex.mobikeapp.R.id.sub_title, 3);
		sViewsWithIds.put(R.id.sso_view_stub, 4);
		sViewsWithIds.put(R.id.ll_phone_num, 5);
		sViewsWithIds.put(R.id.tv_phone_code, 6);
		sViewsWithIds.put(R.id.et_mobile_number, 7);
		sViewsWithIds.put(R.id.ll_verify_code, 8);
		sViewsWithIds.put(com.zallerex.mobikeapp.R.id.et_login_verify_code, 9);
		sViewsWithIds.put(R.id.btn_login_verify_code, 10);
		sViewsWithIds.put(R.id.tv_login_verify_voice, 11);
		sViewsWithIds.put(com.zallerex.mobikeapp.R.id.sign_in_button, 12);
		sViewsWithIds.put(R.id.disclaimer_title_text, 13);
	}

	public LoginVerifyCodeBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 1);
		dirtyFlags = -1L;
		// Fourteen slots: the root at 0, the panel binding at 1, and the twelve mapped ids at 2 to
		// 13.
		Object[] os = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
		btnLoginVerifyCode = (Button) os[10];
		disclaimerTitleText = (TextView) os[13];
		etLoginVerifyCode = (EditText) os[9];
		etMobileNumber = (ClearableEditText) os[7];
		llPhoneNum = (LinearLayout) os[5];
		llVerifyCode = (LinearLayout) os[8];
		rootLayout = (ConstraintLayout) os[0];
		rootLayout.setTag(null);
		signInButton = (Button) os[12];
		ssoLoginPanel = (SsoThirdPartyLoginBinding) os[1];
		// Makes the panel defer its rebind requests to this binding.
		setContainedBinding(ssoLoginPanel);
		ssoViewStub = new ViewStubProxy((ViewStub) os[4]);
		// The proxy gets this binding as its parent, so a layout later inflated from the stub is
		// bound under it.
		ssoViewStub.setContainingBinding(this);
		subTitle = (TextView) os[3];
		tvLoginVerifyVoice = (TextView) os[11];
		tvPhoneCode = (TextView) os[6];
		tvTitle = (TextView) os[2];
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Assigning rather than ORing replaces any pending panel bit 1, since the panel is
			// then invalidated in full.
			dirtyFlags = 2L;
		}
		ssoLoginPanel.invalidateAll();
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0L) return true;
		}
		if (ssoLoginPanel.hasPendingBindings()) return true;
		return false;
	}

	@Override
	public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
		super.setLifecycleOwner(lifecycleOwner);
		ssoLoginPanel.setLifecycleOwner(lifecycleOwner);
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			default:
				return false;
			case 0:
				break;
		}
		return onChangeSsoLoginPanel((SsoThirdPartyLoginBinding) object, fieldId);
	}

	private boolean onChangeSsoLoginPanel(SsoThirdPartyLoginBinding ssoLoginPanel, int fieldId) {
		switch (fieldId) {
			default:
				return false;
			case 0:
				break;
		}
		synchronized (this) {
			// ORs in bit 1 so a panel change keeps any full-invalidate bit already set; for
			// example, 2 becomes 3.
			dirtyFlags = (1L | dirtyFlags);
			return true;
		}
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			long l = dirtyFlags;
			dirtyFlags = 0L;
		}
		// Runs the panel's bindings on every pass, whichever bits were set.
		executeBindingsOn(ssoLoginPanel);
		// the stub only has a binding once it has been inflated
		if (ssoViewStub.getBinding() != null)
			executeBindingsOn(ssoViewStub.getBinding());
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		return true;
	}
}
