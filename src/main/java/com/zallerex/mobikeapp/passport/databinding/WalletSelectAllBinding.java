/*
 * Gives typed access to the views of a screen layout: a toolbar, a header text, a select-all check
 * box, a linear container for items, a footer text and a continue button. The constructor collects
 * the root and the six id views into one array by their slot numbers, casts each slot into its
 * field and then schedules a rebind. The layout binds no data, so the rebind only clears the dirty
 * flag. Callers fill and wire the views themselves through the public fields.
 */
package com.zallerex.mobikeapp.passport.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.passport.R;

/**
 * Binding for the consent screen: its header, the list the terms are added to, the select-all box
 * and the footer; it only exposes views by id.
 */
public class WalletSelectAllBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;
	public final Button continueButton;
	public final TextView footerTitle;
	public final TextView headerTitle;
	public final LinearLayout itemListFrame;
	public final CheckBox selectAllBox;
	public final Toolbar toolbar;
	private final LinearLayout rootLayout;
	private long dirtyFlags;

	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.toolbar, 1);
		sViewsWithIds.put(R.id.header_title, 2);
		sViewsWithIds.put(R.id.select_all_box, 3);
		sViewsWithIds.put(R.id.item_list_frame, 4);
		sViewsWithIds.put(R.id.footer_title, 5);
		sViewsWithIds.put(R.id.continue_button, 6);
	}

	public WalletSelectAllBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		dirtyFlags = -1L;
		// Size 7 is slot 0 for the root plus slots 1 to 6 from sViewsWithIds. Each cast below must
		// match the view's type in the layout, or it throws ClassCastException.
		Object[] os = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
		rootLayout = (LinearLayout) os[0];
		rootLayout.setTag(null);
		toolbar = (Toolbar) os[1];
		headerTitle = (TextView) os[2];
		selectAllBox = (CheckBox) os[3];
		itemListFrame = (LinearLayout) os[4];
		footerTitle = (TextView) os[5];
		continueButton = (Button) os[6];
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Only one dirty bit exists since nothing is bound. requestRebind below schedules
			// executeBindings, which resets the flag to 0.
			dirtyFlags = 1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			// True from construction or invalidateAll until executeBindings has run.
			return dirtyFlags != 0L;
		}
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
		// No variables are declared, so every id is refused.
		return false;
	}
}
