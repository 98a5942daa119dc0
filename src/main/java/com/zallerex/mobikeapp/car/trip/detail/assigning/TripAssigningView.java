/*
 * Shows the waiting screen while an order is being assigned: a progress bar, a message with the
 * elapsed time, a cancel button and a map recentring button. showAssigning sets the shared title
 * and controls through the TripBaseView callback and asks the AssigningPresenter, built with this
 * view as its callback, to start. startTimer then runs a once-per-second handler loop that updates
 * the text and progress until the wait limit is reached. Cancelling goes through a confirmation
 * dialog that calls cancelOrder with the stored orderId, which stays empty until setOrderId is
 * called.
 */
package com.zallerex.mobikeapp.car.trip.detail.assigning;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.car.AlertDialogsKt;
import com.zallerex.mobikeapp.car.ToggleCallback;
import com.zallerex.mobikeapp.car.trip.base.TripBaseView;
import com.zallerex.text.CustomTypefaceSpan;
import com.zallerex.mobikeapp.model.utils.LocaleHelper;
import com.zallerex.view.ripple.RippleForegroundImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import timber.log.Timber;

public class TripAssigningView extends FrameLayout implements TripAssigningCallback {
    /**
     * Shared screen host; null until setControlCallBack, and each use is guarded so the view still
     * works without it.
     */
    private TripBaseView controlCallback;
    private RippleForegroundImageView locationButton;
    private Button cancelButton;
    private TextView messageText;
    private ProgressBar progressBar;
    private TripAssigningController presenter;
    /**
     * Passed to cancelOrder from the dialogs; empty until setOrderId.
     */
    private String orderId = "";
    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cancel button opens a confirmation dialog instead of cancelling directly.
            if (v == cancelButton) {
                showCancelDialog(getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_assign_msg),
                        getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_wait_button),
                        getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_title));
            }
        }
    };

    public TripAssigningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All three constructors reach this one, which inflates the layout and wires both buttons;
        // the one-argument form passes null attributes.
        LayoutInflater.from(getContext()).inflate(R.layout.ridehailing_trip_assigning_layout,this,true);
        cancelButton = (Button) findViewById(R.id.ridehailing_assign_cancel_btn);
        progressBar = (ProgressBar) findViewById(R.id.ridehailing_assign_progress);
        messageText = (TextView) findViewById(R.id.ridehailing_assign_msg_txt);
        progressBar.setProgress(0);
        // The presenter gets this view as its TripAssigningCallback, so it can report back through
        // showError, setCancelEnabled, resetView and startTimer.
        presenter = new AssigningPresenter(this);
        cancelButton.setOnClickListener(cancelClickListener);
        locationButton = (RippleForegroundImageView) findViewById(R.id.map_location_button_assign);
        locationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recentring does nothing until a control callback is set; it then calls
                // onMapReady on the host's map view.
                if (TripAssigningView.this.controlCallback != null){
                    controlCallback.getCarMapView().onMapReady();
                }
            }
        });
    }

    public TripAssigningView(Context context) {
        this(context,null);
    }

    public TripAssigningView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Start of the wait, on the same clock as System.currentTimeMillis, set by startTimer; 0 until
     * then.
     */
    private long startTime = 0;
    // Ticks once per second, showing the elapsed time until the maximum wait is reached
    private Handler timerHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With startTime 75000 ms in the past this is 75000, which the formatter shows as
            // 01:15.
            long elapsedMillis = (System.currentTimeMillis() - startTime);
            // The formatter gets a Date built from the elapsed milliseconds. Minutes wrap at 60,
            // and the formatter uses UTC so no zone offset is applied.
            SimpleDateFormat formatter = new SimpleDateFormat("mm:ss",LocaleHelper.instance.currentLocale());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String durationStr = formatter.format(new Date(elapsedMillis));
            messageText.setText(buildMessage(durationStr));
            // The cast applies to elapsedMillis before the division, so an elapsed time past int range
            // overflows. For example, 75000 ms gives 75 seconds of progress, compared against the
            // max set in startTimer.
            int progress = (int) elapsedMillis / 1000;
            progressBar.setProgress(progress);
            // waitTime from startTimer is the maximum, so it counts in seconds. At or past it, the
            // loop stops, the bar hides and the message is rebuilt without a time. Below it, any
            // pending tick is cleared before the next is queued, so at most one tick waits at a
            // time.
            if (progressBar.getProgress() >= progressBar.getMax()) {
                this.removeCallbacksAndMessages(null);
                progressBar.setVisibility(GONE);
                messageText.setText(buildMessage(""));
            }else {
                progressBar.setVisibility(VISIBLE);
                this.removeCallbacksAndMessages(null);
                this.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    private SpannableStringBuilder buildMessage(String time) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        // An empty time yields an empty format argument; otherwise the time plus a trailing space
        // is passed to the string resource.
        result.append(getContext().getString(R.string.ridehailing_assign_premier_msg,TextUtils.isEmpty(time) ? "": time+" "));
        if (!TextUtils.isEmpty(time)) {
            // Both spans cover characters 0 to time.length() of the formatted text. For 01:15 that
            // is 0 to 5, which gets the typeface span and a fixed colour.
            result.setSpan(new CustomTypefaceSpan(time, null, 0, 0),0,time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setSpan(new ForegroundColorSpan(Color.parseColor("#f05b48")),0,time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Chrome updates happen only when a callback is set, but startAssign runs regardless.
     */
    public void showAssigning(){
        if (controlCallback != null) {
            controlCallback.showTitle(getContext().getString(R.string.ridehailing_assign_premier_title));
            controlCallback.setControls(false, false, 0);
            controlCallback.updateTime(Color.parseColor("#f8f8fa"), 200);
        }
        presenter.startAssign();
    }

    public void stopTimer(){
        // Removing all callbacks and messages ends the loop, since each tick runs only because the
        // previous one queued it.
        timerHandler.removeCallbacksAndMessages(null);
        if (controlCallback != null) {

        }
    }

    public void setControlCallBack(TripBaseView callback) {
        this.controlCallback = callback;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void setCancelEnabled(boolean cancelEnabled) {
        if (controlCallback != null){
            controlCallback.showMessage(cancelEnabled,"");
        }
        cancelButton.setEnabled(!cancelEnabled);
    }

    @Override
    public void showError(int errorCode, String errMsg) {
        ToastUtilsKt.showToast(errMsg);
    }

    @Override
    public void startTimer(long orderStartTime, int waitTime) {
        Timber.d("show trip assigning time, c: %s, w: %s", orderStartTime, waitTime);
        startTime = orderStartTime;
        progressBar.setMax(waitTime);
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.sendEmptyMessage(1);
        if (controlCallback != null) {
        }
    }

    private void showCancelDialog(String message, String cancelButton, String title) {
        // Inside a ZallerexActivity, the shared helper builds the dialog from fixed resource ids,
        // and its onStop cancels the order. Elsewhere, a support AlertDialog is built here.
        if (getContext() instanceof ZallerexActivity){
            AlertDialogsKt.showAlertDialog((ZallerexActivity) getContext(),
                    getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_title),
                    message,
                    R.string.ridehailing_inprogress_dialog_cancel_order_wait_button,
                    R.string.ridehailing_inprogress_dialog_cancel_order_title, new ToggleCallback() {
                        @Override
                        public void onStop() {
                            presenter.cancelOrder(orderId);
                        }

                        @Override
                        public void onStart() {

                        }
                    });
        } else {
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setMessage(message)
                    .setTitle(getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_title))
                    .setNegativeButton(title, (dialogInterface, i) -> {
                        presenter.cancelOrder(orderId);
                        dialogInterface.dismiss();
                    }).setPositiveButton(cancelButton, (dialogInterface, i) -> dialogInterface.dismiss())
                    .create();
            // AlertDialog buttons exist only once the dialog is shown, so the negative button's
            // colour is set in the show listener.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                            .setTextColor(getResources().getColor(R.color.a3a3a3));
                }
            });
            dialog.show();
        }
    }

    public void setTripModel(int tripModel) {

    }

    @Override
    public void resetView() {

    }

}
