/*
 * Maps the form's root, toolbar, input field and next button into public fields at construction.
 * With no variables and no expressions, a rebind only clears its single dirty flag.
 */
package com.zallerex.mobikeapp.passport.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zallerex.mobikeapp.passport.R;

/**
 * Binding for the one-field forms (a new password, an e-mail address) with a next button; it only
 * exposes views by id.
 */
public class InputNextBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;
	public final Button btNext;
	public final EditText etInput;
	public final Toolbar toolbar;
	private final LinearLayout rootLayout;
	private long dirtyFlags;

	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.toolbar, 1);
		// These ids fill slots 1 to 3 of the array mapBindings returns; slot 0 is the root, the
		// only view whose tag is cleared.
		sViewsWithIds.put(R.id.et_input, 2);
		sViewsWithIds.put(R.id.bt_next, 3);
	}

	public InputNextBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		dirtyFlags = -1L;
		Object[] os = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
		rootLayout = (LinearLayout) os[0];
		rootLayout.setTag(null);
		toolbar = (Toolbar) os[1];
		etInput = (EditText) os[2];
		btNext = (Button) os[3];
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Bit 0 is the only flag; it is set here, including once during construction, and
			// cleared in executeBindings.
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
		// No fields are observed, so no change is ever reported.
		return false;
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			dirtyFlags = 0L;
		}
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// Accepts no variable, so every id is refused with false.
		return false;
	}
}
