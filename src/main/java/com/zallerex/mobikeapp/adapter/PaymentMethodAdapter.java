/*
 * Shows the payment methods a user can choose from, one row per PaymentMethodItem, for an adapter
 * built in one of several integer modes. setPaymentMethods filters the server list to known types
 * and drops some types depending on mode. It gives each kept item a placeholder icon and splits
 * the items into rows shown at once and folded rows held back until the footer is tapped. convert
 * draws each row by type, greying out and disabling balance-like methods whose amount is below
 * payAmount, and ticks the row whose data index equals selectedIndex. The amount, issuer and
 * selection setters store the value and redraw every row, so they can be called in any order after
 * the list is set.
 */
package com.zallerex.mobikeapp.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zallerex.mobikeapp.api.SessionState;
import com.zallerex.mobikeapp.data.GlobalPaymentMethodResponse;
import com.zallerex.mobikeapp.data.PaymentMethodItem;
import com.zallerex.mobikeapp.model.R;
import com.zallerex.mobikeapp.model.event.ValueEvent;
import com.zallerex.mobikeapp.ui.i18ncopy.CurrencyFormatKt;
import com.zallerex.mobikeapp.util.PaymentMethodRegistry;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaymentMethodAdapter extends BaseQuickAdapter {
    /**
     * Holds rows whose item reports isFold; they are added to the list only by expandFold.
     */
    private List<PaymentMethodItem> foldItems = new ArrayList<>();
    private List<PaymentMethodItem> visibleItems = new ArrayList<>();
    private boolean hasBalanceItem = false;
    private PaymentMethodItem balanceItem;
    private OnPaymentMethodClickListener clickListener;
    /**
     * Holds the data index of the chosen row, not counting header views; -1 means no row is
     * chosen.
     */
    private int selectedIndex = -1;
    private long couponAmount;
    private long couponCount;
    private long redPacketAmount;
    private long thirdPartyBalance;
    /**
     * Selects filtering and subtitles: mode 2 keeps types 9 and 20 and shows deposit subtitles,
     * mode 1 shows recharge subtitles, and modes 5 and 67 keep the balance type 65.
     */
    int mode;
    private GlobalPaymentMethodResponse.GlobalPaymentMethodIssuer issuer;
    private View footerView;
    private long payAmount;
    /**
     * Taken from the amount of the type-98 item each time that row is bound, and read by
     * isUnicomEnough.
     */
    private long unicomAmount;
    private boolean showSubtitle;

    public interface OnPaymentMethodClickListener {
        void onItemClick(Integer type, View view);
    }

    public PaymentMethodAdapter(int mode) {
        super(R.layout.item_payment_method);
        this.mode = mode;
        couponAmount = 0;
        couponCount = 0;
        redPacketAmount = 0;
        thirdPartyBalance = 0;
        issuer = null;
    }

    public void setOnPaymentClickListener(OnPaymentMethodClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * The base adapter is used without a type argument, so this override casts each item; anything
     * that is not a PaymentMethodItem would throw ClassCastException here.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convert(helper, (PaymentMethodItem) item);
    }

    protected void convert(BaseViewHolder helper, final PaymentMethodItem item) {
        // The listener receives only the item's type, not its position, so callers tell rows apart
        // by type.
        helper.setOnClickListener(R.id.tv_payment_method_item_img, new View.OnClickListener() {
            public void onClick(View view) {
                if (PaymentMethodAdapter.this.clickListener != null) {
                    PaymentMethodAdapter.this.clickListener.onItemClick(item.type, view);
                }
            }
        });
        boolean balanceEnough;
        switch (item.type) {
            case 65:
                balanceEnough = isBalanceEnough();
                helper.setImageResource(R.id.iv_payment_method_item, balanceEnough ? R.drawable.balance_pay_icon : R.drawable.balance_not_enough_pay_icon);
                // BaseViewHolder.setGone takes true for visible: the subtitle shows the account id
                // only when one exists, and the extra image shows only while the session is
                // active.
                helper.setText(R.id.tv_payment_method_item_title, !TextUtils.isEmpty(item.title) ? item.title : "")
                        .setText(R.id.tv_payment_method_item_subtitle, SessionState.INSTANCE.getAccountId())
                        .setGone(R.id.tv_payment_method_item_subtitle, !TextUtils.isEmpty(SessionState.INSTANCE.getAccountId()))
                        .setGone(R.id.tv_payment_method_item_img, SessionState.INSTANCE.isActive())
                        .setGone(R.id.rl_payment_method_subitem, false);
                helper.getView(R.id.rb_payment_method_item).setEnabled(balanceEnough);
                // Layout position counts header views, so they are subtracted before comparing
                // with the data index; with one header, the row at layout position 3 is data index
                // 2.
                helper.setChecked(R.id.rb_payment_method_item, selectedIndex == helper.getLayoutPosition() - getHeaderLayoutCount());
                return;
            case 7:
                balanceEnough = isRedPacketEnough();
                // redPacketAmount is divided by 100 for display, so a stored 250 is formatted as
                // 2.5; the not-enough string is used when the amount is below payAmount.
                helper.setImageResource(R.id.iv_payment_method_item, balanceEnough ? R.drawable.icon_redpakcet_enable : R.drawable.icon_redpacket_disable)
                        .setText(R.id.tv_payment_method_item_title, mContext.getString(balanceEnough
                                ? R.string.zallerex_pay_redpacket_value
                                : R.string.zallerex_pay_redpacket_value_not_enough,
                                redPacketAmount / 100.0F)
                        )
                        .setGone(R.id.tv_payment_method_item_subtitle, false)
                        .setTextColor(R.id.tv_payment_method_item_title, balanceEnough ? Color.BLACK
                                : ContextCompat.getColor(mContext, R.color.c_9B9B))
                        .setGone(R.id.rl_payment_method_subitem, false);
                helper.getView(R.id.rb_payment_method_item).setEnabled(balanceEnough);
                helper.setChecked(R.id.rb_payment_method_item, selectedIndex == helper.getLayoutPosition() - getHeaderLayoutCount());
                return;
            case 80:
                balanceEnough = isThirdPartyEnough();
                helper.setImageResource(R.id.iv_payment_method_item, R.drawable.my_acount_pay_icon);
                helper.setText(R.id.tv_payment_method_item_title, mContext.getString(balanceEnough
                        ? R.string.zallerex_balance_third_account_value
                        : R.string.zallerex_balance_third_account_no_enough,
                        CurrencyFormatKt.formatWithFractionDigits(thirdPartyBalance)))
                        .setTextColor(R.id.tv_payment_method_item_title, balanceEnough ? Color.BLACK
                                : ContextCompat.getColor(mContext, R.color.c_9B9B))
                        .setGone(R.id.tv_payment_method_item_subtitle, true)
                        .setGone(R.id.rl_payment_method_subitem, false);

                helper.getView(R.id.rb_payment_method_item).setEnabled(balanceEnough);
                helper.setChecked(R.id.rb_payment_method_item, selectedIndex == helper.getLayoutPosition() - getHeaderLayoutCount());
                return;
            case 98:
                // Because the amount is read here, isUnicomEnough uses whichever type-98 row was
                // bound most recently.
                unicomAmount = item.amount;
                // only checked against the pay amount while the subtitle is shown
                boolean status = showSubtitle ? isUnicomEnough() : true;
                helper.setImageResource(R.id.iv_payment_method_item, status ? R.drawable.unicom_icon_enable : R.drawable.unicom_icon_disable)
                        .setText(R.id.tv_payment_method_item_title, !TextUtils.isEmpty(item.title) ? item.title : "")
                        .setTextColor(R.id.tv_payment_method_item_title, status ? Color.BLACK : ContextCompat.getColor(mContext, R.color.c_9B9B))
                        .setGone(R.id.tv_recommended, item.isRecommend)
                        .setGone(R.id.tv_payment_method_item_subtitle, showSubtitle && !TextUtils.isEmpty(item.subTitle))
                        .setText(R.id.tv_payment_method_item_subtitle, item.subTitle)
                        .getView(R.id.rb_payment_method_item).setEnabled(status);
                helper.setChecked(R.id.rb_payment_method_item, selectedIndex == helper.getLayoutPosition() - getHeaderLayoutCount());
                return;
            default:
                // Only a type-5 row with an issuer set gets the issuer sub-row and a child click
                // on it, routed through the adapter's child click listener; the setGone call below
                // hides the sub-row otherwise.
                if (item.type == 5 && issuer != null) {
                    helper.addOnClickListener(R.id.rl_payment_method_subitem);
                    helper.setText(R.id.tv_payment_method_subitem_title, issuer.name);
                }
                // When there is no first icon URL, null is loaded, so Picasso shows only the
                // placeholder set in setPaymentMethods.
                Picasso.with(mContext).load(item.icons != null && !item.icons.isEmpty() && !TextUtils.isEmpty(item.icons.get(0))
                        ? item.icons.get(0)
                        : null).placeholder(item.replaceHolder).into((ImageView) helper.getView(R.id.iv_payment_method_item));
                helper.setText(R.id.tv_payment_method_item_title, TextUtils.isEmpty(item.title) ? "" : item.title)
                        .setTextColor(R.id.tv_payment_method_item_title, Color.BLACK)
                        .setGone(R.id.rl_payment_method_subitem, issuer != null && item.type == 5)
                        .setGone(R.id.tv_recommended, item.isRecommend);
                // Mode picks the subtitle: deposit text in mode 2 and recharge text in mode 1; it
                // is hidden in other modes or when that text is empty.
                if (mode == 2 && !TextUtils.isEmpty(item.subDepositTitle)) {
                    helper.setGone(R.id.tv_payment_method_item_subtitle, true)
                            .setText(R.id.tv_payment_method_item_subtitle, item.subDepositTitle);
                } else if (mode == 1 && !TextUtils.isEmpty(item.subtitleRecharge)) {
                    helper.setGone(R.id.tv_payment_method_item_subtitle, true)
                            .setText(R.id.tv_payment_method_item_subtitle, item.subtitleRecharge);
                } else {
                    helper.setGone(R.id.tv_payment_method_item_subtitle, false);
                }
                helper.getView(R.id.rb_payment_method_item).setEnabled(true);
                helper.setChecked(R.id.rb_payment_method_item, selectedIndex == helper.getLayoutPosition() - getHeaderLayoutCount());
                return;
        }
    }

    private void addFooterIfNeeded() {
        // The footer is added only when there are folded rows, no footer is attached yet and
        // setFooterView has run, so setFooterView must be called before setPaymentMethods for the
        // footer to appear.
        if (!foldItems.isEmpty() && getFooterLayoutCount() == 0 && footerView != null) {
            addFooterView(footerView);
        }
    }

    private void expandFold() {
        // The footer check makes expansion happen once: after the footer is removed, further calls
        // do nothing until a later setPaymentMethods adds it back.
        if (getFooterLayoutCount() > 0) {
            removeAllFooterView();
            addData(foldItems);
            notifyDataSetChanged();
            if (foldItems.size() > 1) {
                // The event carries one less than the folded count, so 3 folded rows post 2 and a
                // single folded row posts nothing.
                EventBus.getDefault().post(new ValueEvent(foldItems.size() - 1));
            }
        }
    }

    public void setPaymentMethods(List<PaymentMethodItem> items) {
        // With no server list, the registry's primary methods are added and the fold and visible
        // lists are left as they were.
        if (items == null || items.isEmpty()) {
            addData(PaymentMethodRegistry.getPrimaryPaymentMethods());
        } else {
            visibleItems.clear();
            foldItems.clear();
            // Types outside this list are skipped; types 1, 2, 7, 80 and 98 pass in every mode.
            List<Integer> list = Arrays.asList(new Integer[]{1, 2, 7, 9, 20, 80, 65, 98});
            for (PaymentMethodItem entry : items) {
                if (list.contains(entry.type)) {
                    // The placeholder is written into the caller's own item objects, and convert
                    // falls back to it when the icon URL is missing.
                    switch (entry.type) {
                        case 1:
                            entry.replaceHolder = R.drawable.ic_alipay;
                            break;
                        case 2:
                            entry.replaceHolder = R.drawable.ic_wechat_pay;
                            break;
                        case 9:
                            entry.replaceHolder = R.drawable.pay_deposit_free;
                            // This continue applies to the for loop, so the item is dropped before
                            // it reaches either list; in mode 1, an input of types 1, 9, 65 and 98
                            // keeps only 1 and 98.
                            if (2 != mode) {
                                continue;
                            }
                            break;
                        case 20:
                            entry.replaceHolder = R.drawable.icon_pay_tencent;
                            if (2 != mode) {
                                continue;
                            }
                            break;
                        case 65:
                            entry.replaceHolder = R.drawable.balance_pay_icon;
                            if (5 != mode && 67 != mode) {
                                continue;
                            }
                            hasBalanceItem = true;
                            balanceItem = entry;
                            break;
                        default:
                            break;
                    }
                    if (entry.isFold()) {
                        foldItems.add(entry);
                    } else {
                        visibleItems.add(entry);
                    }

                }
            }
            // If filtering left nothing at all, the registry's primary methods are shown instead;
            // if only folded rows remain, an empty visible list is added and the footer alone
            // offers them.
            if (visibleItems.isEmpty() && foldItems.isEmpty()) {
                addData(PaymentMethodRegistry.getPrimaryPaymentMethods());
            } else {
                addData(visibleItems);
            }
        }
        addFooterIfNeeded();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * selectedIndex is used directly as a data index into getItem; 0 is returned when nothing is
     * selected or no item is found.
     */
    public int getSelectedType() {
        if (selectedIndex < 0) {
            return 0;
        }
        PaymentMethodItem item = (PaymentMethodItem) getItem(selectedIndex);
        return item != null ? item.type : 0;
    }

    public int getSelectedSource() {
        if (selectedIndex < 0) {
            return 0;
        }
        PaymentMethodItem item = (PaymentMethodItem) getItem(selectedIndex);
        return item != null ? item.source : 0;
    }

    /**
     * These setters take int but store into long fields, and each one redraws all rows so the
     * enough-checks and labels are recomputed.
     */
    public void setCouponAmount(int couponMoney) {
        this.couponAmount = couponMoney;
        notifyDataSetChanged();
    }

    public void setThirdPartyBalance(int balance) {
        this.thirdPartyBalance = balance;
        notifyDataSetChanged();
    }

    public void setCouponInfo(int couponMoney, int couponCount) {
        this.couponAmount = couponMoney;
        this.couponCount = couponCount;
        notifyDataSetChanged();
    }

    public void setRedPacketAmount(int redPacketAmount) {
        this.redPacketAmount = redPacketAmount;
        notifyDataSetChanged();
    }

    public void setPayAmount(long payAmount) {
        this.payAmount = payAmount;
        notifyDataSetChanged();
    }

    public void setIssuer(GlobalPaymentMethodResponse.GlobalPaymentMethodIssuer issuer) {
        this.issuer = issuer;
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // Tapping the footer expands the folded rows in place.
        this.footerView.setOnClickListener(v -> expandFold());
    }

    public boolean isRedPacketEnough() {
        // An equal amount counts as enough: a red packet of 500 against a payAmount of 500 returns
        // true.
        return redPacketAmount >= payAmount;
    }

    public boolean isBalanceEnough() {
        // The balance check is left to SessionState, with payAmount narrowed to int.
        return SessionState.INSTANCE.isWithinLimit((int) payAmount);
    }

    public boolean isUnicomEnough() {
        return unicomAmount >= payAmount;
    }

    public boolean isThirdPartyEnough() {
        return thirdPartyBalance >= payAmount;
    }

    /**
     * This setter does not redraw; the flag takes effect on the next bind of the type-98 row.
     */
    public void setSubtitleEnabled(boolean showSubtitle) {
        this.showSubtitle = showSubtitle;
    }
}
