/*
 * Shows the purchasable riding-plan cards fetched from the server and hands a tapped valid card to
 * the payment-method screen. onCreate binds the views, sets the card list's layout animation and
 * the auto-renewal visibility, then starts the fetch. The response callback stores the list in
 * ridingPlanCards and builds one view per card, tagging each view with its list index. onClick
 * reads the card back through that index. When the payment flow reports RESULT_OK through onEvent,
 * a success toast is shown, a sync is started and the screen finishes with RESULT_OK.
 */
package com.zallerex.mobikeapp.activity.pay;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.android.app.AppContext;
import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.common.proto.FrontEnd;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.common.util.LogUtils;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.app.ToolbarConfig;
import com.zallerex.mobikeapp.app.ToolbarConfigKtKt;
import com.zallerex.mobikeapp.api.ApiManager;
import com.zallerex.mobikeapp.data.I18RidingPlanCardInfo;
import com.zallerex.mobikeapp.data.I18nStateResponse;
import com.zallerex.mobikeapp.event.PageEventsKt;
import com.zallerex.mobikeapp.net.old_api.LegacyAccountApi;
import com.zallerex.mobikeapp.pay.activity.PaymentMethodSelectActivity;
import com.zallerex.mobikeapp.pay.callback.PayEventCallback;
import com.zallerex.mobikeapp.sync.SyncService;
import com.zallerex.mobikeapp.ui.i18ncopy.CountryNameLookup;
import com.zallerex.mobikeapp.ui.i18ncopy.CurrencyFormatKt;
import com.zallerex.mobikeapp.util.I18nStateSync;
import com.zallerex.mobikeapp.util.UserAccountManager;

import java.util.HashMap;
import java.util.List;

import okhttp3.Headers;

public class I18nMonthlyPassActivity extends ZallerexActivity implements View.OnClickListener, PayEventCallback {
    private LinearLayout cardListLayout;
    private TextView bannerText;
    private TextView autoRenewalText;
    private TextView flexibleMessageLine1, flexibleMessageLine2, flexibleMessageLine3;
    private LinearLayout flexibleMessageLayout;
    /**
     * Holds the list from the last successful fetch and stays null until then. Each card view's
     * tag is an index into this list, so onClick resolves taps against it.
     */
    private List<I18RidingPlanCardInfo.RidingPlanCard> ridingPlanCards;

    public static Intent createIntent(Context context) {
        return new Intent(context, I18nMonthlyPassActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_picker);
        this.cardListLayout = (LinearLayout) findViewById(R.id.frame_card_list);
        this.bannerText = (TextView) findViewById(R.id.tv_banner);
        this.autoRenewalText = (TextView) findViewById(R.id.tv_auto_renewal);
        this.flexibleMessageLayout = (LinearLayout) findViewById(R.id.tv_flexible_message_ll1);
        this.flexibleMessageLine1 = (TextView) findViewById(R.id.tv_flexible_message_l1);
        this.flexibleMessageLine2 = (TextView) findViewById(R.id.tv_flexible_message_l2);
        this.flexibleMessageLine3 = (TextView) findViewById(R.id.tv_flexible_message_l3);
        // The transition has to be on the container before any card is added for the additions to
        // use these animations.
        setupLayoutTransition(cardListLayout);
        I18nStateResponse.I18nState state = I18nStateSync.getInstance().getState();
        // Auto-renewal text is shown only when a synced state exists and its subscriptionSWState
        // is 1. A null state or any other value hides it.
        if (state != null && state.subscriptionSWState == 1) {
            autoRenewalText.setVisibility(View.VISIBLE);
        } else {
            autoRenewalText.setVisibility(View.GONE);
        }
        // Called last so every view field is bound before the response callback writes to them.
        loadRidingPlans();
    }

    @Override
    protected ToolbarConfig getToolbarConfig() {
        return ToolbarConfigKtKt.getNoShowTitleToolbarConfig();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PageEventsKt.sendPageEvent(FrontEnd.PageName.PASS_PAGE_INTL);
    }

    /**
     * 支付成功处理函数
     */
    private void submitText() {
        ToastUtilsKt.showToast(R.string.zallerex_no_auth_pay_pay_success);
        SyncService.startSyncByTrigger(128);
        UserAccountManager.getInstance().removeLoginListener((UserAccountManager.LoginListener) null);
        // RESULT_OK tells a caller that started this screen for a result that the purchase
        // succeeded; finish() then closes the screen.
        setResult(RESULT_OK);
        finish();
    }

