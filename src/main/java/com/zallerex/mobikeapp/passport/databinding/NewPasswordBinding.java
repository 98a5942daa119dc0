/*
 * Maps the root, toolbar, TextInputLayout and its EditText into fields once, when constructed. It
 * binds no values, so executeBindings only resets the flag, and hasPendingBindings is false after
 * it.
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

import com.zallerex.mobikeapp.passport.R;

/**
 * Binding for the new-password form of the profile; it only exposes views by id.
 */
public class NewPasswordBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;
	public final EditText etPwdNew;
	public final TextInputLayout tilPwdNew;
	public final Toolbar toolbar;
	private final LinearLayout rootLayout;
	private long dirtyFlags;

	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.toolbar, 1);
		sViewsWithIds.put(R.id.til_pwd_new, 2);
		// These are slots 1 to 3 of the mapped array in this order, and the toolbar, layout and
		// field casts below depend on it.
		sViewsWithIds.put(R.id.et_pwd_new, 3);
	}

	public NewPasswordBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		// -1 marks everything pending until invalidateAll below narrows it to bit 0.
		dirtyFlags = -1L;
		Object[] os = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
		rootLayout = (LinearLayout) os[0];
		rootLayout.setTag(null);
		toolbar = (Toolbar) os[1];
		tilPwdNew = (TextInputLayout) os[2];
		etPwdNew = (EditText) os[3];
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
			return dirtyFlags != 0L;
		}
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		return false;
	}

	@Override
	protected void executeBindings() {
		// Nothing to bind: clearing the flag is the whole pass, so later rebinds change no view.
		synchronized (this) {
			dirtyFlags = 0L;
		}
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// No variables exist, so this answers false for any id.
		return false;
	}
}
