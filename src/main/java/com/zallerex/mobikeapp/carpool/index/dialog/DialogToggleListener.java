package com.zallerex.mobikeapp.carpool.index.dialog;

/**
 * Dialog callback that reports the new state of a toggle.
 */
public interface DialogToggleListener {
    void onToggled(boolean toggled);
}