    private void loadRidingPlans() {
        // The dialog stays up until one of the two callbacks dismisses it, and both callbacks do
        // so before anything else.
        blockingProgressDialog(getString(R.string.zallerex_loading_toast_default_text), true);
        LegacyAccountApi.fetchRidingPlanCards(new StringHttpHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                dismissProgressDialog();
                I18RidingPlanCardInfo i18RidingPlanCardInfo = JsonUtils.fromJson(response, I18RidingPlanCardInfo.class);
                // A failed parse and a missing data list both lead to the service-unavailable
                // toast. An empty list still goes to showRidingPlans.
                if (i18RidingPlanCardInfo != null && i18RidingPlanCardInfo.data != null) {
                    // Stored before rendering so the click handler, which looks cards up by tag
                    // index, sees the same list the views were built from.
                    ridingPlanCards = i18RidingPlanCardInfo.data;
                    showRidingPlans(ridingPlanCards);
                } else {
                    ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String errorResponse, Throwable e) {
                dismissProgressDialog();
                ToastUtilsKt.showToast(R.string.zallerex_service_unavailable);
            }
        });
    }


    /**
     * Appends views to cardListLayout without removing children already there, then sets the
     * banner, auto-renewal and footer texts from the whole list.
     */
    private void showRidingPlans(List<I18RidingPlanCardInfo.RidingPlanCard> i18RidingPlanCards) {
        LayoutInflater inflater = getLayoutInflater();
        // Starts true and is cleared by any invalid card, so a single invalid card disables the
        // banner. An empty list leaves it true.
        boolean hasValidCard = true;
        for (int i = 0; i < i18RidingPlanCards.size(); i++) {
            View cardItemView = inflater.inflate(R.layout.item_riding_plan, null);
            cardItemView.setOnClickListener(this);
            // The tag is the card's index in the list, and onClick uses it to find the card again.
            cardItemView.setTag(i);
            I18RidingPlanCardInfo.RidingPlanCard ridingPlanCard = i18RidingPlanCards.get(i);

            // recommend
            if (ridingPlanCard.recommend) {
                cardItemView.findViewById(R.id.tv_recommend).setVisibility(View.VISIBLE);
            } else {
                cardItemView.findViewById(R.id.tv_recommend).setVisibility(View.GONE);
            }

            // frame
            ViewGroup frame = (ViewGroup) cardItemView.findViewById(R.id.frame_cv);
            // An invalid card's frame is disabled. Only valid cards are explicitly marked
            // selected, and invalid ones keep whatever selection state the inflated layout gives
            // them.
            frame.setEnabled(ridingPlanCard.isValid);
            if (ridingPlanCard.isValid) {
                frame.setSelected(true);
            }

            // 价格
            TextView priceActTxv = (TextView) cardItemView.findViewById(R.id.tv_price_act);
            priceActTxv.setText(CurrencyFormatKt.formatForUser(ridingPlanCard.price));
            priceActTxv.setEnabled(ridingPlanCard.isValid);

            // 原价
            TextView priceOriginTxv = (TextView) cardItemView.findViewById(R.id.tv_price_origin);
            // The struck-through original price appears only when it is strictly higher. For
            // example, originPrice 30 and price 20 shows both prices, while equal prices hide the
            // original.
            if (ridingPlanCard.originPrice > ridingPlanCard.price) {
                priceOriginTxv.setVisibility(View.VISIBLE);
                priceOriginTxv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                priceOriginTxv.setText(CurrencyFormatKt.formatForUser(ridingPlanCard.originPrice));
            } else {
                priceOriginTxv.setVisibility(View.GONE);
            }

            // desc
            if (ridingPlanCard.tips != null && ridingPlanCard.tips.size() > 0) {
                LinearLayout descFrame = (LinearLayout) cardItemView.findViewById(R.id.frame_desc);
                for (int descIndex = 0; descIndex < ridingPlanCard.tips.size(); descIndex++) {
                    // Empty tip strings are skipped so no blank rows are added, and a null or
                    // empty tips list adds no rows at all.
                    if (!ridingPlanCard.tips.get(descIndex).isEmpty()) {
                        View descItemView = inflater.inflate(R.layout.item_card_desc, null);
                        TextView textView = (TextView) descItemView.findViewById(R.id.tv_desc);
                        textView.setText(ridingPlanCard.tips.get(descIndex));
                        descFrame.addView(descItemView);
                    }
                }
            }

            // 天数
            String title = getString(R.string.zallerex_riding_plan_tag_day, ridingPlanCard.amount);
            TextView cardNameTxv = (TextView) cardItemView.findViewById(R.id.tv_plan_name);
            cardNameTxv.setText(title);
            cardNameTxv.setEnabled(ridingPlanCard.isValid);

            if (!ridingPlanCard.isValid) {
                hasValidCard = false;
            }

            cardListLayout.addView(cardItemView);
        }

        bannerText.setEnabled(hasValidCard);

        String countryName;
        // A logged-in user gets the country from their registration info. Otherwise a fixed entry
        // of the country_name_list array is used.
        if (ApiManager.getInstance().userSession.isLoggedIn()) {
            countryName = CountryNameLookup.getCountryName(ApiManager.getInstance().riderApi.getRegisterInfo().getCountry());
        } else {
            final Resources resources = AppContext.getInstance().getResources();
            String[] countryNames = resources.getStringArray(R.array.country_name_list);
            countryName = countryNames[34];
        }

        if (hasValidCard && !i18RidingPlanCards.isEmpty()) {
            // The banner takes its duration from the first card only; a list with no cards shows
            // the disabled banner text instead.
            bannerText.setText(getString(R.string.zallerex_riding_plan_banner_normal_v2, i18RidingPlanCards.get(0).effectiveDuration));
            // Both branches give the auto-renewal text the same country-based wording; only the
            // banner text differs between them.
            autoRenewalText.setText(getString(R.string.zallerex_mbk_plan_buy_detail_enable_renew_v2, countryName.toString()));
        } else {
            bannerText.setText(R.string.zallerex_riding_plan_banner_disable);
            autoRenewalText.setText(getString(R.string.zallerex_mbk_plan_buy_detail_enable_renew_v2, countryName.toString()));
        }

        // The footer lines are filled and shown only for a non-empty list. With no cards the
        // layout keeps the visibility it was inflated with.
        if (i18RidingPlanCards != null && i18RidingPlanCards.size() > 0) {
            flexibleMessageLayout.setVisibility(View.VISIBLE);
            flexibleMessageLine1.setText(R.string.mbk_plan_buy_detail_enable_renew_cc_only);
            flexibleMessageLine2.setText(R.string.zallerex_riding_plan_footer_l2_v2);
            flexibleMessageLine3.setText(R.string.zallerex_riding_plan_footer_l3_v2);
        }
    }

    /**
     * 设置卡片列表的布局变化动画
     */
    @SuppressLint("ObjectAnimatorBinding")
    private void setupLayoutTransition(ViewGroup container) {
        // Appearing views grow from zero height through scaleY 0 to 1, and disappearing views
        // rotate about the X axis to 90 degrees. Each uses the transition's default duration for
        // its type, and LayoutTransition sets each child as the target.
        LayoutTransition transition = new LayoutTransition();
        ObjectAnimator appearDisappearAnim = ObjectAnimator.ofFloat(null, "scaleY", 0f, 1f);
        appearDisappearAnim.setDuration(transition.getDuration(LayoutTransition.APPEARING));
        transition.setAnimator(LayoutTransition.APPEARING, appearDisappearAnim);
        transition.setAnimator(LayoutTransition.DISAPPEARING, ObjectAnimator.ofFloat(null, "rotationX", 0f, 90f).setDuration(transition.getDuration(LayoutTransition.DISAPPEARING)));
        // Neighbours that move because a card was added or removed start 30 ms apart, one after
        // another.
        transition.setStagger(LayoutTransition.CHANGE_APPEARING, 30L);
        transition.setStagger(LayoutTransition.CHANGE_DISAPPEARING, 30L);

        PropertyValuesHolder left = PropertyValuesHolder.ofInt("left", 0, 0);
        PropertyValuesHolder top = PropertyValuesHolder.ofInt("top", 0, 0);
        PropertyValuesHolder right = PropertyValuesHolder.ofInt("right", 0, 0);
        PropertyValuesHolder bottom = PropertyValuesHolder.ofInt("bottom", 0, 0);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("y", 0f, 1f);
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(this, scaleY, left, top);
        // The change-disappearing duration is five times the transition's own value, so a 300 ms
        // default becomes 1500 ms.
        animator.setDuration(5L * transition.getDuration(LayoutTransition.CHANGE_DISAPPEARING));
        transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, animator);

        container.setLayoutTransition(transition);
    }

    @Override
    public void onClick(View v) {
        // The tag set in showRidingPlans holds the card's index in ridingPlanCards.
        Integer index = (Integer) v.getTag();

        // Taps are logged and ignored while no list has loaded or when the tapped card is invalid,
        // so no payment screen opens for them.
        if (ridingPlanCards == null || ridingPlanCards.size() < index || !ridingPlanCards.get(index).isValid) {
            LogUtils.logInfo("Can not perform click while riding card is disabled");
            return;
        }

        I18RidingPlanCardInfo.RidingPlanCard card = ridingPlanCards.get(index);

        HashMap<String, String> params = new HashMap<>();

        // The analytics parameters carry the price and the registered currency code, and the
        // card's day amount is sent as the status.
        params.put("Fee", String.valueOf(card.price));

        params.put("currency", ApiManager.getInstance().riderApi.getRegisterInfo().getCurrency().code);
        PageEventsKt.sendButtonClickWithStatus(
            FrontEnd.PageName.PASS_PAGE_INTL,
            "PASS_OPTION_BUTTON",
            params,
            String.valueOf(card.amount));

        // The card id fills two arguments. This activity is passed last, and as a PayEventCallback
        // its onEvent handles the result of the payment flow.
        startActivity(PaymentMethodSelectActivity.Companion.createIntentSimple(
            this,
            5,
            card.price,
            card.cardId,
            card.cardId,
            "",
            null,
            this));
    }

    @Override
    public void onEvent(String action, int message) {
        // Only RESULT_OK leads to the success path. Any other result is ignored and the screen
        // stays open.
        if (message == Activity.RESULT_OK) {
            submitText();
        }
    }
}
