/*
 * Callbacks through which the assigning screen is updated with errors, the search timer and
 * message, the cancel prompt and the meter state.
 */
package com.zallerex.mobikeapp.taxi.trip.detail.assigning;

public interface TaxiAssigningUi {
    void release();

    void showError(int code, String msg);

    void showAssigning(long startTime, int duration, String msg);

    void showCancelDialog(String msg);

    void setMeterChecked(boolean check);
}
