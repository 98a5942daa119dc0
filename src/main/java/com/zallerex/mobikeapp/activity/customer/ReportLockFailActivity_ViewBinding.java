/*
 * Fills the annotated view fields of ReportLockFailActivity from a root view and drops the
 * activity reference on unbind.
 */
package com.zallerex.mobikeapp.activity.customer;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallerex.mobikeapp.R;
import com.zallerex.view.NonFocusingScrollView;

public class ReportLockFailActivity_ViewBinding implements Unbinder {
  private ReportLockFailActivity target;

  /**
   * Each lookup throws if its id is missing from the view or has the wrong view type, so a layout
   * change that drops one of these ids fails at bind time.
   */
  public ReportLockFailActivity_ViewBinding(ReportLockFailActivity target, View source) {
    this.target = target;

    target.mBikeIdView = Utils.findRequiredViewAsType(source, R.id.bike_id, "field 'mBikeIdView'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.select_img, "field 'mImageView'", ImageView.class);
    target.content = Utils.findRequiredViewAsType(source, com.synovia.yi.R.id.content, "field 'content'", TextView.class);
    target.mRemark = Utils.findRequiredViewAsType(source, R.id.remark, "field 'mRemark'", EditText.class);
    target.mEditTextNum = Utils.findRequiredViewAsType(source, R.id.num_remark, "field 'mEditTextNum'", TextView.class);
    target.mSubmitBtn = Utils.findRequiredViewAsType(source, R.id.submit, "field 'mSubmitBtn'", Button.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", NonFocusingScrollView.class);
  }

  @Override
  public void unbind() {
    ReportLockFailActivity target = this.target;
    // A second unbind call throws instead of being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Only this reference is released; the activity's view fields keep their values.
    this.target = null;
  }
}
