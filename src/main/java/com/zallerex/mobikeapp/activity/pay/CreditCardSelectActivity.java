/*
 * Lists the user's saved cards for one payment provider and returns the chosen card reference to
 * the caller, or opens CreditCardAddActivity when there are no cards. onCreate wires up the
 * adapter with its click, long-click and footer "add" handlers, then calls submitText, which loads
 * the payment configuration and fills the list from the entry whose type matches method. Results
 * from CreditCardAddActivity come back through onActivityResult under request code 123. A long
 * press deletes a card on the server and shifts the adapter's selected position to match. The key
 * field carries the provider key from the configuration load to the add screen, where it becomes
 * the salt.
 */
package com.zallerex.mobikeapp.activity.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallerex.common.model.api.CommonResponse;
import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.common.proto.FrontEnd;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.adapter.CreditCardAdapter;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.app.ToolbarConfig;
import com.zallerex.mobikeapp.app.ToolbarConfigKtKt;
import com.zallerex.mobikeapp.data.GlobalPaymentMethodResponse;
import com.zallerex.mobikeapp.data.I18nStateResponse;
import com.zallerex.mobikeapp.event.PageEventsKt;
import com.zallerex.mobikeapp.net.old_api.LegacyAccountApi;
import com.zallerex.mobikeapp.pay.net.PayApi;
import com.zallerex.mobikeapp.util.RideManager;
import com.zallerex.mobikeapp.util.I18nStateSync;
import com.zallerex.mobikeapp.util.UserPreferences;
import com.zallerex.mobikeapp.widget.LoadingToastView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;

public class CreditCardSelectActivity extends ZallerexActivity {
    private RecyclerView recyclerView;
    private LoadingToastView loadingView;
    private CreditCardAdapter adapter;
    private TextView titleView;
    private Button confirmButton;
    // 6 = Stripe, 66 = Adyen
    private int method = 6;
    /**
     * Only picks which title string onCreate shows. Values 1, 2 and 5 each have their own title;
     * any other value gets the default.
     */
    private int payment = 0;
    /**
     * Set in submitText: for Stripe it is the dynamic token stored in UserPreferences, and for
     * Adyen it is the configuration's data.key. It is passed to CreditCardAddActivity as the salt.
     * It stays null until the configuration has loaded.
     */
    private String key;
    /**
     * When true, the confirm button is hidden, and a successful add just closes this screen
     * without returning a card.
     */
    private boolean bindOnly;

    /**
     * method is expected to be 6 or 66, and payment only changes the title.
     */
    public static Intent createIntent(Context activity, int method, int payment, boolean bindOnly) {
        Intent intent = new Intent(activity, CreditCardSelectActivity.class);
        // These extra keys are spelled "moibke", unlike the "zallerex" keys in
        // CreditCardAddActivity. Callers must use exactly these strings.
        intent.putExtra("com.moibke.mobikeapp.extra.creditcard.method", method);
        intent.putExtra("com.moibke.mobikeapp.extra.creditcard.payment", payment);
        intent.putExtra("com.moibke.mobikeapp.extra.creditcard.bind", bindOnly);
        return intent;
    }

