/*
 * Lets the user pick one riding plan (a monthly card, one of several frequency cards, or a
 * test-drive card) and buy or activate it. onCreate binds views, picks the member's MVP info from
 * the "type" intent extra, and posts refreshTask. That task shows only the cards present in the
 * info, sets a default selection, then wires the pay button and the card click listeners. The
 * chosen card is kept in selectedCard, and the pay button branches on its class to either the
 * payment-method screen or an account refresh. Both success paths end in handlePaymentDone, which
 * refreshes member info and closes the screen.
 */
package com.zallerex.mobikeapp.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.common.model.api.CommonResponse;
import com.zallerex.common.model.asynchttp.AsyncHttpHandler;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.activity.pay.I18nMembershipSelectActivity;
import com.zallerex.mobikeapp.api.InstanceHolderB;
import com.zallerex.mobikeapp.data.MFrequencyCard;
import com.zallerex.mobikeapp.data.MMonthlyPaymentCard;
import com.zallerex.mobikeapp.data.MOBMvpInfo;
import com.zallerex.mobikeapp.data.MTestDriveCard;
import com.zallerex.mobikeapp.data.MUserMemberInfo;
import com.zallerex.mobikeapp.model.utils.AppPreferences;
import com.zallerex.mobikeapp.net.old_api.LegacyAccountApi;
import com.zallerex.mobikeapp.pay.activity.PaymentMethodSelectActivity;
import com.zallerex.mobikeapp.pay.callback.PayEventCallback;
import com.zallerex.mobikeapp.ui.SelectedLayout;
import com.zallerex.mobikeapp.ui.SmartScrollView;
import zallerex.android.common.services.ServiceLocator;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zallerex.android.common.services.passport.IPassportStatus;

import okhttp3.Headers;

public class RidingPlanActivity extends PaymentChannelBottomBaseActivity implements PayEventCallback {

    public static int planType = 1;
    /**
     * Intent extra that showDepositAmount reads to choose which MVP info to show.
     */
    private static String typeExtraKey = "type";

    private GridLayout cardGrid;
    private LinearLayout monthlyPaymentLayout;
    private LinearLayout frequencyCardLayout;
    private LinearLayout testDriveLayout;

