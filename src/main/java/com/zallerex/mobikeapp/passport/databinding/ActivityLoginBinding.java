/*
 * Holds the views of the sign-in layout and one variable, pagerAdapter, which can be set only
 * through setPagerAdapter because setVariable accepts none. setPagerAdapter or invalidateAll marks
 * a bit in dirtyFlags and requests a rebind. executeBindings then clears the flags and hands the
 * adapter, with modeLogin, to bindAdapter.
 */
package com.zallerex.mobikeapp.passport.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallerex.mobikeapp.passport.R;
import com.zallerex.mobikeapp.passport.activity.PagerBindingKtKt;
import com.zallerex.mobikeapp.widget.LoadingToastView;
import com.zallerex.view.NoScrollViewPager;

/**
 * Binding for the sign-in screen: the pager of sign-in modes, which gets the pagerAdapter variable
 * on each bind, and the loading toast over it.
 */
public class ActivityLoginBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;
	public final LoadingToastView loadingToast;
	public final NoScrollViewPager modeLogin;
	public final RelativeLayout rootLayout;
	public final Toolbar toolbar;
	private FragmentPagerAdapter pagerAdapter;
	// bit 0: pagerAdapter changed, bit 1: everything invalidated
	private long dirtyFlags;

	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.toolbar, 2);
		sViewsWithIds.put(R.id.loading_toast, 3);
	}

	public ActivityLoginBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
		dirtyFlags = -1L;
		// Four slots: 0 is the root and 1 is modeLogin, found by their layout tags and untagged
		// below; slots 2 and 3 are found by the ids above.
		Object[] os = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
		rootLayout = (RelativeLayout) os[0];
		rootLayout.setTag(null);
		modeLogin = (NoScrollViewPager) os[1];
		modeLogin.setTag(null);
		toolbar = (Toolbar) os[2];
		loadingToast = (LoadingToastView) os[3];
		setRootTag(root);
		invalidateAll();
	}

	public FragmentPagerAdapter getPagerAdapter() {
		return pagerAdapter;
	}

	public void setPagerAdapter(FragmentPagerAdapter pagerAdapter) {
		this.pagerAdapter = pagerAdapter;
		synchronized (this) {
			dirtyFlags |= 1L;
		}
		super.requestRebind();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Replaces any pending bits with bit 1 alone, which executeBindings treats the same as
			// a changed adapter.
			dirtyFlags = 2L;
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
	public boolean setVariable(int variableId, Object variable) {
		return false;
	}

	@Override
	protected void executeBindings() {
		long flags;
		synchronized (this) {
			// Flags are copied and cleared under the lock, so a setPagerAdapter during this pass
			// sets a bit again and asks for another pass.
			flags = dirtyFlags;
			dirtyFlags = 0L;
		}
		FragmentPagerAdapter adapter = pagerAdapter;
		// Example: right after construction the flags are 2, but with no adapter nothing runs; a
		// later setPagerAdapter sets 1 and the adapter is bound.
		if ((flags & 3L) != 0L && adapter != null) {
			PagerBindingKtKt.bindAdapter(modeLogin, adapter);
		}
	}
}
