/*
 * Holds typed references to every view of a wallet screen, plus an included toolbar, so screen
 * code can set text and visibility on them directly. The views cover the card carousel, balance
 * rows, deposit footers, credit, loan, insurance and password rows. Nothing is bound from
 * variables or expressions. The constructor maps all fifty slots once, and the only ongoing work
 * is keeping the toolbar in step: invalidation, pending checks, the lifecycle owner and each
 * rebind pass are forwarded to it. This binding's single dirty bit is set and cleared without
 * affecting any view.
 */
package com.zallerex.mobikeapp.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class WalletBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * The id table is created here but filled in the static block below, after the include table.
     * Both are complete before any instance is built.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // There are fifty slots: 0 is the root, 1 the toolbar, and 2 to 49 the views in the id
        // table. The count must equal the largest index plus one and the number passed to
        // mapBindings.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(50);
        // The toolbar is included directly in the root, slot 0, and its binding takes slot 1.
        sIncludes.setIncludes(0,
                new String[]{"toolbar"},
                new int[]{1},
                new int[]{com.zallerex.mobikeapp.R.layout.toolbar});

        // Each index here is the slot the constructor casts below. Changing one without the other
        // puts a view in the wrong field or makes the cast fail at runtime.
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.title_view, 2);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_wallet_title, 3);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.iv_wallet_loading, 4);
        // Slots 5 to 17 cover the card area: the group, the card carousel, the error text, one
        // card item and the e-bike item, each with its texts.
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.wallet_card_view_group, 5);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.wallet_card_views, 6);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_error_msg, 7);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.wallet_card_item, 8);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.wallet_card_title, 9);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.dear_account_tag, 10);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.wallet_card_subtitle, 11);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.wallet_card_hint, 12);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.wallet_card_action, 13);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.wallet_ebike_item, 14);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.ebike_item_title, 15);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.ebike_item_subtitle, 16);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.btn_ebike_item, 17);
        // Slots 18 to 26 cover the balance, third-party balance, red packet and convert rows with
        // their labels.
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.wallet_balance_view, 18);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.wallet_balance, 19);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.third_balance_view, 20);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_wallet_balance_third, 21);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.btn_wallet_recharge_third, 22);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.wallet_red_packet_view, 23);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_red_packet_balance, 24);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.wallet_card_convert, 25);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_convert_hint, 26);
        // Slots 27 to 38 hold the mocar deposit and fapiao rows, the password row, the loan row
        // with its red dot, and the insurance and moped rows.
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.mocar_deposit_view, 27);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.mocar_deposit_balance, 28);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.mocar_fapiao_view, 29);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.wx_password_view, 30);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.wx_password_state, 31);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.wallet_loan_view, 32);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.title_wallet_loan, 33);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.red_dot_wallet_loan, 34);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.subtitle_wallet_loan, 35);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.wallet_insurance_view, 36);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_insurance, 37);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.moped_bike_view, 38);
        // Slots 39 to 49 are the footer frame, its rows for the deposit states and credit, and the
        // membership detail text.
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.footer_view, 39);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.footer_deposit_refunded, 40);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_wallet_redeposit, 41);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.footer_deposit_not_paid, 42);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_wallet_deposit, 43);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.footer_tencent_credit, 44);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_tencent_credit_title, 45);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_wallet_tencent_credit, 46);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.footer_deposit_paid, 47);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.txt_deposited_content, 48);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_wallet_membership_detail, 49);
    }
    // views
    @NonNull
    public final android.widget.TextView btnEbikeItem;
    @NonNull
    public final android.widget.TextView btnWalletRechargeThird;
    @NonNull
    public final android.widget.TextView dearAccountTag;
    @NonNull
    public final android.widget.TextView ebikeItemSubtitle;
    @NonNull
    public final android.widget.TextView ebikeItemTitle;
    @NonNull
    public final android.widget.LinearLayout footerDepositNotPaid;
    @NonNull
    public final android.widget.LinearLayout footerDepositPaid;
    @NonNull
    public final android.widget.LinearLayout footerDepositRefunded;
    @NonNull
    public final android.widget.LinearLayout footerTencentCredit;
    @NonNull
    public final android.widget.FrameLayout footerView;
    @NonNull
    public final android.widget.ImageView ivWalletLoading;
    /**
     * This field is private, so callers reach the toolbar only through this binding's forwarding
     * methods.
     */
    @NonNull
    private final com.zallerex.mobikeapp.pay.databinding.ToolbarBinding toolbar;
    /**
     * The root is kept private. Its layout tag is cleared in the constructor, and setRootTag then
     * marks it as belonging to this binding.
     */
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    public final android.widget.TextView mocarDepositBalance;
    @NonNull
    public final android.widget.LinearLayout mocarDepositView;
    @NonNull
    public final android.widget.LinearLayout mocarFapiaoView;
    @NonNull
    public final android.widget.LinearLayout mopedBikeView;
    /**
     * This is a plain View, not a TextView, so it carries no text and only shows or hides.
     */
    @NonNull
    public final android.view.View redDotWalletLoan;
    @NonNull
    public final android.widget.TextView subtitleWalletLoan;
    @NonNull
    public final android.widget.LinearLayout thirdBalanceView;
    @NonNull
    public final android.widget.RelativeLayout titleView;
    @NonNull
    public final android.widget.TextView titleWalletLoan;
    @NonNull
    public final android.widget.TextView tvConvertHint;
    @NonNull
    public final android.widget.TextView tvErrorMsg;
    @NonNull
    public final android.widget.TextView tvInsurance;
    @NonNull
    public final android.widget.TextView tvRedPacketBalance;
    @NonNull
    public final android.widget.TextView tvTencentCreditTitle;
    @NonNull
    public final android.widget.TextView tvWalletBalanceThird;
    @NonNull
    public final android.widget.TextView tvWalletDeposit;
    @NonNull
    public final android.widget.TextView tvWalletMembershipDetail;
    @NonNull
    public final android.widget.TextView tvWalletRedeposit;
    @NonNull
    public final android.widget.TextView tvWalletTencentCredit;
    @NonNull
    public final android.widget.TextView tvWalletTitle;
    @NonNull
    public final android.widget.TextView txtDepositedContent;
    @NonNull
    public final android.widget.TextView walletBalance;
    @NonNull
    public final android.widget.LinearLayout walletBalanceView;
    @NonNull
    public final android.widget.TextView walletCardAction;
    @NonNull
    public final android.widget.LinearLayout walletCardConvert;
    @NonNull
    public final android.widget.TextView walletCardHint;
    @NonNull
    public final android.widget.LinearLayout walletCardItem;
    @NonNull
    public final android.widget.TextView walletCardSubtitle;
    @NonNull
    public final android.widget.TextView walletCardTitle;
    @NonNull
    public final android.widget.FrameLayout walletCardViewGroup;
    /**
     * The card carousel uses the RecyclerView subclass from the gravity snap helper library, so
     * the cast in the constructor must use that type.
     */
    @NonNull
    public final com.github.rubensousa.gravitysnaphelper.OrientationAwareRecyclerView walletCardViews;
    @NonNull
    public final android.widget.RelativeLayout walletEbikeItem;
    @NonNull
    public final android.widget.LinearLayout walletInsuranceView;
    @NonNull
    public final android.widget.LinearLayout walletLoanView;
    @NonNull
    public final android.widget.LinearLayout walletRedPacketView;
    @NonNull
    public final android.widget.TextView wxPasswordState;
    @NonNull
    public final android.widget.LinearLayout wxPasswordView;

    public WalletBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Passing 0 reserves no observable field slots, so onFieldChange never has a change to
        // handle.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 50, sIncludes, sViewsWithIds);
        // Each field takes the slot its id was given in the static table. For example,
        // R.id.btn_ebike_item was put at 17, so bindings[17] is cast to TextView here.
        this.btnEbikeItem = (android.widget.TextView) bindings[17];
        this.btnWalletRechargeThird = (android.widget.TextView) bindings[22];
        this.dearAccountTag = (android.widget.TextView) bindings[10];
        this.ebikeItemSubtitle = (android.widget.TextView) bindings[16];
        this.ebikeItemTitle = (android.widget.TextView) bindings[15];
        this.footerDepositNotPaid = (android.widget.LinearLayout) bindings[42];
        this.footerDepositPaid = (android.widget.LinearLayout) bindings[47];
        this.footerDepositRefunded = (android.widget.LinearLayout) bindings[40];
        this.footerTencentCredit = (android.widget.LinearLayout) bindings[44];
        this.footerView = (android.widget.FrameLayout) bindings[39];
        this.ivWalletLoading = (android.widget.ImageView) bindings[4];
        this.mocarDepositBalance = (android.widget.TextView) bindings[28];
        this.mocarDepositView = (android.widget.LinearLayout) bindings[27];
        this.mocarFapiaoView = (android.widget.LinearLayout) bindings[29];
        this.mopedBikeView = (android.widget.LinearLayout) bindings[38];
        this.redDotWalletLoan = (android.view.View) bindings[34];
        this.subtitleWalletLoan = (android.widget.TextView) bindings[35];
        this.thirdBalanceView = (android.widget.LinearLayout) bindings[20];
        this.titleView = (android.widget.RelativeLayout) bindings[2];
        this.titleWalletLoan = (android.widget.TextView) bindings[33];
        this.tvConvertHint = (android.widget.TextView) bindings[26];
        this.tvErrorMsg = (android.widget.TextView) bindings[7];
        this.tvInsurance = (android.widget.TextView) bindings[37];
        this.tvRedPacketBalance = (android.widget.TextView) bindings[24];
        this.tvTencentCreditTitle = (android.widget.TextView) bindings[45];
        this.tvWalletBalanceThird = (android.widget.TextView) bindings[21];
        this.tvWalletDeposit = (android.widget.TextView) bindings[43];
        this.tvWalletMembershipDetail = (android.widget.TextView) bindings[49];
        this.tvWalletRedeposit = (android.widget.TextView) bindings[41];
        this.tvWalletTencentCredit = (android.widget.TextView) bindings[46];
        this.tvWalletTitle = (android.widget.TextView) bindings[3];
        this.txtDepositedContent = (android.widget.TextView) bindings[48];
        this.walletBalance = (android.widget.TextView) bindings[19];
        this.walletBalanceView = (android.widget.LinearLayout) bindings[18];
        this.walletCardAction = (android.widget.TextView) bindings[13];
        this.walletCardConvert = (android.widget.LinearLayout) bindings[25];
        this.walletCardHint = (android.widget.TextView) bindings[12];
        this.walletCardItem = (android.widget.LinearLayout) bindings[8];
        this.walletCardSubtitle = (android.widget.TextView) bindings[11];
        this.walletCardTitle = (android.widget.TextView) bindings[9];
        this.walletCardViewGroup = (android.widget.FrameLayout) bindings[5];
        this.walletCardViews = (com.github.rubensousa.gravitysnaphelper.OrientationAwareRecyclerView) bindings[6];
        this.walletEbikeItem = (android.widget.RelativeLayout) bindings[14];
        this.walletInsuranceView = (android.widget.LinearLayout) bindings[36];
        this.walletLoanView = (android.widget.LinearLayout) bindings[32];
        this.walletRedPacketView = (android.widget.LinearLayout) bindings[23];
        this.wxPasswordState = (android.widget.TextView) bindings[31];
        this.wxPasswordView = (android.widget.LinearLayout) bindings[30];
        this.toolbar = (com.zallerex.mobikeapp.pay.databinding.ToolbarBinding) bindings[1];
        // Linking the toolbar as a contained binding makes its rebinds run within this binding's
        // passes.
        setContainedBinding(this.toolbar);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Only the root's tag is cleared, because every other view here was found by its resource
        // id.
        this.rootLayout.setTag(null);
        // The binding is stored on the root view so the root can later be mapped back to it.
        setRootTag(root);
        // This runs last so every field, the toolbar included, is assigned before the first rebind
        // is scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The single bit 0x1 stands for a full invalidation and replaces the all-ones
                // starting value of the field.
                dirtyFlags = 0x1L;
        }
        // Invalidating the toolbar as well means a later hasPendingBindings sees work held in
        // either binding.
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This binding's own flag is checked first. For example, once executeBindings has
            // cleared 0x1, the answer depends only on the toolbar.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables are declared, so every id, known or not, is reported as set and nothing is
        // stored.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The owner is forwarded so the toolbar's LiveData observations follow the same lifecycle
        // as the screen.
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is never a change to react to here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // The flags are copied and cleared under the same lock the setters use. The copy goes
            // unread because no view here depends on bound data.
            this.dirtyFlags = 0;
        }
        // The toolbar's pending bindings run now, inside this pass, rather than on a schedule of
        // their own.
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
