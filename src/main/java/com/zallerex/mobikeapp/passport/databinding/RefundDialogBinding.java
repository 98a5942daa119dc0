/*
 * Holds typed references to the banner image, message text and OK button of a dialog layout. These
 * are found once when the binding is built from an inflated root. The constructor maps the root
 * and the three id views into slots, casts each slot into its field, then marks the binding dirty
 * so one binding pass is scheduled. No variables or observed fields exist, so that pass only
 * clears the dirty flag. After it, the binding reports no pending work.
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

/**
 * Binding for the blocking Yandex dialog's layout. It has no includes, no variables and no
 * observed fields; it only exposes views by id.
 */
public class RefundDialogBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;
	public final ImageView bannerImage;
	public final TextView tvMsg;
	public final Button btnOk;
	private final LinearLayout rootLayout;
	/**
	 * 1 while a rebind is pending and 0 after executeBindings; reads and writes are guarded by
	 * this binding's monitor.
	 */
	private long dirtyFlags;

	static {
		sViewsWithIds = new SparseIntArray();
		// Slots 1 to 3 are the id views and slot 0 is the root, which gives an array size of 4.
		sViewsWithIds.put(R.id.banner_image, 1);
		sViewsWithIds.put(R.id.tv_msg, 2);
		sViewsWithIds.put(R.id.btn_ok, 3);
	}

	public RefundDialogBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		dirtyFlags = -1L;
		Object[] os = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
		bannerImage = (ImageView) os[1];
		tvMsg = (TextView) os[2];
		btnOk = (Button) os[3];
		rootLayout = (LinearLayout) os[0];
		rootLayout.setTag(null);
		// Attaches this binding to the root view so it can be looked up from that view later.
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
			// True from construction or invalidateAll until executeBindings has run once.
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
			dirtyFlags = 0L;
		}
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		// Returns true for any id without storing the value, because the layout has nothing to
		// bind.
		return true;
	}
}
