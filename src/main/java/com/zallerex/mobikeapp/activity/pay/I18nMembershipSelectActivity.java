/*
 * Shows the cards the server offers at this onboarding step and starts the follow-up flow for the
 * card the user picks. onCreate shows a blocking progress dialog and requests the card data. On
 * success, showCards inflates one row per card, chosen by cardType, and preselects the first card.
 * onCardClicked moves the selection by toggling the checkbox and frame state of the old and new
 * rows, keeping selectedCard in step with them. onNextClicked branches on cardType to a payment
 * screen, an account refresh, the coupons page or the pay activity. completeOrderFlow ends the
 * flow, either after a successful refresh or when onEvent receives code -1.
 */
package com.zallerex.mobikeapp.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.common.model.api.CommonResponse;
import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.common.proto.FrontEnd;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.activity.usercenter.MyCouponsWebActivity;
import com.zallerex.mobikeapp.api.ApiManager;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.app.ToolbarConfig;
import com.zallerex.mobikeapp.app.ToolbarConfigKtKt;
import com.zallerex.mobikeapp.data.I18MemshipAcquireDataInfo;
import com.zallerex.mobikeapp.data.I18MemshipAcquireDataInfo.I18MemshipAcquireInfo.I18nDepositCard;
import com.zallerex.mobikeapp.data.I18nStateResponse;
import com.zallerex.mobikeapp.data.LoginInfo;
import com.zallerex.mobikeapp.event.PageEventsKt;
import com.zallerex.mobikeapp.model.utils.AppPreferences;
import com.zallerex.mobikeapp.net.old_api.LegacyAccountApi;
import com.zallerex.mobikeapp.pay.activity.PaymentMethodSelectActivity;
import com.zallerex.mobikeapp.pay.callback.PayEventCallback;
import com.zallerex.mobikeapp.pay.net.PayApi;
import com.zallerex.mobikeapp.sync.SyncService;
import com.zallerex.mobikeapp.util.CommonUtils;
import com.zallerex.mobikeapp.util.I18nStateSync;
import com.zallerex.mobikeapp.util.UserAccountManager;
import com.zallerex.mobikeapp.util.UserPreferences;

import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;
import timber.log.Timber;

/**
 * The activity passes itself into createIntentSimple, and the callback arrives through onEvent.
 */
public class I18nMembershipSelectActivity extends ZallerexActivity implements PayEventCallback {
    private LinearLayout cardListLayout;
    private Button buyButton;
    /**
     * Kept in server order, so card i is always shown by child i of cardListLayout; onCardClicked
     * relies on this.
     */
    private List<I18nDepositCard> cardList;
    /**
     * Compared by reference with the row tags, so it must hold the same instance that is stored in
     * cardList.
     */
    private I18nDepositCard selectedCard;