    private Button payButton;
    private SmartScrollView scrollView;
    private SelectedLayout monthlyPaymentItem;
    private SelectedLayout testDriveItem;
    private View topShadow;
    private View bottomShadow;
    private TextView monthlyPaymentText;
    private TextView testDriveText;
    private TextView testDriveTimesText;
    /**
     * Set by the first card that takes the default selection in renderCards, so later cards don't
     * override it.
     */
    private boolean hasSelection;
    /**
     * Holds the MMonthlyPaymentCard, MFrequencyCard or MTestDriveCard tied to the selected layout;
     * the pay button branches on its runtime class.
     */
    private Object selectedCard;
    private MOBMvpInfo mvpInfo;
    /**
     * Created in renderCards. requestFreeDeposit and requestPaymentMethods iterate it, so
     * renderCards must run before them.
     */
    private List<SelectedLayout> selectableLayouts;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_riding_plan);

        // Non-domestic users are sent to the international membership selection screen and this
        // one is finished.
        if (!InstanceHolderB.getInstance().isDomestic()) {
            startActivity(new Intent(this, I18nMembershipSelectActivity.class));
            finish();
        }

        // refreshTask reads both the bound views and mvpInfo, so they are set up first. Posting
        // the task defers rendering to a later main-thread message.
        initPayCallback();
        showDepositAmount();
        handler.post(refreshTask);
    }

    private void showDepositAmount() {
        // 0, which is also the default when the extra is missing, selects getObMvpInfo and 1
        // selects getRefundMvpInfo. Any other value, or no stored member info, leaves mvpInfo null
        // and nothing is rendered.
        int type = getIntent().getIntExtra(typeExtraKey, 0);
        switch (type) {
            case 0:
                mvpInfo = AppPreferences.getInstance().getMemberInfo() != null ? AppPreferences.getInstance().getMemberInfo().getObMvpInfo() : null;
                break;
            case 1:
                mvpInfo = AppPreferences.getInstance().getMemberInfo() != null ? AppPreferences.getInstance().getMemberInfo().getRefundMvpInfo() : null;
                break;
        }
    }

    /**
     * Only looks up and stores the views this screen uses; no listeners are set here.
     */
    private void initPayCallback() {
        cardGrid = (GridLayout) findViewById(R.id.gridlayout);
        monthlyPaymentLayout = (LinearLayout) findViewById(R.id.ll_free_deposit_monthly);
        frequencyCardLayout = (LinearLayout) findViewById(R.id.ll_freq_card);
        testDriveLayout = (LinearLayout) findViewById(R.id.ll_try_ride);
        payButton = (Button) findViewById(R.id.pay_btn);
        scrollView = (SmartScrollView) findViewById(R.id.smart_scroll_view);
        monthlyPaymentItem = (SelectedLayout) findViewById(R.id.sl_free_deposit);
        testDriveItem = (SelectedLayout) findViewById(R.id.sl_try_ride);
        topShadow = findViewById(R.id.top_shadow);
        bottomShadow = findViewById(R.id.bottom_shadow);
        monthlyPaymentText = (TextView) findViewById(R.id.tv_free_deposit_item);
        testDriveText = (TextView) findViewById(R.id.tv_try_ride_item);
        testDriveTimesText = (TextView) findViewById(R.id.tv_try_ride_times);
        loadingView = findViewById(com.synovia.yi.R.id.loading_toast_view);
    }

    /**
     * Created on the main thread while the activity is constructed, so refreshTask runs on the
     * main looper.
     */
    private Handler handler = new Handler();

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // With null mvpInfo nothing is rendered, and this class never sets the pay button or
            // card click listeners.
            if (mvpInfo != null) {
                runOnUiThread(() -> {
                    // renderCards must come first, because it builds selectableLayouts, which
                    // requestFreeDeposit in initRecyclerView iterates.
                    renderCards(mvpInfo);
                    initRecyclerView();
                });
            }
        }
    };

    private void renderCards(MOBMvpInfo mvpInfo) {
        selectableLayouts = new ArrayList<>();
        // The default selection follows the order of these checks: a monthly card with money above
        // 0, else the first frequency card, else the test-drive card.
        MMonthlyPaymentCard monthlyPaymentCard = mvpInfo.getMonthly_payment_card();
        if (monthlyPaymentCard != null && monthlyPaymentCard.getMoney() > 0) {
            monthlyPaymentLayout.setVisibility(View.VISIBLE);
            monthlyPaymentText.setText(getString(R.string.zallerex_ob_free_deposit_monthly_money, payByChannel(monthlyPaymentCard.getMoney())));
            monthlyPaymentItem.setAssociatedObject(monthlyPaymentCard);
            selectableLayouts.add(monthlyPaymentItem);
            if (!hasSelection) {
                hasSelection = true;
                monthlyPaymentItem.select();
                selectedCard = monthlyPaymentCard;
            }
        }

        if (mvpInfo.getFrequency_cardList() != null) {
            List<MFrequencyCard> freCardList = mvpInfo.getFrequency_cardList().cardList;
            if (freCardList != null && freCardList.size() > 0) {
                frequencyCardLayout.setVisibility(View.VISIBLE);
                // Frequency cards fill inflated rows two at a time. For example, 5 cards give two
                // full rows from this loop (cards 0-1 and 2-3), and card 4 sits alone in the row
                // built below.
                for (int i = 0; i < freCardList.size() / 2; i++) {
                    final MFrequencyCard cardLeft = freCardList.get(i * 2);
                    final MFrequencyCard cardRight = freCardList.get(i * 2 + 1);
                    View itemView = LayoutInflater.from(this).inflate(R.layout.riding_plan_gridlayout_item, null);
                    cardGrid.addView(itemView);
                    SelectedLayout leftSelectedLayout = (SelectedLayout) itemView.findViewById(R.id.left_item);
                    TextView tvLeftMoney = (TextView) itemView.findViewById(R.id.tv_left_freq_card_money);
                    TextView tvLeftSaveMoney = (TextView) itemView.findViewById(R.id.tv_left_save_money);
                    tvLeftMoney.setText(getString(R.string.zallerex_ob_freq_card_money, payByChannel(cardLeft.cardMoney), cardLeft.ridingCount));
                    tvLeftSaveMoney.setText(getString(R.string.zallerex_ob_freq_card_save_money, formatSaving(cardLeft.ridingCount, cardLeft.cardMoney)));
                    selectableLayouts.add(leftSelectedLayout);
                    leftSelectedLayout.setAssociatedObject(cardLeft);
                    // 设置默认选择第一条
                    if (i == 0 && !hasSelection) {
                        hasSelection = true;
                        leftSelectedLayout.select();
                        selectedCard = cardLeft;
                    }
                    SelectedLayout rightSelectedLayout = (SelectedLayout) itemView.findViewById(R.id.right_item);
                    TextView tvRightMoney = (TextView) itemView.findViewById(R.id.tv_right_freq_card_money);
                    TextView tvRightSaveMoney = (TextView) itemView.findViewById(R.id.tv_right_save_money);
                    tvRightMoney.setText(getString(R.string.zallerex_ob_freq_card_money, payByChannel(cardRight.cardMoney), cardRight.ridingCount));
                    tvRightSaveMoney.setText(getString(R.string.zallerex_ob_freq_card_save_money, formatSaving(cardRight.ridingCount, cardRight.cardMoney)));
                    selectableLayouts.add(rightSelectedLayout);
                    rightSelectedLayout.setAssociatedObject(cardRight);
                }
                // An odd count leaves one card, which goes in the left slot of a final row whose
                // right slot is hidden. It becomes the default only when it is the only frequency
                // card and no monthly card took the selection.
                if (freCardList.size() % 2 == 1) {
                    MFrequencyCard card = freCardList.get(freCardList.size() - 1);
                    View itemView = LayoutInflater.from(this).inflate(R.layout.riding_plan_gridlayout_item, null);
                    cardGrid.addView(itemView);
                    SelectedLayout leftSelectedLayout = (SelectedLayout) itemView.findViewById(R.id.left_item);
                    TextView tvLeftMoney = (TextView) itemView.findViewById(R.id.tv_left_freq_card_money);
                    TextView tvLeftSaveMoney = (TextView) itemView.findViewById(R.id.tv_left_save_money);
                    tvLeftMoney.setText(getString(R.string.zallerex_ob_freq_card_money, payByChannel(card.cardMoney), card.ridingCount));
                    tvLeftSaveMoney.setText(getString(R.string.zallerex_ob_freq_card_save_money, formatSaving(card.ridingCount, card.cardMoney)));
                    selectableLayouts.add(leftSelectedLayout);
                    leftSelectedLayout.setAssociatedObject(card);
                    if (!hasSelection) {
                        hasSelection = true;
                        leftSelectedLayout.select();
                        selectedCard = card;
                    }
                    SelectedLayout rightSelectedLayout = (SelectedLayout) itemView.findViewById(R.id.right_item);
                    rightSelectedLayout.setVisibility(View.GONE);
                }
            }
        }
        MTestDriveCard testDriveCard = mvpInfo.getTest_drive_card();
        if (testDriveCard != null) {
            testDriveLayout.setVisibility(View.VISIBLE);
            testDriveText.setText(getString(R.string.zallerex_ob_try_money, payByChannel(testDriveCard.getRidingMoney())));
            // A limit of exactly 999 shows the no-limit text; any other value is shown as a weekly
            // ride count.
            if (testDriveCard.getLimitRidingCount() == 999) {
                testDriveTimesText.setText(getString(R.string.zallerex_ob_no_ride_limit));
            } else {
                testDriveTimesText.setText(getString(R.string.zallerex_ob_try_week_times, testDriveCard.getLimitRidingCount()));
            }
            testDriveItem.setAssociatedObject(testDriveCard);
            selectableLayouts.add(testDriveItem);
            if (!hasSelection) {
                hasSelection = true;
                testDriveItem.select();
                selectedCard = testDriveCard;
            }
        }
    }

    private void initRecyclerView() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a card is selected; renderCards selects one whenever it
                // shows any card.
                if (selectedCard == null) {
                    return;
                }
                if (selectedCard instanceof MMonthlyPaymentCard) {
                    // Monthly card: product type 9 with its price, coupon "-1" and an empty
                    // frequency-card id.
                    startPaymentMethodSelect(
                            9, ((MMonthlyPaymentCard) selectedCard).getMoney(), "-1", "",
                            getString(R.string.zallerex_ob_free_deposit_monthly));
                } else if (selectedCard instanceof MFrequencyCard) {
                    // Frequency card: product type 66, with the card's id passed as fcId.
                    startPaymentMethodSelect(
                            66, ((MFrequencyCard) selectedCard).cardMoney, "-1",
                            ((MFrequencyCard) selectedCard).id + "",
                            getString(R.string.zallerex_ob_free_deposit_package));
                } else if (selectedCard instanceof MTestDriveCard) {
                    // The test-drive card skips payment. It refreshes the account and, on response
                    // code 0, finishes as if paid. The loading view is hidden on every outcome.
                    loadingView.setVisibility(View.VISIBLE);
                    LegacyAccountApi.refreshAccount(new AsyncHttpHandler() {
                        @Override
                        public void onSuccess(int statusCode, Headers headers, byte[] response, String hashStr) {
                            // A null body becomes an empty string. If parsing yields null, the
                            // loading view is hidden and nothing else happens.
                            String json = (response == null) ? "" : new String(response);
                            CommonResponse commonResponse = JsonUtils.fromJson(json, CommonResponse.class);
                            if (commonResponse == null) {
                                loadingView.setVisibility(View.GONE);
                                return;
                            }
                            if (commonResponse.code == 0) {
                                loadingView.setVisibility(View.GONE);
                                handlePaymentDone();
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Headers headers, byte[] errorResponse, Throwable t) {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        // Card click listeners are attached here, after renderCards has filled selectableLayouts.
        requestFreeDeposit();
        // The shadows hint at hidden content: at the bottom only the top shadow shows, at the top
        // only the bottom one, and in between both.
        scrollView.setScanScrollChangedListener(new SmartScrollView.ScrollListener() {
            @Override
            public void onReachBottom() {
                topShadow.setVisibility(View.VISIBLE);
                bottomShadow.setVisibility(View.GONE);
            }

            @Override
            public void onReachTop() {
                topShadow.setVisibility(View.GONE);
                bottomShadow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrolledAway() {
                topShadow.setVisibility(View.VISIBLE);
                bottomShadow.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sets a close icon as the up indicator and hides the title. It does nothing if the layout has
     * no toolbar.
     */
    @Override
    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(com.synovia.yi.R.id.toolbar);
        if (toolbar != null) {
            setMToolbar(toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.common_ab_close_black);
            setTitle("");
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * couponId fills two parameters. This activity is passed along as a PayEventCallback, and
     * onEvent below handles result -1 by finishing the flow.
     */
    private void startPaymentMethodSelect(int productType, int price, String couponId, String fcId, String title) {
        startActivity(PaymentMethodSelectActivity.Companion.createIntentSimple(
            this, productType, price,
            couponId, couponId, fcId, title, this));

    }

    /**
     * Clears the selection on every selectable layout. The card click handler calls it before
     * selecting the tapped layout, so at most one stays selected.
     */
    private void requestPaymentMethods() {
        for (SelectedLayout layout : selectableLayouts) {
            layout.deselect();
        }
    }

    @Override
    public void onEvent(String paymentDesc, int result) {
        // Only result -1 completes the flow; any other result leaves the user on this screen.
        if (result == -1) {
            handlePaymentDone();
        }
    }

    /**
     * Turns an amount in hundredths into display text. Whole values drop decimals (1500 gives
     * "15"); others keep one decimal from a float division (1550 gives "15.5"). The default locale
     * sets the digits and the decimal separator.
     */
    public String payByChannel(long moneyParam) {
        String result = (moneyParam % 100L) == 0L
            ? String.format(Locale.getDefault(), "%d", moneyParam / 100L)
            : String.format(Locale.getDefault(), "%.1f", moneyParam / 100.0F);
        return result;
    }

    /**
     * Clicking a layout clears every selection, selects that layout, and makes its associated card
     * the one the pay button acts on.
     */
    private void requestFreeDeposit() {
        for (SelectedLayout layout : selectableLayouts) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPaymentMethods();
                    layout.select();
                    selectedCard = layout.getAssociatedObject();
                }
            });
        }
    }

    /**
     * The saving is the per-ride charge times the ride count, minus the card price. The charge
     * comes from the member's MVP config, or 100 if that is missing or 0. For example, 10 rides at
     * charge 100 with price 800 gives 1000 - 800 = 200, shown as "2"; a price above the full fare
     * gives a negative figure.
     */
    private String formatSaving(int ridingCount, int price) {
        int charge = 0;
        MUserMemberInfo memberInfo = AppPreferences.getInstance().getMemberInfo();
        if (memberInfo != null && memberInfo.getMvp() != null && memberInfo.getMvp().getMvpUserConfig() != null) {
            charge = memberInfo.getMvp().getMvpUserConfig().getMoney();
        }
        if (charge == 0) {
            charge = 100;
        }
        return payByChannel(charge * ridingCount - price);
    }

    /**
     * Runs after a paid plan or a successful test-drive activation. It refreshes member info,
     * observes on the main thread, and finishes this activity on both success and error.
     */
    private void handlePaymentDone() {
        InstanceHolderB.getInstance().getMemberRepository().refreshMemberInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver<MUserMemberInfo>() {
                @Override
                public void onSubscribe(Disposable disposable) {

                }

                @Override
                public void onSuccess(MUserMemberInfo memberInfo) {
                    // If the refreshed passport status is needIdCard, the next passport step is
                    // opened before this screen closes.
                    if (ServiceLocator.instance.passport.getStatus() == IPassportStatus.needIdCard) {
                        RidingPlanActivity.this.startActivity(ServiceLocator.instance.passport.nextStepIntent(RidingPlanActivity.this));
                    }
                    RidingPlanActivity.this.finish();
                }

                @Override
                public void onError(Throwable e) {
                    RidingPlanActivity.this.finish();
                }
            });
    }

    @Override
    protected void onDestroy() {
        // Removes refreshTask if it is still queued, so it can't render into a destroyed activity.
        handler.removeCallbacks(refreshTask);
        super.onDestroy();
    }
}
