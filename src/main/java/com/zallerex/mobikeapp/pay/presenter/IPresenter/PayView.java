/*
 * View contract a payment presenter drives: submit text, or show a message or an error.
 */
package com.zallerex.mobikeapp.pay.presenter.IPresenter;

public interface PayView {
    void submitText();

    void showMessage(String message);

    void showError(String message);

}
