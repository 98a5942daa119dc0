/*
 * Collects a card number, expiry and CVV and turns them into a payment method by one of two
 * routes, chosen by addMethod. For Stripe, submitText validates the fields, createStripeToken asks
 * Stripe for a token, and the token id goes to the server through PayApi; the server's
 * CommonResponse then decides between success and error. For Adyen, saveAdyenCard encrypts the
 * card locally with the salt string and hands the ciphertext back to the caller as a result extra,
 * with no network call here. A submission that passes validation ends in finishWithSuccess,
 * returnEncryptedCard or showError, and each of these reports a result code to EventReporter.
 */
package com.zallerex.mobikeapp.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.zallerex.common.model.api.CommonResponse;
import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.common.proto.FrontEnd;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.app.ToolbarConfig;
import com.zallerex.mobikeapp.app.ToolbarConfigKtKt;
import com.zallerex.mobikeapp.event.EventReporter;
import com.zallerex.mobikeapp.event.PageEventsKt;
import com.zallerex.mobikeapp.pay.net.PayApi;
import com.zallerex.mobikeapp.util.SafeUtil;
import com.zallerex.mobikeapp.util.I18nStateSync;
import com.zallerex.mobikeapp.widget.DateEditText;
import com.zallerex.mobikeapp.widget.DivisionEditText;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Date;

import okhttp3.Headers;

public class CreditCardAddActivity extends ZallerexActivity {
    private Button submitButton;
    private DivisionEditText cardNumberEdit;
    private DateEditText dateEdit;
    private EditText cvvEdit;
    private ViewGroup cardholderFrame;
    private ViewGroup postalCodeFrame;
    // 6 = Stripe, 66 = Adyen
    private int addMethod;
    /**
     * Comes from the caller. When it is non-empty it replaces SafeUtil.getStripeKey() as the
     * Stripe key, and it is also the key given to the Adyen card serializer. getStringExtra can
     * overwrite this empty default with null, and TextUtils.isEmpty treats null as empty.
     */
    private String salt = "";

    /**
     * The extra keys must match the ones onCreate reads. submitText handles any addMethod other
     * than 66 as Stripe.
     */
    public static Intent createIntent(Context context, int addMethod, String pSalt) {
        Intent addIntent = new Intent(context, CreditCardAddActivity.class);
        addIntent.putExtra("com.zallerex.mobikeapp.extra.creditcard.addmethod", addMethod);
        addIntent.putExtra("com.zallerex.mobikeapp.extra.creditcard.salt", pSalt);
        return addIntent;
    }

