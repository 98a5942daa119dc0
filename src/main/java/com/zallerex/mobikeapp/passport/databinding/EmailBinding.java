/*
 * Gives typed access to the views of an email entry screen: a toolbar and an email EditText inside
 * a TextInputLayout. The constructor finds them once via mapBindings and stores this binding on
 * the root; with no bound expressions, invalidateAll, hasPendingBindings and executeBindings just
 * set, test and clear one dirty flag.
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

public class EmailBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;
	public final EditText etEmail;
	public final TextInputLayout tilEmail;
	public final Toolbar toolbar;
	private final LinearLayout rootLayout;
	private long dirtyFlags;

	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.toolbar, 1);
		sViewsWithIds.put(R.id.til_email, 2);
		sViewsWithIds.put(R.id.et_email, 3);
	}

	public EmailBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		dirtyFlags = -1L;
		// Four slots: the root at 0 and the three ids mapped above at 1 to 3.
		Object[] os = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
		etEmail = (EditText) os[3];
		rootLayout = (LinearLayout) os[0];
		rootLayout.setTag(null);
		tilEmail = (TextInputLayout) os[2];
		toolbar = (Toolbar) os[1];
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
		// Clearing the flags is all a rebind does here, after which hasPendingBindings returns
		// false.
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
