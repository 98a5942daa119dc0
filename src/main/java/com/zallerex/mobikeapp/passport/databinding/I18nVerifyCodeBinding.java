/*
 * Gives typed access to the views of the I18n verify-code screen: title, send-to text, phone code
 * and number, a try-again text, a PasswordView for entering the code and a tv_login_verify_voice
 * text. The constructor maps them once from the inflated tree and stores this binding on the root,
 * and the static inflate overloads create it from fragment_i18n_verify_code. With nothing bound,
 * rebinding only clears a dirty flag.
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
import com.zallerex.mobikeapp.ui.PasswordView;

public class I18nVerifyCodeBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;
	public final PasswordView passwordView;
	public final TextView tvLoginVerifyVoice;
	public final TextView tvPhoneCode;
	public final TextView tvPhoneNumber;
	public final TextView tvSendTo;
	public final TextView tvTitle;
	public final TextView tvTryAgain;
	private final ConstraintLayout rootLayout;
	private long dirtyFlags;

	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.tv_title, 1);
		sViewsWithIds.put(R.id.tv_send_to, 2);
		sViewsWithIds.put(R.id.tv_phone_code, 3);
		sViewsWithIds.put(R.id.tv_phone_number, 4);
		sViewsWithIds.put(R.id.tv_try_again, 5);
		sViewsWithIds.put(R.id.password_view, 6);
		sViewsWithIds.put(R.id.tv_login_verify_voice, 7);
	}

	public I18nVerifyCodeBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// Starts with every bit set, then invalidateAll narrows it to 1, so hasPendingBindings
		// stays true until the first executeBindings.
		dirtyFlags = -1L;
		Object[] os = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
		rootLayout = (ConstraintLayout) os[0];
		rootLayout.setTag(null);
		passwordView = (PasswordView) os[6];
		tvLoginVerifyVoice = (TextView) os[7];
		tvPhoneCode = (TextView) os[3];
		tvPhoneNumber = (TextView) os[4];
		tvSendTo = (TextView) os[2];
		tvTitle = (TextView) os[1];
		tvTryAgain = (TextView) os[5];
		// Tags the root with this binding so it can be fetched from the view later.
		setRootTag(root);
		invalidateAll();
	}

	public static I18nVerifyCodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
	}

	public static I18nVerifyCodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent, DataBindingComponent bindingComponent) {
		return DataBindingUtil.inflate(inflater, R.layout.fragment_i18n_verify_code, parent, attachToParent, bindingComponent);
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			dirtyFlags = 1L;
		}
		// Schedules a pass that will call executeBindings instead of running it now.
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
		// No observed fields, so no change notification can mark this binding dirty.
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
		// Accepts every variable id without storing the value.
		return true;
	}
}