    /**
     * The intent carries no extras; the card data is fetched from the server on each onCreate.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, I18nMembershipSelectActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i18n_deposit_select);
        this.cardListLayout = findViewById(R.id.frame_card_list);
        // The buy button's id comes from the pay module's resources, not from this app's R.
        this.buyButton = findViewById(com.zallerex.mobikeapp.pay.R.id.btn_buy);
        submitText();
    }

    @Override
    protected ToolbarConfig getToolbarConfig() {
        return ToolbarConfigKtKt.getNoShowTitleToolbarConfig();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PageEventsKt.sendPageEvent(FrontEnd.PageName.OB_PAGE_INTL);
    }

    /**
     * The dialog is dismissed at the start of both callbacks, before the response is examined, so
     * it never stays up after a reply.
     */
    private void submitText() {
        blockingProgressDialog(getResources().getString(R.string.zallerex_loading_toast_default_text), false);
        PayApi.fetchStripeState(new StringHttpHandler() {
            @Override
            public void onFailure(int statusCode, Headers headers, String responseString, Throwable error) {
                I18nMembershipSelectActivity.this.dismissProgressDialog();
                ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
            }

            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                I18nMembershipSelectActivity.this.dismissProgressDialog();
                I18MemshipAcquireDataInfo i18MemshipAcquireDataInfo = JsonUtils.fromJson(responseString, I18MemshipAcquireDataInfo.class);
                // If parsing fails or data is null, a toast is shown and the screen stays empty;
                // the buy button gets no listener, so taps on it do nothing.
                if (i18MemshipAcquireDataInfo == null || i18MemshipAcquireDataInfo.data == null) {
                    ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                    return;
                }
                I18nMembershipSelectActivity.this.cardList = i18MemshipAcquireDataInfo.data.cardInfos;
                // A null or empty card list closes the screen, with a toast saying no deposit is
                // needed.
                if (I18nMembershipSelectActivity.this.cardList == null || I18nMembershipSelectActivity.this.cardList.isEmpty()) {
                    ToastUtilsKt.showToast(R.string.zallerex_toast_no_deposit_needed);
                    I18nMembershipSelectActivity.this.finish();
                    return;
                }
                I18nMembershipSelectActivity.this.showCards(I18nMembershipSelectActivity.this.cardList);
            }
        });
    }

    /**
     * Resets the register progress to 0, triggers a sync, and closes the screen in every case.
     */
    private void completeOrderFlow() {
        UserPreferences.getInstance().setRegisterProgress(this, 0);
        SyncService.startSyncByTrigger(128);
        UserAccountManager.getInstance().removeLoginListener((UserAccountManager.LoginListener) null);
        I18nStateResponse.I18nState i18nState = I18nStateSync.getInstance().getState();
        LoginInfo loginInfo = ApiManager.getInstance().userSession.getLoginInfo();
        // All four conditions must hold for the report to be sent; for example, a new login with a
        // null state sends nothing but still finishes.
        if (i18nState != null && i18nState.shouldReportOBFinish() && loginInfo != null && loginInfo.isNew) {
            ApiManager.getInstance().serverTimeApi.reportObFinish();
        }
        finish();
    }

    private void showCards(List<I18nDepositCard> cards) {
        // Clearing first keeps child indices aligned with the card list if this runs again.
        this.cardListLayout.removeAllViews();
        if (cards != null && !cards.isEmpty()) {
            LayoutInflater inflater = getInflater();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < cards.size(); i++) {
                I18nDepositCard i18nDepositCard = cards.get(i);
                View cardView;
                // Type 1 uses the riding plan layout and type 3 the trial layout; every other
                // type, including 2, 4, 5 and 6, uses the deposit layout.
                switch (i18nDepositCard.cardType) {
                    case 1:
                        cardView = inflater.inflate(R.layout.item_rpcard_riding_plan, null);
                        bindRidingPlanCard(cardView, i18nDepositCard);
                        break;
                    case 3:
                        cardView = inflater.inflate(R.layout.item_rpcard_trial, null);
                        bindTrialCard(cardView, i18nDepositCard);
                        break;
                    default:
                        cardView = inflater.inflate(R.layout.item_rpcard_deposit, null);
                        bindDepositCard(cardView, i18nDepositCard);
                        break;
                }
                // The first card starts out selected
                ((CheckBox) cardView.findViewById(R.id.cb_title)).setChecked(i == 0);
                FrameLayout frameLayout = (FrameLayout) cardView.findViewById(R.id.frame_card);
                // With three cards, only index 0 is checked, framed and stored as selectedCard, so
                // Next works without a tap.
                boolean isFirst = i == 0;
                frameLayout.setSelected(isFirst);
                if (i == 0) {
                    this.selectedCard = i18nDepositCard;
                }
                // The tag carries the card, so the click handler can find it without index
                // arithmetic.
                cardView.setTag(i18nDepositCard);
                cardView.setOnClickListener(clickedView -> onCardClicked(clickedView));
                this.cardListLayout.addView(cardView, layoutParams);
            }
            // The buy listener is set only when at least one card is shown, so selectedCard is
            // non-null whenever it fires.
            this.buyButton.setOnClickListener(clickedView -> onNextClicked(clickedView));
        }
    }

    private void onNextClicked(View view) {
        if (this.selectedCard != null) {
            HashMap hashMap = new HashMap();
            // The map is sent empty, and the status is the selected cardType as text, for example
            // "1".
            PageEventsKt.sendButtonClickWithStatus(FrontEnd.PageName.OB_PAGE_INTL, "OB_NEXT_BUTTON", hashMap, String.valueOf(this.selectedCard.cardType));
            // Types 2 and 4 build the same intent: the requested deposit from preferences, "-1"
            // and empty strings.
            if (this.selectedCard.cardType == 2) {
                startActivity(PaymentMethodSelectActivity.Companion.createIntentSimple(this, 2, AppPreferences.getInstance().getRequestedDeposit().intValue(), "-1", "", "", null, this));
            } else if (this.selectedCard.cardType == 1) {
                // Type 1 passes the card price and the cardId in three argument positions.
                startActivity(PaymentMethodSelectActivity.Companion.createIntentSimple(this, 5, this.selectedCard.price, this.selectedCard.cardId, this.selectedCard.cardId, this.selectedCard.cardId, null, this));
            } else if (this.selectedCard.cardType == 3) {
                // Type 3 opens no payment screen; it refreshes the account and completes the flow
                // only when the response code is 0.
                blockingProgressDialog(getResources().getString(R.string.zallerex_loading_toast_default_text), false);
                LegacyAccountApi.refreshAccountD(new StringHttpHandler() {
                    @Override
                    public void onFailure(int statusCode, Headers headers, String responseString, Throwable error) {
                        I18nMembershipSelectActivity.this.dismissProgressDialog();
                        ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Headers headers, String responseString) {
                        I18nMembershipSelectActivity.this.dismissProgressDialog();
                        CommonResponse commonResponse = JsonUtils.fromJson(responseString, CommonResponse.class);
                        // An unparsable reply or a non-zero code shows a toast and leaves the
                        // screen open, so the user can tap Next again.
                        if (commonResponse == null || commonResponse.code != 0) {
                            ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                        } else {
                            I18nMembershipSelectActivity.this.completeOrderFlow();
                        }
                    }
                });
            } else if (this.selectedCard.cardType == 6) {
                // Type 6 opens the coupons page and closes this screen without completing the
                // flow.
                startActivity(new Intent(this, MyCouponsWebActivity.class));
                finish();
            } else if (this.selectedCard.cardType == 4) {
                startActivity(PaymentMethodSelectActivity.Companion.createIntentSimple(this, 2, AppPreferences.getInstance().getRequestedDeposit().intValue(), "-1", "", "", null, this));
            } else if (this.selectedCard.cardType == 5) {
                // Type 5 hands off to the pay activity and closes this screen.
                CommonUtils.startPayActivity(this, 1);
                finish();
            } else {
                // An unknown type is only logged; the screen stays as it is.
                Timber.i("Unknown cardtype: %s", Integer.valueOf(this.selectedCard.cardType));
            }
        }
    }

    private void onCardClicked(View view) {
        I18nDepositCard clickedCard = (I18nDepositCard) view.getTag();
        // Tapping the card that is already selected changes nothing.
        if (clickedCard != this.selectedCard) {
            // Only the rows of the newly tapped card and the previous one are touched; for
            // example, moving from index 0 to index 2 unchecks row 0, checks row 2 and leaves row
            // 1 alone.
            for (int i = 0; i < this.cardList.size(); i++) {
                I18nDepositCard card = this.cardList.get(i);
                if (card == clickedCard || card == this.selectedCard) {
                    CheckBox checkBox = (CheckBox) this.cardListLayout.getChildAt(i).findViewById(R.id.cb_title);
                    FrameLayout frameLayout = (FrameLayout) this.cardListLayout.getChildAt(i).findViewById(R.id.frame_card);
                    if (card == clickedCard) {
                        checkBox.setChecked(true);
                        frameLayout.setSelected(true);
                    } else {
                        checkBox.setChecked(false);
                        frameLayout.setSelected(false);
                    }
                }
            }
            this.selectedCard = clickedCard;
        }
    }

    /**
     * TextUtils.isEmpty treats a null subtitle as empty, so the subtitle view is hidden in both
     * cases. Each tip adds one row, and null tips add none.
     */
    private void bindTrialCard(View view, I18nDepositCard i18nDepositCard) {
        ((CheckBox) view.findViewById(R.id.cb_title)).setText(i18nDepositCard.title);
        TextView textView = (TextView) view.findViewById(R.id.tv_subtitle);
        if (TextUtils.isEmpty(i18nDepositCard.subTitle)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(i18nDepositCard.subTitle);
        }
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.frame_card_desc);
        LayoutInflater layoutInflater = getLayoutInflater();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < (i18nDepositCard.tips != null ? i18nDepositCard.tips.size() : 0); i++) {
            View tipView = layoutInflater.inflate(R.layout.item_card_desc, null);
            ((TextView) tipView.findViewById(2131298345)).setText(i18nDepositCard.tips.get(i));
            linearLayout.addView(tipView, layoutParams);
        }
    }

    /**
     * Follows the same steps as bindTrialCard: title on the checkbox, the subtitle shown only when
     * non-empty, and one row per tip.
     */
    private void bindRidingPlanCard(View view, I18nDepositCard i18nDepositCard) {
        ((CheckBox) view.findViewById(R.id.cb_title)).setText(i18nDepositCard.title);
        TextView textView = (TextView) view.findViewById(R.id.tv_subtitle);
        if (TextUtils.isEmpty(i18nDepositCard.subTitle)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(i18nDepositCard.subTitle);
        }
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.frame_card_desc);
        LayoutInflater layoutInflater = getLayoutInflater();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < (i18nDepositCard.tips != null ? i18nDepositCard.tips.size() : 0); i++) {
            View tipView = layoutInflater.inflate(R.layout.item_card_desc, null);
            ((TextView) tipView.findViewById(2131298345)).setText(i18nDepositCard.tips.get(i));
            linearLayout.addView(tipView, layoutParams);
        }
    }

    /**
     * Follows the same steps as bindTrialCard, applied to the deposit layout that is used for
     * every type other than 1 and 3.
     */
    private void bindDepositCard(View view, I18nDepositCard i18nDepositCard) {
        ((CheckBox) view.findViewById(R.id.cb_title)).setText(i18nDepositCard.title);
        TextView textView = (TextView) view.findViewById(R.id.tv_subtitle);
        if (TextUtils.isEmpty(i18nDepositCard.subTitle)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(i18nDepositCard.subTitle);
        }
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.frame_card_desc);
        LayoutInflater layoutInflater = getLayoutInflater();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < (i18nDepositCard.tips != null ? i18nDepositCard.tips.size() : 0); i++) {
            View tipView = layoutInflater.inflate(R.layout.item_card_desc, null);
            ((TextView) tipView.findViewById(2131298345)).setText(i18nDepositCard.tips.get(i));
            linearLayout.addView(tipView, layoutParams);
        }
    }

    @Override
    public void onEvent(String eventId, int code) {
        // Only code -1 completes the flow; any other code leaves the screen open on its current
        // selection.
        if (code == -1) {
            completeOrderFlow();
        }
    }
}
