/*
 * Dialog callbacks for confirming and for choosing an option by index.
 */
package com.zallerex.mobikeapp.carpool.index.dialog;

public interface DialogListener {
    void onConfirm();

    void onSelect(int index);
}
