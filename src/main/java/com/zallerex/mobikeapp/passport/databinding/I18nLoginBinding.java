/*
 * Binds the I18n phone-login screen: a title, a phone code and number row, a next button, a
 * disclaimer, a view stub and an included sso_login_panel layout with its own binding. The
 * constructor fills every reference from mapBindings, registers the panel as a contained binding
 * and wraps the stub in a ViewStubProxy. invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings each handle this binding and then pass on to the panel, and a change the panel
 * reports ORs a bit into dirtyFlags so this binding counts as pending.
 */
package com.zallerex.mobikeapp.passport.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.passport.R;
import com.zallerex.mobikeapp.ui.ZallerexButton;
import com.zallerex.view.ClearableEditText;

public class I18nLoginBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	public final ZallerexButton btnNext;
	public final ClearableEditText etPhoneNumber;
	public final LinearLayout llPhoneNum;
	public final SsoThirdPartyLoginBinding ssoLoginPanel;
	public final ViewStubProxy ssoViewStub;
	public final TextView tvDisclaimer;
	public final TextView tvPhoneCode;
	public final TextView tvTitle;
	private final ConstraintLayout rootLayout;
	private long dirtyFlags;

	static {
		sIncludes = new IncludedLayouts(9);
		// The root (slot 0) includes the sso_login_panel layout, whose binding lands in slot 1;
		// the id map therefore starts at 2.
		sIncludes.setIncludes(0, new String[]{"sso_login_panel"}, new int[]{1}, new int[]{R.layout.sso_login_panel});
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.tv_title, 2);
		sViewsWithIds.put(R.id.sso_view_stub, 3);
		sViewsWithIds.put(R.id.ll_phone_num, 4);
		sViewsWithIds.put(R.id.tv_phone_code, 5);
		sViewsWithIds.put(R.id.et_phone_number, 6);
		sViewsWithIds.put(R.id.btn_next, 7);
		sViewsWithIds.put(R.id.tv_disclaimer, 8);
	}

	public I18nLoginBinding(DataBindingComponent bindingComponent, View root) {
		// Reserves one local field; onFieldChange treats field 0 as the included panel.
		super(bindingComponent, root, 1);
		dirtyFlags = -1L;
		Object[] os = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
		btnNext = (ZallerexButton) os[7];
		etPhoneNumber = (ClearableEditText) os[6];
		llPhoneNum = (LinearLayout) os[4];
		rootLayout = (ConstraintLayout) os[0];
		rootLayout.setTag(null);
		ssoLoginPanel = (SsoThirdPartyLoginBinding) os[1];
		// Makes the panel defer its rebind requests to this binding.
		setContainedBinding(ssoLoginPanel);
		ssoViewStub = new ViewStubProxy((ViewStub) os[3]);
		ssoViewStub.setContainingBinding(this);
		tvDisclaimer = (TextView) os[8];
		tvPhoneCode = (TextView) os[5];
		tvTitle = (TextView) os[2];
		setRootTag(root);
		invalidateAll();
	}

	public static I18nLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
	}

	public static I18nLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent, DataBindingComponent bindingComponent) {
		return DataBindingUtil.inflate(inflater, R.layout.fragment_i18n_login, parent, attachToParent, bindingComponent);
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Bit 2 marks this binding fully invalid; bit 1 is kept for panel changes, so after a
			// panel change the flags read 3 until executeBindings resets them to 0.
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
		// Still pending when only the panel has work, even if this binding's own flags are 0.
		if (ssoLoginPanel.hasPendingBindings()) return true;
		return false;
	}

	@Override
	public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
		super.setLifecycleOwner(lifecycleOwner);
		// Passes the owner on so the included layout observes with the same lifecycle.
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
		// Only field id 0 from the panel marks this binding dirty; any other id returns false and
		// leaves the flags untouched.
		switch (fieldId) {
			default:
				return false;
			case 0:
				break;
		}
		synchronized (this) {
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
		// Runs the panel's pending bindings inside this pass.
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