    @Override
    protected ToolbarConfig getToolbarConfig() {
        return ToolbarConfigKtKt.getNoShowTitleToolbarConfig();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_add);
        setTitle("");
        // If the extra is absent, the screen defaults to Stripe (6).
        addMethod = getIntent().getIntExtra("com.zallerex.mobikeapp.extra.creditcard.addmethod", 6);
        salt = getIntent().getStringExtra("com.zallerex.mobikeapp.extra.creditcard.salt");
        cardNumberEdit = (DivisionEditText) findViewById(R.id.credit_card_add_edit_cardno);
        dateEdit = (DateEditText) findViewById(R.id.credit_card_add_edit_date);
        cvvEdit = (EditText) findViewById(R.id.credit_card_add_edit_cvv2);
        cardNumberEdit.setViewType(24);
        // As soon as the expiry text is five characters long, focus moves to the CVV field, so the
        // user can keep typing without tapping.
        dateEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (CreditCardAddActivity.this.dateEdit.getText().toString().length() == 5) {
                    CreditCardAddActivity.this.cvvEdit.requestFocus();
                }
            }
        });
        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setText(66 == addMethod ? R.string.zallerex_payment_continue : R.string.zallerex_credit_card_add_save);
        submitButton.setOnClickListener(v -> CreditCardAddActivity.this.submitText());
        cardholderFrame = (ViewGroup) findViewById(R.id.frame_credit_card_add_edit_cardholder);
        postalCodeFrame = (ViewGroup) findViewById(R.id.frame_credit_card_add_edit_postalcode);
        // The cardholder and postal code fields show only for Stripe, and only when the i18n state
        // sets ccAntiFraudFields to 1. submitText checks the same flag again to decide whether to
        // read and require them.
        if (6 == addMethod && I18nStateSync.getInstance().getState().ccAntiFraudFields == 1) {
            cardholderFrame.setVisibility(View.VISIBLE);
            postalCodeFrame.setVisibility(View.VISIBLE);
        } else {
            cardholderFrame.setVisibility(View.GONE);
            postalCodeFrame.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so coming back from another screen logs the page again.
        PageEventsKt.sendPageEvent(FrontEnd.PageName.ADD_PAYMENT_PAGE_INTL);
    }

    /**
     * Validates the form, then dispatches by addMethod. Any invalid field shows the generic error
     * toast and returns before any progress dialog or network work starts. For Stripe with
     * anti-fraud fields, the postal code and cardholder must also be non-empty; without that flag
     * both are passed as null.
     */
    private void submitText() {
        String cardNumber = cardNumberEdit.getRealText();
        String cvv = cvvEdit.getText().toString();
        PageEventsKt.sendButtonClick("SAVE_BUTTON", FrontEnd.PageName.ADD_PAYMENT_PAGE_INTL);
        // getDateFormatValidCode must return 0 for the date to count as valid; any other value
        // fails. The brand-length and Luhn checks run only for Adyen; for Stripe, card errors come
        // back through the token callback's onError.
        if (dateEdit.getDateFormatValidCode() != 0 || TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(cvv) || (66 == addMethod && (!CardValidator.isValidBrandLength(cardNumber, cvv) || !CardValidator.isLuhnValid(cardNumber)))) {
            ToastUtilsKt.showToast(R.string.zallerex_credit_card_add_error);
            return;
        }
        int month = dateEdit.getMonth();
        int year = dateEdit.getYear();
        if (66 == addMethod) {
            saveAdyenCard(cardNumber, month, year, cvv);
        } else if (I18nStateSync.getInstance().getState().ccAntiFraudFields == 1) {
            EditText postalCodeEdit = (EditText) findViewById(R.id.credit_card_add_edit_postalcode);
            EditText cardholderEdit = (EditText) findViewById(R.id.credit_card_add_edit_cardholder);
            if (TextUtils.isEmpty(postalCodeEdit.getText().toString()) || TextUtils.isEmpty(cardholderEdit.getText().toString())) {
                ToastUtilsKt.showToast(R.string.zallerex_credit_card_add_error);
                return;
            }
            createStripeToken(cardNumber, month, year, cvv, cardholderEdit.getText().toString(), postalCodeEdit.getText().toString());
        } else {
            createStripeToken(cardNumber, month, year, cvv, null, null);
        }
    }

    /**
     * Shows a blocking progress dialog and disables the button before the asynchronous token
     * request, so a second tap cannot start another request; showError enables it again on
     * failure. On token success the id goes to PayApi.queryBalance. Server code 0 finishes with
     * RESULT_OK, any other code shows the server's message, and an unparseable body or an HTTP
     * failure shows the service-unavailable text.
     */
    private void createStripeToken(String cardNumber, int month, int year, String cvv, String cardholder, String postalcode) {
        try {
            blockingProgressDialog(getString(R.string.zallerex_credit_card_add_saving), true);
            // If salt is empty or null, the Stripe client falls back to SafeUtil.getStripeKey().
            Stripe stripe = new Stripe(TextUtils.isEmpty(salt) ? SafeUtil.getStripeKey() : salt);
            submitButton.setEnabled(false);
            // cardholder and postalcode fill the name and address-zip slots of the Card, and the
            // other optional fields stay null. Month and year are boxed from the date field's
            // values.
            stripe.createToken(new Card(cardNumber, Integer.valueOf(month), Integer.valueOf(year), cvv, cardholder, null, null, null, null, postalcode, null, null), new TokenCallback() {
                @Override
                public void onSuccess(Token token) {
                    PayApi.queryBalance(token.getId(), new StringHttpHandler() {
                        @Override
                        public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
                            CreditCardAddActivity.this.showServiceUnavailable();
                        }

                        @Override
                        public void onSuccess(int statusCode, Headers headers, String responseString) {
                            CommonResponse response = JsonUtils.fromJson(responseString, CommonResponse.class);
                            if (response == null) {
                                CreditCardAddActivity.this.showServiceUnavailable();
                            } else if (response.code == 0) {
                                CreditCardAddActivity.this.finishWithSuccess();
                            } else {
                                CreditCardAddActivity.this.showError(response.message);
                            }
                        }
                    });
                }

                @Override
                public void onError(Exception error) {
                    CreditCardAddActivity.this.showError(CreditCardAddActivity.this.getString(R.string.zallerex_credit_add_errmsg));
                }
            });
        } catch (Exception e) {
            showError(e.getLocalizedMessage());
        }
    }

    /**
     * Encrypts the card locally, using a fixed holder name and the current time as the generation
     * time, serialized with salt as the key. Month and year are passed as plain decimal strings;
     * for example, month 3 becomes "3", not "03".
     */
    private void saveAdyenCard(String cardNumber, int month, int year, String cvv) {
        try {
            blockingProgressDialog(getString(R.string.zallerex_credit_card_add_saving), true);
            adyen.com.adyencse.pojo.Card adyenCard = new adyen.com.adyencse.pojo.Card.Builder().setHolderName("NOT PROVIDED").setNumber(cardNumber).setExpiryMonth(String.valueOf(month)).setExpiryYear(String.valueOf(year)).setGenerationTime(new Date()).setCvc(cvv).build();
            returnEncryptedCard(adyenCard.serialize(salt));
        } catch (Exception e) {
            showError(e.getLocalizedMessage());
        }
    }

    /**
     * Reports response code "0" before closing. No data intent is attached, unlike in
     * returnEncryptedCard.
     */
    private void finishWithSuccess() {
        EventReporter.INSTANCE.trackAddPaymentResponse("0");
        // RESULT_OK is what the caller's onActivityResult checks for.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Puts the Adyen ciphertext under the encrypt extra, which CreditCardSelectActivity reads in
     * onActivityResult when its request code is 123.
     */
    private void returnEncryptedCard(String result) {
        EventReporter.INSTANCE.trackAddPaymentResponse("0");
        Intent data = new Intent();
        data.putExtra("com.zallerex.mobikeapp.extra.creditcard.encrypt", result);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Reports the failure and delegates to showError with the service-unavailable string.
     */
    private void showServiceUnavailable() {
        EventReporter.INSTANCE.trackAddPaymentResponse("1");
        showError(getString(R.string.zallerex_service_unavailable));
    }

    /**
     * Common failure exit. It reports "1", dismisses the progress dialog and enables submit again
     * so the user can retry; the activity stays open.
     */
    private void showError(String errmsg) {
        EventReporter.INSTANCE.trackAddPaymentResponse("1");
        dismissProgressDialog();
        ToastUtilsKt.showToast(errmsg);
        submitButton.setEnabled(true);
    }
}
