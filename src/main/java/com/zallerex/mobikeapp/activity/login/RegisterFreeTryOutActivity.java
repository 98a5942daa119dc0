/*
 * Offers a choice between paying the deposit and, when the deposit config enables it, a free
 * trial, shown as cards with a pay button that acts on the current choice. A BehaviorSubject holds
 * the choice: true means the pay card, false the free-trial card. Each card subscribes to it to
 * animate its lift and shadow and to tick its checkbox, and clicking a card pushes that card's
 * flag. The pay button then either opens the bottom sheet of payment channels or sends the
 * free-trial request. On an accepted reply it records register progress and moves on to the next
 * passport step.
 */
package com.zallerex.mobikeapp.activity.login;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.zallerex.android.ScreenKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.api.InstanceHolderB;
import com.zallerex.mobikeapp.data.DepositConfig;
import com.zallerex.mobikeapp.model.utils.AppPreferences;
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase;
import com.zallerex.mobikeapp.net.network.restClient.RequestResult;
import com.zallerex.mobikeapp.net.old_api.LegacyLocationApi;
import com.zallerex.mobikeapp.ui.i18ncopy.CurrencyFormatKt;
import com.zallerex.mobikeapp.util.ConfigManager;
import com.zallerex.mobikeapp.util.UserPreferences;
import com.zallerex.mobikeapp.widget.AnimatedCardShadowView;
import zallerex.android.common.services.ServiceLocator;

