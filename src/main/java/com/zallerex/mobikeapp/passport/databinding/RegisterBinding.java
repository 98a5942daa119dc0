/*
 * Binds the register screen: a toolbarLayout holding an included title binding, an included
 * toolbar binding, a scrolling form with a user name, a userIdNumbers RichEditText, two photo
 * views with hints, a remark field with a numRemark text, a submit button and a loading toast. The
 * constructor fills seventeen slots from mapBindings, registers both included bindings as
 * contained ones and clears the binding tags on the root and the toolbarLayout. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each handle this binding first and
 * then the toolbar and title bindings, in that order.
 */
package com.zallerex.mobikeapp.passport.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.passport.R;
import com.zallerex.mobikeapp.pay.databinding.ToolbarBinding;
import com.zallerex.mobikeapp.widget.LoadingToastView;
import com.zallerex.view.NonFocusingScrollView;
import com.zallerex.view.RichEditText;
import com.zallerex.view.ripple.RippleForegroundImageView;

public class RegisterBinding extends ViewDataBinding {
	private static final IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;
	public final LinearLayout background;
	public final DepositBinding layoutRegisterTitle;
	public final TextView loadingToastText;
	public final LoadingToastView loadingToastView;
	public final TextView numRemark;
	public final EditText remark;
	public final RelativeLayout rootLayout;
	public final Button submit;
	public final NonFocusingScrollView submitIdInfoFormContainer;
	public final RichEditText userIdNumbers;
	private final ToolbarBinding toolbarBinding;
	private final LinearLayout toolbarLayout;
	public final TextView userName;
	public final RippleForegroundImageView userVerifyPhotoOne;
	public final RippleForegroundImageView userVerifyPhotoTwo;
	public final TextView verifyHintOne;
	public final TextView verifyHintTwo;
	private long dirtyFlags;

	static {
		sIncludes = new IncludedLayouts(17);
		// The view at slot 1, the toolbarLayout, includes layout_register_title, whose binding
		// takes slot 3.
		sIncludes.setIncludes(1, new String[]{"layout_register_title"}, new int[]{3}, new int[]{R.layout.layout_register_title});
		// The root includes the toolbar layout, bound at slot 2; ids for plain views start after
		// both includes, at 4.
		sIncludes.setIncludes(0, new String[]{"toolbar"}, new int[]{2}, new int[]{R.layout.toolbar});
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(com.zallerex.mobikeapp.R.id.submit_id_info_form_container, 4);
		sViewsWithIds.put(R.id.user_name, 5);
		sViewsWithIds.put(R.id.user_id_numbers, 6);
		sViewsWithIds.put(R.id.user_verify_photo_one, 7);
		sViewsWithIds.put(R.id.verify_hint_one, 8);
		sViewsWithIds.put(R.id.user_verify_photo_two, 9);
		sViewsWithIds.put(R.id.verify_hint_two, 10);
		sViewsWithIds.put(R.id.remark, 11);
		sViewsWithIds.put(R.id.num_remark, 12);
		sViewsWithIds.put(com.zallerex.mobikeapp.R.id.submit, 13);
		// Ids here come from three different R classes.
		sViewsWithIds.put(com.synovia.yi.R.id.loading_toast_view, 14);
		sViewsWithIds.put(R.id.background, 15);
		sViewsWithIds.put(R.id.loading_toast_text, 16);
	}

	public RegisterBinding(DataBindingComponent bindingComponent, View root) {
		// One local field, which onFieldChange routes to the title binding.
		super(bindingComponent, root, 1);
		dirtyFlags = -1L;
		// Seventeen slots: root 0, toolbarLayout 1, toolbar binding 2, title binding 3, plain
		// views 4 to 16.
		Object[] os = mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds);
		background = (LinearLayout) os[15];
		rootLayout = (RelativeLayout) os[0];
		rootLayout.setTag(null);
		loadingToastText = (TextView) os[16];
		loadingToastView = (LoadingToastView) os[14];
		toolbarBinding = (ToolbarBinding) os[2];
		setContainedBinding(toolbarBinding);
		toolbarLayout = (LinearLayout) os[1];
		// Cleared like the root's tag, since this view also holds an include.
		toolbarLayout.setTag(null);
		numRemark = (TextView) os[12];
		remark = (EditText) os[11];
		submit = (Button) os[13];
		submitIdInfoFormContainer = (NonFocusingScrollView) os[4];
		layoutRegisterTitle = (DepositBinding) os[3];
		setContainedBinding(layoutRegisterTitle);
		userIdNumbers = (RichEditText) os[6];
		userName = (TextView) os[5];
		userVerifyPhotoOne = (RippleForegroundImageView) os[7];
		userVerifyPhotoTwo = (RippleForegroundImageView) os[9];
		verifyHintOne = (TextView) os[8];
		verifyHintTwo = (TextView) os[10];
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Bit 2 is the full-invalidate bit; bit 1 is left for title changes and is overwritten
			// here.
			dirtyFlags = 2L;
		}
		toolbarBinding.invalidateAll();
		layoutRegisterTitle.invalidateAll();
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0L) return true;
		}
		// Checks the toolbar binding before the title; either one with work makes the whole screen
		// pending.
		if (toolbarBinding.hasPendingBindings()) return true;
		if (layoutRegisterTitle.hasPendingBindings()) return true;
		return false;
	}

	@Override
	public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
		super.setLifecycleOwner(lifecycleOwner);
		toolbarBinding.setLifecycleOwner(lifecycleOwner);
		layoutRegisterTitle.setLifecycleOwner(lifecycleOwner);
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			default:
				return false;
			case 0:
				break;
		}
		// Casts the notifying object to DepositBinding, so local field 0 must hold the title
		// binding.
		return onChangeLayoutRegisterTitle((DepositBinding) object, fieldId);
	}

	private boolean onChangeLayoutRegisterTitle(DepositBinding layoutRegisterTitle, int fieldId) {
		// Field id 0 is the only id that marks this binding; for example, flags of 0 become 1 and
		// flags of 2 become 3.
		switch (fieldId) {
			default:
				return false;
			case 0:
				break;
		}
		// mark the included title layout as dirty
		synchronized (this) {
			dirtyFlags = (1L | dirtyFlags);
			return true;
		}
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			long l = dirtyFlags;
			dirtyFlags = 0L;
		}
		// Children run their own pending bindings in the same order as invalidateAll: toolbar,
		// then title.
		executeBindingsOn(toolbarBinding);
		executeBindingsOn(layoutRegisterTitle);
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		return true;
	}
}
