/*
 * Connects the activity's annotated fields and click methods to views in the given layout. The
 * constructor looks up each required view, casts it, stores it in the target and installs
 * debouncing click listeners that forward to the submit, image and scan methods. unbind undoes
 * this exactly once, clearing the target's fields and removing the three listeners.
 */
package com.zallerex.mobikeapp.activity.customer;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.widget.GridViewAtMostView;
import com.zallerex.mobikeapp.widget.LoadingPageView;
import com.zallerex.view.NonFocusingScrollView;

public class ReportDefectActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null afterwards marks the binding as already
   * released.
   */
  private ReportDefectActivity target;

  /**
   * Views with click listeners are kept here so unbind can detach them after the target's fields
   * are nulled.
   */
  private View viewSubmit;

  private View viewSelectImg;

  private View viewScannerBikeId;

  public ReportDefectActivity_ViewBinding(final ReportDefectActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type, so a layout
    // lacking any bound view fails at bind time.
    target.titleText = Utils.findRequiredViewAsType(source, R.id.report_title, "field 'titleText'", TextView.class);
    target.contentText = Utils.findRequiredViewAsType(source, R.id.report_content, "field 'contentText'", TextView.class);
    target.numText = Utils.findRequiredViewAsType(source, R.id.num_remark, "field 'numText'", TextView.class);
    target.remark = Utils.findRequiredViewAsType(source, R.id.remark, "field 'remark'", EditText.class);
    view = Utils.findRequiredView(source, R.id.submit, "field 'submitBtn' and method 'reportBikeDamage'");
    target.submitBtn = Utils.castView(view, R.id.submit, "field 'submitBtn'", Button.class);
    viewSubmit = view;
    // DebouncingOnClickListener drops repeat clicks that arrive together, so a double tap does not
    // call reportBikeDamage twice before the button is disabled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reportBikeDamage();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_img, "field 'imageView' and method 'onClickImage'");
    target.imageView = Utils.castView(view, R.id.select_img, "field 'imageView'", ImageView.class);
    viewSelectImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickImage();
      }
    });
    target.gridView = Utils.findRequiredViewAsType(source, R.id.damage_grid, "field 'gridView'", GridViewAtMostView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", NonFocusingScrollView.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_page_view, "field 'loadingView'", LoadingPageView.class);
    // Only a click target; no activity field receives this view.
    view = Utils.findRequiredView(source, R.id.scanner_bike_id, "method 'onClickScanCode'");
    viewScannerBikeId = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickScanCode();
      }
    });
  }

  @Override
  public void unbind() {
    ReportDefectActivity target = this.target;
    // A second unbind call throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.contentText = null;
    target.numText = null;
    target.remark = null;
    target.submitBtn = null;
    target.imageView = null;
    target.gridView = null;
    target.scrollView = null;
    target.loadingView = null;

    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    viewSelectImg.setOnClickListener(null);
    viewSelectImg = null;
    viewScannerBikeId.setOnClickListener(null);
    viewScannerBikeId = null;
  }
}