    @Override
    protected ToolbarConfig getToolbarConfig() {
        return ToolbarConfigKtKt.getNoShowTitleToolbarConfig();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_select);
        setTitle("");
        loadingView = (LoadingToastView) findViewById(com.synovia.yi.R.id.loading_toast_view);
        titleView = (TextView) findViewById(R.id.activity_title);
        confirmButton = (Button) findViewById(R.id.submit);
        // Stays disabled until a row is tapped, or until a loaded list reports a selected
        // position.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(v -> {
            // A null ref means no card is selected, so the tap is ignored.
            String ref = adapter.getSelectedCardRef();
            if (ref != null) {
                PageEventsKt.sendButtonClickWithStatus(FrontEnd.PageName.CARD_MANAGEMENT_PAGE_INTL, "CONFIRM_BUTTON", new HashMap(), ref);
                finishWithCard(false, ref);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new CreditCardAdapter(getString(R.string.zallerex_credit_card_list_expire), getString(R.string.zallerex_credit_card_list_will_expired));
        // Tapping a row stores the selected position in the adapter and enables confirm.
        // getSelectedCardRef and the index adjustment after a delete both use that position.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            CreditCardSelectActivity.this.adapter.setSelectedPosition(position);
            confirmButton.setEnabled(true);
        });

        // A long press opens a one-item menu, then a confirmation dialog whose message is
        // different when only one card is left. Only the positive button calls deleteCard, with
        // the position that was pressed.
        adapter.setOnItemLongClickListener((bindPosition, view, position) -> {

            final CharSequence[] items = new CharSequence[]{getString(R.string.zallerex_credit_card_select_delete)};
            AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
            alert.setItems(items, (dialog, whichButton) -> {
                dialog.dismiss();

                new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                            .setMessage(adapter != null && adapter.getData().size() == 1 ? R.string.zallerex_credit_card_delete_msg : R.string.zallerex_credit_card_select_delete_confirmation)
                            .setTitle("")
                            .setNegativeButton(R.string.zallerex_credit_card_select_delete_cancel, (dialog12, which) -> dialog12.dismiss())
                            .setPositiveButton(R.string.zallerex_credit_card_select_delete_ok, (dialog1, which) -> {
                                deleteCard(position);
                                dialog1.dismiss();
                            })
                            .show();
            }).show();
            return true;
        });
        // The footer row opens the add screen with the current method and key. key can still be
        // null if the configuration has not loaded yet.
        View addItem = View.inflate(this, R.layout.credit_card_select_add_item, null);
        addItem.setOnClickListener(v -> {
            PageEventsKt.sendButtonClick("ADD_PAYMENT_METHOD_BUTTON", FrontEnd.PageName.CARD_MANAGEMENT_PAGE_INTL);
            startActivityForResult(CreditCardAddActivity.createIntent(CreditCardSelectActivity.this, method, key), 123);
        });
        adapter.addFooterView(addItem);
        adapter.isFirstOnly(true);
        adapter.openLoadAnimation();
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The extras are read after the listeners are attached. That works because the handlers
        // read the method and bindOnly fields when tapped, not when created.
        method = getIntent().getIntExtra("com.moibke.mobikeapp.extra.creditcard.method", 6);
        payment = getIntent().getIntExtra("com.moibke.mobikeapp.extra.creditcard.payment", 0);
        if (payment == 1) {
            titleView.setText(R.string.zallerex_credit_card_select_topup);
        } else if (payment == 2) {
            titleView.setText(R.string.zallerex_credit_card_select_deposit);
        } else if (payment == 5) {
            titleView.setText(R.string.zallerex_credit_card_select_month_pass);
        } else {
            titleView.setText(R.string.zallerex_call_out);
        }
        confirmButton.setText(R.string.zallerex_confirm);
        bindOnly = getIntent().getBooleanExtra("com.moibke.mobikeapp.extra.creditcard.bind", false);
        this.confirmButton.setVisibility(bindOnly ? View.GONE : View.VISIBLE);
        // Starts the first load right away. The loading view and the disabled confirm button stay
        // until the response arrives.
        submitText();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PageEventsKt.sendPageEvent(FrontEnd.PageName.CARD_MANAGEMENT_PAGE_INTL);
    }

    /**
     * Request code 123 matches every startActivityForResult call here. For Adyen, data holds the
     * encrypted card under the add screen's "zallerex" extra key, and it is passed straight back
     * as a new card. For Stripe the server has already stored the card, so the list is reloaded
     * instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123 && resultCode == RESULT_OK) {
            if (bindOnly) {
                finish();
            } else if (66 == method) {
                finishWithCard(true, data.getStringExtra("com.zallerex.mobikeapp.extra.creditcard.encrypt"));
            } else {
                submitText();
            }
        }
    }

    /**
     * Loads the payment configuration. For the entry that matches method, it either fills the list
     * or, if that entry has no cards, opens the add screen.
     */
    private void submitText() {
        loadingView.setLoadingText(R.string.zallerex_credit_card_select_loading);
        loadingView.show();
        confirmButton.setEnabled(false);
        PayApi.fetchPayConfig(this, new StringHttpHandler() {
            @Override
            public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
                CreditCardSelectActivity.this.showLoadFailure();
            }

            @Override
            @SuppressLint({"CheckResult"})
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                GlobalPaymentMethodResponse response = JsonUtils.fromJson(responseString, GlobalPaymentMethodResponse.class);
                if (response == null) {
                    CreditCardSelectActivity.this.showLoadFailure();
                } else if (response.code == 0) {
                    // Code 0 with an empty data list is still treated as a failure, and
                    // response.message is shown as the toast.
                    if (response.data == null || response.data.size() == 0) {
                        CreditCardSelectActivity.this.showError(response.message);
                        return;
                    }
                    CreditCardSelectActivity.this.loadingView.hide();

                    for (GlobalPaymentMethodResponse.GlobalPaymentMethodData item : response.data) {
                        // For Stripe, the cards come from the configuration, but the key is
                        // fetched separately. doFinally runs after the subscriber's callback, so
                        // it reads the token that UserPreferences holds at that moment. That is
                        // the freshly stored value only when the key response code was 0, and
                        // errors are silently ignored.
                        if ("stripe".equals(item.type) && CreditCardSelectActivity.this.method == 6) {
                            PayApi.fetchStripePublicKey()
                                    .doOnSubscribe(disposable -> getModalUiProvider().blockingProgressDialog())
                                    .doFinally(() -> {
                                        getModalUiProvider().dismissProgressDialog();
                                        key = UserPreferences.getInstance().getDynamicStripeToken(CreditCardSelectActivity.this);
                                        // With no saved sources, the add screen opens at once.
                                        // runOnUiThread keeps the launch on the main thread even
                                        // if doFinally runs on another thread.
                                        if (item.data == null || item.data.stripe == null || item.data.stripe.sources == null || item.data.stripe.sources.size() == 0) {
                                            runOnUiThread(() -> CreditCardSelectActivity.this.startActivityForResult(CreditCardAddActivity.createIntent(CreditCardSelectActivity.this, CreditCardSelectActivity.this.method, CreditCardSelectActivity.this.key), 123));
                                        } else {
                                            // Maps each Stripe source into the adapter's card
                                            // type: id becomes ref and lastFour becomes summary,
                                            // so the adapter shows both providers in the same way.
                                            List<GlobalPaymentMethodResponse.GlobalPaymentMethodCard> list = new ArrayList<>();
                                            for (GlobalPaymentMethodResponse.StripeSource source : item.data.stripe.sources) {
                                                GlobalPaymentMethodResponse.GlobalPaymentMethodCard card = new GlobalPaymentMethodResponse.GlobalPaymentMethodCard();
                                                card.ref = source.id;
                                                card.expiryMonth = source.expirationMonth;
                                                card.expiryYear = source.expirationYear;
                                                card.summary = source.lastFour;
                                                list.add(card);
                                            }
                                            CreditCardSelectActivity.this.adapter.replaceData(list);
                                            // Confirm is enabled only if the adapter still reports
                                            // a selected position after the data is replaced.
                                            confirmButton.setEnabled(CreditCardSelectActivity.this.adapter.getSelectedPosition() >= 0);
                                        }
                                    })
                                    .subscribe(key -> {
                                        if (key.code == 0) {
                                            UserPreferences.getInstance().setDynamicStripeToken(CreditCardSelectActivity.this, key.data);
                                        }
                                    }, error -> {
                                    });
                        }
                        // Adyen takes its key from the configuration entry itself and uses that
                        // entry's cards list directly, with no extra request.
                        if ("adyen-card".equals(item.type) && CreditCardSelectActivity.this.method == 66) {
                            CreditCardSelectActivity.this.key = item.data != null ? item.data.key : null;
                            if (item.data == null || item.data.cards == null || item.data.cards.size() == 0) {
                                CreditCardSelectActivity.this.runOnUiThread(() -> CreditCardSelectActivity.this.startActivityForResult(CreditCardAddActivity.createIntent(CreditCardSelectActivity.this, CreditCardSelectActivity.this.method, CreditCardSelectActivity.this.key), 123));
                            } else {
                                CreditCardSelectActivity.this.adapter.replaceData(item.data.cards);
                                confirmButton.setEnabled(CreditCardSelectActivity.this.adapter.getSelectedPosition() >= 0);
                            }
                        }
                    }
                } else {
                    CreditCardSelectActivity.this.showError(response.message);
                }
            }
        });
    }

    /**
     * newCard is true for an Adyen ciphertext that came from the add screen, and false for a ref
     * picked from the list. Both extras use the "moibke" key prefix that callers must match.
     */
    private void finishWithCard(boolean newCard, String card) {
        Intent data = new Intent();
        data.putExtra("com.moibke.mobikeapp.extra.creditcard.shortcut", newCard);
        data.putExtra("com.moibke.mobikeapp.extra.creditcard.result", card);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Looks up the ref at position; if the item is missing or its ref is empty, nothing happens.
     * Deleting the last card is refused while a ride is frozen or in progress, provided the i18n
     * state requires a credit card.
     */
    private void deleteCard(int position) {
        String ref;

        GlobalPaymentMethodResponse.GlobalPaymentMethodCard card = this.adapter.getItem(position);
        if (card != null) {
            ref = card.ref;
        } else {
            ref = "";
        }
        if (!TextUtils.isEmpty(ref)) {
            I18nStateResponse.I18nState i18n = I18nStateSync.getInstance().getState();
            if (this.adapter.getData().size() == 1 && i18n != null && i18n.requireCreditCard() && (RideManager.getInstance().isFrozen() || RideManager.getInstance().isRiding())) {
                ToastUtilsKt.showToast(R.string.zallerex_tip_delete_credit_when_ride);
                return;
            }
            this.loadingView.setLoadingText(R.string.zallerex_credit_card_select_delete_loading);
            this.loadingView.show();
            this.confirmButton.setEnabled(false);
            StringHttpHandler handler = new StringHttpHandler() {
                @Override
                public void onFailure(int statusCode, Headers headers, String responseString, Throwable throwable) {
                    CreditCardSelectActivity.this.showLoadFailure();
                }

                @Override
                public void onSuccess(int statusCode, Headers headers, String responseString) {
                    CommonResponse response = JsonUtils.fromJson(responseString, CommonResponse.class);
                    if (response == null) {
                        CreditCardSelectActivity.this.showLoadFailure();
                    } else if (response.code == 0) {
                        CreditCardSelectActivity.this.loadingView.hide();
                        // Shifts the selection so it keeps pointing at the same card. For example,
                        // deleting position 1 while position 3 is selected moves the selection to
                        // 2. Deleting the selected row clears it to -1, and deleting a row after
                        // the selection leaves it unchanged.
                        CreditCardSelectActivity.this.adapter.remove(position);
                        if (position < CreditCardSelectActivity.this.adapter.getSelectedPosition()) {
                            CreditCardSelectActivity.this.adapter.setSelectedPosition(CreditCardSelectActivity.this.adapter.getSelectedPosition() - 1);
                        } else if (position == CreditCardSelectActivity.this.adapter.getSelectedPosition()) {
                            CreditCardSelectActivity.this.adapter.setSelectedPosition(-1);
                        }
                        CreditCardSelectActivity.this.confirmButton.setEnabled(CreditCardSelectActivity.this.adapter.getSelectedPosition() >= 0);
                    } else {
                        CreditCardSelectActivity.this.showError(response.message);
                    }
                }
            };
            // Both calls share the same handler; only the API that is called depends on method.
            if (66 == this.method) {
                LegacyAccountApi.deleteAccountByKey(ref, handler);
            } else {
                LegacyAccountApi.fetchAccountByKey(ref, handler);
            }
        }
    }

    private void showLoadFailure() {
        showError(getString(R.string.zallerex_service_unavailable));
    }

    /**
     * Hides the loading view and enables confirm whenever the list has any cards, even if none is
     * selected. In that case the confirm handler ignores the tap because the ref is null.
     */
    private void showError(String errmsg) {
        this.loadingView.hide();
        ToastUtilsKt.showToast(errmsg);
        this.confirmButton.setEnabled(this.adapter != null && this.adapter.getData().size() > 0);
    }
}
