/*
 * Binds payment cards into a single-choice list and flags cards that have expired or will expire
 * soon. The list library calls convert for each row, and convert passes the row to convertCard.
 * convertCard fills in the card summary, the expiry as month/year, the radio button and the
 * warning label. setSelectedPosition stores the chosen row and redraws every row so only that
 * row's radio stays checked, and getSelectedCardRef reads the chosen card's ref back out. The two
 * expiry checks are static, so other code can test a card without an adapter.
 */
package com.zallerex.mobikeapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.data.GlobalPaymentMethodResponse;
import com.zallerex.mobikeapp.model.utils.LocaleHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 文件描述：信用卡的话
 */
public class CreditCardAdapter extends BaseQuickAdapter<GlobalPaymentMethodResponse.GlobalPaymentMethodCard, BaseViewHolder> {
    /**
     * Starts at 0, so the first card is already selected before the user picks one.
     */
    private int selectedPosition = 0;
    /**
     * Both messages come from the constructor and are only shown through the warning label in
     * convertCard.
     */
    private String expiredMessage = "";
    private String expiringMessage = "";

    public CreditCardAdapter(String expiredMessage, String expiringMessage) {
        super(R.layout.credit_card_select_list_item);
        this.expiredMessage = expiredMessage;
        this.expiringMessage = expiringMessage;
    }

    protected void convertCard(BaseViewHolder helper, GlobalPaymentMethodResponse.GlobalPaymentMethodCard item) {
        // setGone shows the warning label when the card is expired or expiring soon and hides it
        // otherwise; the radio is checked only for the row at selectedPosition.
        helper.setText(R.id.last_four, item.summary)
                .setText(R.id.credit_date, item.expiryMonth + "/" + item.expiryYear)
                .setChecked(R.id.radio, helper.getAdapterPosition() == selectedPosition)
                .setGone(R.id.credit_card_item_error, isExpired(item) || isExpiringSoon(item));
        // Expired is tested first because isExpiringSoon is also true for every expired card;
        // reversing the order would put the expiring message on expired cards.
        if (isExpired(item)) {//过期了
            helper.setText(R.id.credit_card_item_error, expiredMessage);
        } else if (isExpiringSoon(item)) {
            helper.setText(R.id.credit_card_item_error, expiringMessage);
        } else {
            // Cleared so a recycled row does not keep the warning text of an earlier card.
            helper.setText(R.id.credit_card_item_error, "");
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds all rows so the previously checked radio is redrawn unchecked.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Expiry month m parses to midnight on day 1 of m, and adding one month gives the start of
     * m+1. A card with month 3 therefore counts as expired from the first instant of month 4. An
     * expiry that fails to parse returns false, so the card is treated as valid.
     */
    public static boolean isExpired(GlobalPaymentMethodResponse.GlobalPaymentMethodCard item) {//是否过期
        String date = item.expiryYear + "-" + item.expiryMonth;
        DateFormat sdf = new SimpleDateFormat("yyyy-MM", LocaleHelper.instance.currentLocale());
        try {
            Date parse = sdf.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parse);
            calendar.add(Calendar.MONTH, 1);
            return calendar.getTime().getTime() < System.currentTimeMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes the same start-of-next-month instant and subtracts 15 days. For month 3, day 1 of
     * month 4 minus 15 days is day 17 of month 3, so the warning begins then and stays true after
     * expiry. Returns false on a parse failure.
     */
    public static boolean isExpiringSoon(GlobalPaymentMethodResponse.GlobalPaymentMethodCard item) {//将要过期
        String date = item.expiryYear + "-" + item.expiryMonth;
        DateFormat sdf = new SimpleDateFormat("yyyy-MM", LocaleHelper.instance.currentLocale());
        try {
            Date parse = sdf.parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parse);
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.DAY_OF_YEAR, -15);
            return calendar.getTime().getTime() < System.currentTimeMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void convert(BaseViewHolder helper, GlobalPaymentMethodResponse.GlobalPaymentMethodCard item) {
        convertCard(helper, item);
    }

    public String getSelectedCardRef() {
        List<GlobalPaymentMethodResponse.GlobalPaymentMethodCard> data = getData();
        // Returns null when there are no cards or when the selection is negative; otherwise
        // returns the ref of the selected card.
        if (data.size() > 0 && selectedPosition >= 0) {
            return data.get(selectedPosition).ref;
        }
        return null;
    }
}
