/*
 * Implements the taxi form as one inflated layout whose groups are shown or hidden by two ints.
 * formType picks the points group (any value but 2) or the asking group (2). optionType picks now
 * or booking, and the time row is visible only for booking. Every setter that changes either int
 * calls updateLayout, which recomputes all visibility and selection from both. Taps go through one
 * onClick: the option tabs are handled inside, fee and message taps go to the asking listener, and
 * the rest go to the form listener.
 */
package com.zallerex.mobikeapp.taxi.widget.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.carpool.index.dialog.TimeSelectDialog;
import com.zallerex.mobikeapp.taxi.widget.TaxiFormView;
import com.zallerex.mobikeapp.util.UserPreferences;

import java.util.Date;

/**
 * The shared taxi form: start and end points on the home page, thank-you fee, message, meter and
 * price while asking; the now/booking option and the booked time in both.
 */
public class FormView extends FrameLayout implements TaxiFormView, View.OnClickListener {

    private TextView startText;
    private TextView endText;
    private View locationButton;
    private View pointsGroup;
    private TextView nowOption;
    private TextView bookOption;
    private View timeGroup;
    private TextView timeText;
    private View askingGroup;
    private TextView moneyText;
    private TextView msgText;
    private CheckBox meterCheck;
    private View priceLoading;
    private TextView priceText;
    private TextView couponText;
    private TextView discountText;

    private FormListener formListener;
    private FormAskingListener askingListener;
    /**
     * updateLayout treats any value other than 2 as the home form.
     */
    private int formType = 1;
    /**
     * Any value other than 2 counts as "now". It changes through taps on the option tabs or
     * through setOptionType.
     */
    private int optionType = 1;

    public FormView(Context context) {
        this(context, null);
    }

    public FormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.taxi_form_view_layout, this, true);
        startText = findViewById(R.id.taxi_form_start);
        endText = findViewById(R.id.taxi_form_end);
        locationButton = findViewById(R.id.taxi_form_location);
        pointsGroup = findViewById(R.id.taxi_form_points);
        nowOption = findViewById(R.id.taxi_form_option_now);
        bookOption = findViewById(R.id.taxi_form_option_book);
        timeGroup = findViewById(R.id.taxi_form_time_group);
        timeText = findViewById(R.id.taxi_form_time);
        askingGroup = findViewById(R.id.taxi_form_asking);
        moneyText = findViewById(R.id.taxi_form_money);
        msgText = findViewById(R.id.taxi_form_msg);
        meterCheck = findViewById(R.id.taxi_form_meter);
        priceLoading = findViewById(R.id.taxi_form_price_loading);
        priceText = findViewById(R.id.taxi_form_price);
        couponText = findViewById(R.id.taxi_form_coupon);
        discountText = findViewById(R.id.taxi_form_discount);
        // meterCheck is left out because it reports through its own change listener below.
        for (View v : new View[]{startText, endText, locationButton, nowOption, bookOption, timeGroup, moneyText, msgText}) {
            v.setOnClickListener(this);
        }
        // CompoundButton calls this on every change of the checked state, including a setChecked
        // from code.
        meterCheck.setOnCheckedChangeListener((button, checked) -> {
            if (askingListener != null) {
                askingListener.onMeterToggle(checked);
            }
        });
        setTime(0L);
        setMoney(0);
        setMsg("");
        // Applies the defaults formType 1 and optionType 1: points shown, asking group and time
        // row hidden, and "now" selected.
        updateLayout();
    }

    @Override
    public void setFormListener(FormListener listener) {
        formListener = listener;
    }

    public void setAskingListener(FormAskingListener listener) {
        askingListener = listener;
    }

    @Override
    public void setFormType(int type) {
        formType = type;
        updateLayout();
    }

    @Override
    public void setStartPoint(String start) {
        startText.setText(start);
    }

    @Override
    public void setEndPoint(String end) {
        endText.setText(end);
    }

    @Override
    public void setTime(long time) {
        // 0 means no time is picked; any other value is epoch milliseconds handed to Date.
        if (time == 0L) {
            timeText.setText(R.string.taxi_book_time);
        } else {
            timeText.setText(TimeSelectDialog.FORMATTER.format(new Date(time)));
        }
    }

    @Override
    public int getOptionType() {
        return optionType;
    }

    public void setOptionType(int type) {
        optionType = type;
        updateLayout();
    }

    /**
     * The fee in whole units of the rider's currency; 0 shows the fee's label alone.
     */
    public void setMoney(int money) {
        String label = getContext().getString(R.string.taxi_thx_money);
        // Example: with label L, money 5 and currency unit U, the text reads L5U with no
        // separator. The unit is read from UserPreferences on every call.
        moneyText.setText(money == 0 ? label : label + money + UserPreferences.getInstance().getCurrency().getUnit());
    }

    public void setMsg(String msg) {
        // A null or empty msg shows the hint instead.
        msgText.setText(TextUtils.isEmpty(msg) ? getContext().getString(R.string.taxi_msg_hint) : msg);
    }

    public void showLoading() {
        // Hides the price texts so earlier values don't show while a new price loads.
        priceLoading.setVisibility(VISIBLE);
        priceText.setVisibility(GONE);
        couponText.setVisibility(GONE);
        discountText.setVisibility(GONE);
    }

    public void setPriceInfo(String price, String coupon, String discount) {
        // Each text is shown only when non-empty, so passing null or "" for coupon hides that row.
        priceLoading.setVisibility(GONE);
        showText(priceText, price);
        showText(couponText, coupon);
        showText(discountText, discount);
    }

    /**
     * The fee, message and meter can be changed only while asking is allowed.
     */
    public void setAskEnabled(boolean enabled) {
        moneyText.setEnabled(enabled);
        msgText.setEnabled(enabled);
        meterCheck.setEnabled(enabled);
    }

    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private void updateLayout() {
        pointsGroup.setVisibility(formType == 2 ? GONE : VISIBLE);
        askingGroup.setVisibility(formType == 2 ? VISIBLE : GONE);
        // Exactly one tab is selected for any optionType value.
        nowOption.setSelected(optionType != 2);
        bookOption.setSelected(optionType == 2);
        timeGroup.setVisibility(optionType == 2 ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab that is already selected still runs setOptionType and relays the layout;
        // no listener hears about it.
        if (v == nowOption || v == bookOption) {
            setOptionType(v == bookOption ? 2 : 1);
        } else if (v == moneyText || v == msgText) {
            // Without an asking listener, fee and message taps do nothing.
            if (askingListener == null) {
                return;
            }
            if (v == moneyText) {
                askingListener.onPriceClick();
            } else {
                askingListener.onMessageClick();
            }
        } else if (formListener != null) {
            if (v == startText) {
                formListener.onStartPointClick();
            } else if (v == endText) {
                formListener.onEndPointClick();
            } else if (v == locationButton) {
                formListener.onLocationClick();
            } else {
                formListener.onTimeClick();
            }
        }
    }
}