import io.reactivex.subjects.BehaviorSubject;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFreeTryOutActivity extends PaymentChannelBottomBaseActivity {
    /**
     * Starts at true, so the pay card is selected before any click. As a BehaviorSubject it hands
     * its current value to each new subscriber in bindCard at once, which draws that card's
     * initial state.
     */
    BehaviorSubject<Boolean> selectionSubject = BehaviorSubject.createDefault(Boolean.valueOf(true));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_free_try_out_activity);

        // Non-domestic users are sent to the membership screen and this activity is finished.
        if (!InstanceHolderB.getInstance().isDomestic()) {
            startActivity(ServiceLocator.current().navigator.membershipIntent(this));
            finish();
        }

        setTitle("");

        findViewById(R.id.deposit_amount).setVisibility(View.GONE);
        findViewById(R.id.sub_title).setVisibility(View.GONE);
        findViewById(R.id.deposit_amount_title).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.title)).setText(R.string.zallerex_deposit_pay);

        DepositConfig config;
        config = ConfigManager.getInstance().getDepositConfig();

        // The first line of the pay card's detail text and its month-card image both depend on
        // this flag. It is false whenever config is null, so config.getDepositBenefitTipUp() below
        // is reached only with a non-null config.
        boolean categoryOfSettingOn = config != null && config.getPayMonthCardOn();
        boolean hasMonthCard = UserPreferences.getInstance().hasMonthCard(this);
        // The pay card is bound with checked=true, which matches the subject's default. Its title
        // shows the requested deposit formatted with fraction digits. A null config gives an empty
        // detail string instead of a crash.
        bindCardWithImage(findViewById(R.id.pay),
            getString(R.string.zallerex_register_free_try_out_pay_title, CurrencyFormatKt.formatWithFractionDigits(AppPreferences.getInstance().getRequestedDeposit().intValue())),
            (categoryOfSettingOn ? config.getDepositBenefitTipUp() + "\n" : "") + (config != null ? config.getDepositBenefitTipDown() : ""),
            getString(R.string.zallerex_register_free_try_out_hot), true, categoryOfSettingOn,
            hasMonthCard ? R.drawable.deposit_for_active_month_card : R.drawable.free_on_give_out_month_card);

        // The free-trial card gets checked=false and an empty badge, so its badge is hidden and
        // its month-card image is GONE.
        if (config != null && config.getFreeTryOn()) {
            bindCard(findViewById(R.id.free),
                getString(R.string.zallerex_register_free_try_out_try_title),
                config.getFreeDepositTipUp() + "\n" + config.getFreeDepositTipDown(), "", false, false);
        } else {
            findViewById(R.id.free).setVisibility(View.GONE);
        }

        findViewById(R.id.pay_btn).setOnClickListener(view -> {
            // true (pay card chosen) opens the bottom sheet with the content view from the base
            // class; false sends the free-trial request.
            if (selectionSubject.getValue().booleanValue()) {
                ((BottomSheetLayout) findViewById(R.id.bottomsheet)).showSheet(contentView);
            } else {
                final View loadingToastView = findViewById(com.synovia.yi.R.id.loading_toast_view);
                LegacyLocationApi.a(this, new RestClientBase(){
                    @Override
                    public void onSuccess(RequestResult requestResult) {
                        final String response = requestResult.getResult().a();
                        // An empty body ends handling silently, with no navigation.
                        if (TextUtils.isEmpty(response)) {
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            // Only codes 0 and 1020 count as accepted. For example, code 1020 goes
                            // on to save progress 3 and navigate, while code 5 returns and leaves
                            // the user on this screen.
                            if (code != 0 && code != 1020) {
                                return;
                            }
                            UserPreferences.getInstance().setRegisterProgress(RegisterFreeTryOutActivity.this, 3);
                            RegisterFreeTryOutActivity.this.finish();
                            RegisterFreeTryOutActivity.this.startActivity(ServiceLocator.instance.passport.nextStepIntent(RegisterFreeTryOutActivity.this));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(RequestResult requestResult) {
                    }

                    @Override
                    public void onStart() {
                        // onStart and onFinish bracket the request, so the loading toast is shown
                        // and then hidden whatever the outcome.
                        loadingToastView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        loadingToastView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Sets the card's month-card image, then does the shared binding. bindCard still hides that
     * image when showCheck is false.
     */
    private void bindCardWithImage(View cardView, String title, String detail, String sticky, boolean checked, boolean showCheck, int repImg) {
        ((ImageView) cardView.findViewById(R.id.month_card)).setImageResource(repImg);
        bindCard(cardView, title, detail, sticky, checked, showCheck);
    }

    /**
     * cardView must be an AnimatedCardShadowView or the cast below throws. checked is the subject
     * value that marks this card as the selected one.
     */
    private void bindCard(View cardView, String title, String detail, String sticky, boolean checked, boolean showCheck) {
        ((TextView) cardView.findViewById(R.id.title)).setText(title);
        ((TextView) cardView.findViewById(R.id.subtitle)).setText(detail);

        TextView badge = (TextView) cardView.findViewById(R.id.badge);

        cardView.findViewById(R.id.month_card).setVisibility(showCheck ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(sticky)) {
            badge.setText(sticky);
        } else {
            badge.setVisibility(View.GONE);
        }

        AnimatedCardShadowView cardShadowView = (AnimatedCardShadowView) cardView;
        cardShadowView.setClickable(true);

        // Each emission animates shadowAlpha and translationY from their current values, so a card
        // already in place moves zero distance. For example, choosing the free card (false) lifts
        // it 3dp with full shadow and drops the pay card back to 0 with no shadow.
        selectionSubject.subscribe(selected -> {
            boolean isSelected = selected == checked;
            float targetOffsetY = ScreenKt.dpToPx(isSelected ? -3f : 0);

            ObjectAnimator shadowAlphaAnimator;
            ObjectAnimator translationYAnimator;
            shadowAlphaAnimator = ObjectAnimator.ofFloat(cardShadowView, "shadowAlpha", cardShadowView.getShadowAlpha(), isSelected ? 1f : 0f);
            translationYAnimator = ObjectAnimator.ofFloat(cardShadowView, "translationY", cardShadowView.getTranslationY(), targetOffsetY);
            shadowAlphaAnimator.start();
            translationYAnimator.start();

            ((CompoundButton) cardView.findViewById(R.id.checkbox)).setChecked(isSelected);
        });

        // Clicking a card publishes its own flag, and every subscribed card reacts to it, so only
        // one of the two cards is selected at a time.
        cardShadowView.setOnClickListener(selected -> selectionSubject.onNext(checked));
    }
}
