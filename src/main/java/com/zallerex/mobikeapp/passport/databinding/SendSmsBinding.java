/*
 * Holds references to the views of a screen with a toolbar, a phone number text, a btSendSms
 * button and a PasswordView for entering a code. The constructor resolves them once from the
 * inflated tree and tags the root with this binding; nothing is data-bound, so invalidateAll,
 * hasPendingBindings and executeBindings only set, test and clear one dirty flag.
 */
package com.zallerex.mobikeapp.passport.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.passport.R;
import com.zallerex.mobikeapp.ui.PasswordView;

public class SendSmsBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes = null;
	private static final SparseIntArray sViewsWithIds;
	public final Button btSendSms;
	public final PasswordView inputVerifyCode1;
	public final Toolbar toolbar;
	public final TextView tvPhoneNumber;
	private final LinearLayout rootLayout;
	private long dirtyFlags;

	static {
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.toolbar, 1);
		sViewsWithIds.put(R.id.tv_phone_number, 2);
		sViewsWithIds.put(R.id.bt_send_sms, 3);
		sViewsWithIds.put(R.id.input_verify_code1, 4);
	}

	public SendSmsBinding(DataBindingComponent bindingComponent, View root) {
		// Zero observed local fields, which is why onFieldChange can return false for every call.
		super(bindingComponent, root, 0);
		dirtyFlags = -1L;
		// Five slots: the root at 0 and the four mapped ids at 1 to 4.
		Object[] os = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
		btSendSms = (Button) os[3];
		inputVerifyCode1 = (PasswordView) os[4];
		rootLayout = (LinearLayout) os[0];
		rootLayout.setTag(null);
		toolbar = (Toolbar) os[1];
		tvPhoneNumber = (TextView) os[2];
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
			// The read and the reset happen under the lock shared with invalidateAll, so a
			// concurrent invalidation cannot land between them.
			dirtyFlags = 0L;
		}
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		return true;
	}
}
