/*
 * Holds direct references to the views of a change-password screen: a toolbar, a tv_forget_pwd
 * text, and old and new password EditTexts, each inside a TextInputLayout. The constructor
 * resolves every reference once from the inflated tree through mapBindings, so callers read the
 * public fields instead of looking views up. The layout binds no expressions, so invalidateAll,
 * hasPendingBindings and executeBindings only set, test and clear one dirty flag.
 */
package com.zallerex.mobikeapp.passport.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.passport.R;

public class ChangePasswordBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes = null;
	/**
	 * Maps each view id to its slot in the array mapBindings returns; slot 0 is the root, so the
	 * ids start at 1.
	 */
	private static final SparseIntArray sViewsWithIds;
	public final EditText etPwdNew;
	public final EditText etPwdOld;
	public final TextInputLayout tilPwdNew;
	public final TextInputLayout tilPwdOld;
	public final Toolbar toolbar;
	public final TextView tvForgetPwd;
	private final LinearLayout rootLayout;
	private long dirtyFlags;

	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.toolbar, 1);
		sViewsWithIds.put(R.id.tv_forget_pwd, 2);
		sViewsWithIds.put(R.id.til_pwd_old, 3);
		sViewsWithIds.put(R.id.et_pwd_old, 4);
		sViewsWithIds.put(R.id.til_pwd_new, 5);
		sViewsWithIds.put(R.id.et_pwd_new, 6);
	}

	public ChangePasswordBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// All bits are set until invalidateAll narrows the value to 1, so the binding counts as
		// pending throughout construction.
		dirtyFlags = -1L;
		// Size 7 covers the root plus the six mapped ids; a cast below throws ClassCastException
		// if a view in the layout has a different type.
		Object[] os = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
		etPwdNew = (EditText) os[6];
		etPwdOld = (EditText) os[4];
		rootLayout = (LinearLayout) os[0];
		rootLayout.setTag(null);
		tilPwdNew = (TextInputLayout) os[5];
		tilPwdOld = (TextInputLayout) os[3];
		toolbar = (Toolbar) os[1];
		tvForgetPwd = (TextView) os[2];
		setRootTag(root);
		invalidateAll();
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
