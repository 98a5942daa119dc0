/*
 * Callback for a money choice: a selected integer amount, then confirm or cancel.
 */
package com.zallerex.mobikeapp.pay.dialog;

public interface MoneySelectListener {
    void onSelect(int money);

    void onConfirm();

    void onCancel();
}
