/*
 * Holds the views of the I18n password-login screen: title, phone label, phone code and number
 * texts, a password field, a forgot-password text and a login button. The constructor resolves
 * them once through mapBindings, and the static inflate overloads build the
 * fragment_i18n_pwd_login layout and return this binding, with or without a caller-supplied
 * DataBindingComponent. No expressions are bound, so the rebind cycle only sets and clears a
 * single dirty flag.
 */
package com.zallerex.mobikeapp.passport.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallerex.mobikeapp.passport.R;
import com.zallerex.mobikeapp.ui.ZallerexButton;
import com.zallerex.view.ClearableEditText;

public class I18nPwdLoginBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;
	public final ZallerexButton btnLogin;
	public final ClearableEditText etPwd;
	public final TextView tvForgetPwd;
	public final TextView tvPhone;
	public final TextView tvPhoneCode;
	public final TextView tvPhoneNumber;
	public final TextView tvTitle;
	private final ConstraintLayout rootLayout;
	private long dirtyFlags;

	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.tv_title, 1);
		sViewsWithIds.put(R.id.tv_phone, 2);
		sViewsWithIds.put(R.id.tv_phone_code, 3);
		sViewsWithIds.put(R.id.tv_phone_number, 4);
		sViewsWithIds.put(R.id.et_pwd, 5);
		sViewsWithIds.put(R.id.tv_forget_pwd, 6);
		sViewsWithIds.put(R.id.btn_login, 7);
	}

	public I18nPwdLoginBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		dirtyFlags = -1L;
		// Eight slots: the root at 0 and the seven mapped ids at 1 to 7.
		Object[] os = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
		btnLogin = (ZallerexButton) os[7];
		etPwd = (ClearableEditText) os[5];
		rootLayout = (ConstraintLayout) os[0];
		// Drops the binding tag the layout put on the root once mapBindings has consumed it.
		rootLayout.setTag(null);
		tvForgetPwd = (TextView) os[6];
		tvPhone = (TextView) os[2];
		tvPhoneCode = (TextView) os[3];
		tvPhoneNumber = (TextView) os[4];
		tvTitle = (TextView) os[1];
		setRootTag(root);
		invalidateAll();
	}

	public static I18nPwdLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// Same as the four-argument form, using the default component set on DataBindingUtil.
		return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
	}

	public static I18nPwdLoginBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent, DataBindingComponent bindingComponent) {
		// DataBindingUtil.inflate inflates the layout and, when attachToParent is true, adds it to
		// parent before returning its binding.
		return DataBindingUtil.inflate(inflater, R.layout.fragment_i18n_pwd_login, parent, attachToParent, bindingComponent);
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			dirtyFlags = 1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0L) return true;
		}
		return false;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			long l = dirtyFlags;
			dirtyFlags = 0L;
		}
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		return true;
	}
}
