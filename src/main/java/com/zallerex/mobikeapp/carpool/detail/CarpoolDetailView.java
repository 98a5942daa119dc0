/*
 * View contract for carpool detail: shows messages and exposes its bottom sheet and display.
 */
package com.zallerex.mobikeapp.carpool.detail;

import com.zallerex.mobikeapp.widget.BottomSheetLayoutExtend;

public interface CarpoolDetailView {
    void showMessage(String message);

    BottomSheetLayoutExtend getBottomSheet();

    DetailDisplay getPresenter();
}
