/*
 * A panel shown while a taxi order is still waiting for a driver. It inflates its own layout,
 * creates an AssigningPresenter that is given this view as its UI, and sends taps on the cancel,
 * money and meter rows to that controller, tagged with the current order id. showAssigning starts
 * a main-looper Handler that ticks once a second: it writes the elapsed mm:ss in front of a suffix
 * and fills a progress bar until the bar reaches its maximum. The host supplies the order id and a
 * TripBaseView through setters, and every use of that callback checks it for null. stopTimer halts
 * the ticking.
 */
package com.zallerex.mobikeapp.taxi.trip.detail.assigning;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallerex.android.graphics.DrawableFactoryKt;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.car.AlertDialogsKt;
import com.zallerex.mobikeapp.car.ToggleCallback;
import com.zallerex.mobikeapp.car.trip.base.TripBaseView;
import com.zallerex.mobikeapp.pay.dialog.MoneySelectListener;
import com.zallerex.mobikeapp.taxi.trip.detail.TaxiDetailActivity;
import com.zallerex.mobikeapp.util.UserPreferences;
import com.zallerex.theme.ThemeColors;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TaxiAssigningView extends FrameLayout implements TaxiAssigningUi {
    /**
     * Sent with every controller call, so it stays empty until setOrderId is called.
     */
    private String orderId = "";
    private TaxiAssigningController controller;
    private TripBaseView controlCallBack;
    private View moneyGroup;
    private View meterGroup;
    private View meterClick;
    private View cancelGroup;
    private TextView moneyText;
    private CheckBox meterCheckbox;
    private TextView msgText;
    private ProgressBar progressBar;
    /**
     * Held in hundredths of the displayed unit. showMoney divides it by 100, and the picker's
     * choice is multiplied by 100 before paying.
     */
    private int money;
    /**
     * Kept so that each timer tick can rebuild the message with the same trailing text.
     */
    private String suffix;

    /**
     * One listener serves all four clickable views and tells them apart by identity.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == cancelGroup) {
                controller.requestCancel(orderId);
            } else if (view == moneyGroup) {
                // The price picker only exists on TaxiDetailActivity, so in any other host a tap
                // on the money row does nothing. The current money is passed to the picker as
                // well.
                if (getContext() instanceof TaxiDetailActivity) {
                    ((TaxiDetailActivity) getContext()).showPricePicker(new MoneySelectListener() {
                        @Override
                        public void onSelect(int i) {
                            // Converts the picked whole amount to hundredths. For example, picking
                            // 5 pays 500.
                            controller.pay(orderId, i * 100);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {

                        }
                    }, money);
                }
            } else if (view == meterGroup || view == meterClick) {
                // The confirm dialog only appears while the meter is off. Once it is checked, a
                // tap shows a toast instead, so the meter cannot be switched off from here.
                if (!meterCheckbox.isChecked()) {
                    showMeterDialog(getContext().getString(R.string.taxi_assign_meter_msg), getContext().getString(R.string.taxi_assign_meter_yes), getContext().getString(R.string.taxi_assign_meter_no));
                } else {
                    ToastUtilsKt.showToast(R.string.ridehailing_assign_cancel_meter);
                }
            }

        }
    };


    public TaxiAssigningView(@NonNull Context context) {
        this(context, null);
    }

    public TaxiAssigningView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaxiAssigningView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the inflated children to this view. Every findViewById call below depends on
        // this step.
        LayoutInflater.from(getContext()).inflate(R.layout.ridehailing_taxi_assigning_layout, this, true);
        moneyGroup = findViewById(R.id.ridehailing_taxi_assign_money_group);
        meterGroup = findViewById(R.id.ridehailing_taxi_assign_meter_group);
        meterClick = findViewById(R.id.ridehailing_taxi_assign_meter_click);
        cancelGroup = findViewById(R.id.ridehailing_taxi_assign_cancel_group);
        moneyText = findViewById(R.id.ridehailing_taxi_assign_money_txt);
        meterCheckbox = findViewById(R.id.ridehailing_taxi_assign_meter_checkbox);

        moneyGroup.setBackgroundDrawable(DrawableFactoryKt.rippleRoundedRect(0, ThemeColors.TRANSLUCENT_BLACK, 0));
        meterGroup.setBackgroundDrawable(DrawableFactoryKt.rippleRoundedRect(0, ThemeColors.TRANSLUCENT_BLACK, 0));
        cancelGroup.setBackgroundDrawable(DrawableFactoryKt.rippleRoundedRect(0, ThemeColors.TRANSLUCENT_BLACK, 0));

        progressBar = findViewById(R.id.ridehailing_assign_progress);
        msgText = findViewById(R.id.ridehailing_assign_msg_txt);
        progressBar.setProgress(0);

        // Each view instance builds its own presenter and hands itself over as the UI.
        controller = new AssigningPresenter(TaxiAssigningView.this);

        cancelGroup.setOnClickListener(clickListener);
        meterGroup.setOnClickListener(clickListener);
        meterClick.setOnClickListener(clickListener);
        moneyGroup.setOnClickListener(clickListener);
    }

    /**
     * Appends the suffix after the time and colours only the time part. For example, "01:05" gets
     * a span over characters 0 to 5. An empty time gets no span, so only the suffix shows.
     */
    private SpannableStringBuilder buildMessage(String time, String suffix) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(time).append(suffix);
        if (!TextUtils.isEmpty(time)) {
            sb.setSpan(new ForegroundColorSpan(Color.parseColor("#f05b48")), 0, time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void showError(int code, String msg) {
        ToastUtilsKt.showToast(msg);
    }

    /**
     * The checkbox is left as it is. The state is forwarded, with an empty message, to
     * controlCallBack, and nothing happens if no callback has been set.
     */
    @Override
    public void setMeterChecked(boolean check) {
        if (controlCallBack != null)
            controlCallBack.showMessage(check, "");
    }

    /**
     * 继续寻找中
     */
    @Override
    public void showAssigning(long startTime, int duration, String suffix) {
        timber.log.Timber.d("show trip assigning time, c: %s, w: %s", startTime, duration);
        this.suffix = suffix;
        // startTime is the epoch-millisecond mark the elapsed time counts from. duration becomes
        // the bar maximum in seconds, because each tick sets the progress to whole elapsed
        // seconds.
        this.startTime = startTime;
        progressBar.setMax(duration);
        // Clears any pending tick before posting a new one, so repeated calls never run two tick
        // chains at once.
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.sendEmptyMessage(1);
    }

    /**
     * Restores the premier look: sets the title, turns both controls off and updates the time
     * colour. controller.reset runs even when no callback has been set.
     */
    public void resetPremier() {
        if (controlCallBack != null) {
            controlCallBack.showTitle(getContext().getString(R.string.ridehailing_assign_premier_title));
            controlCallBack.setControls(false, false, 0);
            controlCallBack.updateTime(Color.parseColor("#f8f8fa"), 200);
        }
        controller.reset();
    }

    /**
     * Shared between showAssigning, which writes it, and every tick of timerHandler, which reads
     * it.
     */
    private long startTime = 0;
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Formats the elapsed span as a Date in UTC, which is only correct while it is under an
            // hour. For example, 65000 ms shows "01:05".
            SimpleDateFormat format = new SimpleDateFormat("mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Milliseconds since startTime. This is negative if startTime lies in the future.
            long period = System.currentTimeMillis() - startTime;
            String text = format.format(new Date(period));
            msgText.setText(buildMessage(text, suffix));

            // Whole elapsed seconds. For example, a period of 65000 gives 65.
            int interval = (int) period / 1000;
            progressBar.setProgress(interval);
            // When the elapsed seconds reach the maximum (for example, 60 s with a duration of
            // 60), ticking stops, the bar is hidden and the message keeps only the suffix.
            if (progressBar.getProgress() >= progressBar.getMax()) {
                removeCallbacksAndMessages(null);
                progressBar.setVisibility(GONE);
                msgText.setText(buildMessage("", suffix));
            } else {
                progressBar.setVisibility(VISIBLE);
                // Removing before reposting keeps at most one pending tick.
                removeCallbacksAndMessages(null);
                sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    /**
     * Until this is called, ticks keep posting on the main looper until the duration runs out,
     * whether or not the view is still on screen.
     */
    public void stopTimer() {
        timerHandler.removeCallbacksAndMessages(null);
    }


    public void setTripModel(int tripModel) {

    }

    public void setControlCallBack(TripBaseView callback) {
        this.controlCallBack = callback;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void release() {
    }

    /**
     * hideMeter hides the whole meter row. A money of 0 shows only the label. Otherwise the label
     * is followed by money/100 in integer division and the currency unit, so 1500 shows 15 and 150
     * shows 1.
     */
    public void showMoney(int money, boolean meter, boolean hideMeter) {
        meterGroup.setVisibility(hideMeter ? View.GONE : View.VISIBLE);
        this.money = money;
        meterCheckbox.setChecked(meter);
        moneyText.setText(money == 0 ? getContext().getString(R.string.taxi_thx_money) : getContext().getString(R.string.taxi_thx_money) + money / 100 + UserPreferences.getInstance().getCurrency().getUnit());
    }

    private void showCancelDialog(String message, String ok, String cancel) {
        if (getContext() instanceof ZallerexActivity) {
            // ZallerexActivity hosts use the shared dialog, where onStop is the confirm-cancel
            // action. Other contexts build a plain AlertDialog.
            AlertDialogsKt.showAlertDialog(((ZallerexActivity) getContext()), getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_title), message, R.string.ridehailing_inprogress_dialog_cancel_order_wait_button, R.string.ridehailing_inprogress_dialog_cancel_order_title, new ToggleCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onStop() {
                    controller.cancelOrder(orderId);
                }
            });
        } else {
            // In the plain dialog the negative button, which uses the cancel label, cancels the
            // order. The positive button only dismisses the dialog.
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setMessage(message)
                    .setTitle(getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_title))
                    .setNegativeButton(cancel, (di, which) -> {
                        controller.cancelOrder(orderId);
                        di.dismiss();
                    })
                    .setPositiveButton(ok, (di, which) -> {
                        di.dismiss();
                    })
                    .create();
            // The grey colour is set in onShow because the dialog's buttons can only be fetched
            // once it is being shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.a3a3a3));
                }
            });
            dialog.show();
        }
    }

    @Override
    public void showCancelDialog(String message) {
        // Uses the "wait" text as the keep-waiting label and the cancel-order title as the cancel
        // label.
        showCancelDialog(message, getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_wait_button), getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_title));
    }

    private void showMeterDialog(String message, String ok, String cancel) {
        // Outside a ZallerexActivity, no meter dialog is shown. onStart is the confirm path and
        // turns the meter on.
        if (getContext() instanceof ZallerexActivity) {
            AlertDialogsKt.showConfirmDialog((ZallerexActivity) getContext(), message, R.string.taxi_assign_meter_yes, R.string.taxi_assign_meter_no, new ToggleCallback() {
                @Override
                public void onStart() {
                    controller.setMeter(orderId, true);
                }

                @Override
                public void onStop() {

                }
            });
        }
    }


}
