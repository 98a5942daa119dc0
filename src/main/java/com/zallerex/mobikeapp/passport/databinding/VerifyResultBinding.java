/*
 * Gives typed access to a result screen's icon, content text and submit button, resolved once from
 * the inflated view tree by the constructor. With no bound expressions, the rebind cycle only
 * sets, tests and clears a single dirty flag.
 */
package com.zallerex.mobikeapp.passport.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.passport.R;

public class VerifyResultBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;
	public final TextView content;
	public final ImageView iconVerifyIcon;
	public final Button submit;
	private final LinearLayout rootLayout;
	private long dirtyFlags;

	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.icon_verify_icon, 1);
		sViewsWithIds.put(R.id.content, 2);
		// The submit id comes from the com.zallerex.mobikeapp R class, not this module's.
		sViewsWithIds.put(com.zallerex.mobikeapp.R.id.submit, 3);
	}

	public VerifyResultBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		dirtyFlags = -1L;
		// Four slots: the root at 0 and the three mapped ids.
		Object[] os = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
		content = (TextView) os[2];
		iconVerifyIcon = (ImageView) os[1];
		rootLayout = (LinearLayout) os[0];
		// Clears the layout's binding tag on the root after mapping.
		rootLayout.setTag(null);
		submit = (Button) os[3];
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
			// Any nonzero value, including the initial -1, counts as pending.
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
		// Accepts any variable id and discards the value.
		return true;
	}
}
