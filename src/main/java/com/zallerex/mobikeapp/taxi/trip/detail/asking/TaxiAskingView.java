/*
 * Hosts the taxi order form and turns its inputs into an order request. Form listeners store the
 * picked price (times 100), message, meter flag and time in fields. The ask button, or a
 * successful no-auth pay opening started from showAskDialog, sends those fields and the points
 * from setLocation to AskingPresenter.createOrder. The TaxiAskingCallback methods, handed to the
 * presenter at construction, bind the estimate, show errors and switch the ask button.
 * refreshOrder starts a cycle by requesting an estimation and filling the narration from cached
 * config, and each call to the TripBaseView host is null-checked.
 */
package com.zallerex.mobikeapp.taxi.trip.detail.asking;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.infrastructure.basic.BaseFrameLayout;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.car.AlertDialogsKt;
import com.zallerex.mobikeapp.car.ToggleCallback;
import com.zallerex.mobikeapp.car.api.response.taxi.TaxiPriceResponse;
import com.zallerex.mobikeapp.car.config.HailingConfigStore;
import com.zallerex.mobikeapp.car.pay.wxnoauth.WxNoAuthLoadingActivity;
import com.zallerex.mobikeapp.car.trip.base.TripBaseView;
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint;
import com.zallerex.mobikeapp.carpool.index.dialog.TimeSelectDialog;
import com.zallerex.mobikeapp.carpool.index.model.CarIndexAdModel;
import com.zallerex.mobikeapp.pay.dialog.MoneySelectListener;
import com.zallerex.mobikeapp.taxi.bottomdialog.MessageInputListener;
import com.zallerex.mobikeapp.taxi.trip.detail.TaxiDetailActivity;
import com.zallerex.mobikeapp.taxi.widget.TaxiFormView;
import com.zallerex.mobikeapp.taxi.widget.impl.FormView;
import com.zallerex.mobikeapp.util.CommonUtils;
import com.zallerex.mobikeapp.web.BaseWebViewActivity;

import java.util.Date;

import timber.log.Timber;

public class TaxiAskingView extends FrameLayout implements TaxiAskingCallback {

    private AskingPresenter presenter;
    private FormView formView;
    private BaseFrameLayout askButton;
    private LinearLayout cancelButton;
    private View divider;
    private LinearLayout infoLayout;
    /**
     * Last estimate given to showPriceInfo; refreshDetail binds it only when it is non-null.
     */
    private TaxiPriceResponse priceInfo;
    private int tripModel;
    private LocationPoint startPoint;
    private LocationPoint endPoint;
    //留言
    private String message = "";
    //by meter true 打开 false 关闭
    private boolean payByMeter = false;
    //金额，单位为分
    private int money = 0;
    /**
     * Departure time in epoch milliseconds; 0 means none chosen, and createOrder then gets the
     * current time, while a booking (option type 2) with 0 is rejected.
     */
    private long time = 0;

    private TextView carIndexText;
    private TimeSelectDialog timePicker;
    private TripBaseView controlCallBack;
    /**
     * Each form callback stores its input in a field so that a later createOrder call sends it.
     */
    private TaxiFormView.FormAskingListener askingListener = new TaxiFormView.FormAskingListener() {
        @Override
        public void onPriceClick() {
            // Only TaxiDetailActivity offers the pickers; under any other host the click does
            // nothing.
            if(getContext() instanceof TaxiDetailActivity){
                ((TaxiDetailActivity)getContext()).showPricePicker(new MoneySelectListener() {
                    @Override
                    public void onSelect(int money) {
                        formView.setMoney(money);
                        // The form shows the picked value, while the field keeps it times 100 in
                        // the unit it uses, e.g. a pick of 25 stores 2500.
                        TaxiAskingView.this.money = money*100;
                    }

                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                },0);
            }
        }

        @Override
        public void onMessageClick() {
            if(getContext() instanceof TaxiDetailActivity){
                ((TaxiDetailActivity)getContext()).showMessageDialog(new MessageInputListener() {
                    @Override
                    public void onMessageSelected(String message) {
                        formView.setMsg(message);
                        TaxiAskingView.this.message = message;
                    }

                    @Override
                    public void onMessageCancelled() {

                    }
                });
            }
        }

        @Override
        public void onMeterToggle(boolean open) {
            // Sent to createOrder as 1 when on and 0 when off; the toast appears only when
            // switching on.
            payByMeter = open;
            if(open){
                ToastUtilsKt.showToast(getContext().getString(R.string.taxi_by_meter_msg));
            }
        }
    };

    private TaxiFormView.FormListener formListener = new TaxiFormView.FormListener() {
        @Override
        public void onTimeClick() {
            if(timePicker != null){
                // The picked date comes back through the listener built in the constructor, which
                // updates both the form and time.
                timePicker.show(new Date(),1,15,new Date(System.currentTimeMillis()));
            }
        }

        @Override
        public void onLocationClick() {
            // Without a host set through setControlCallBack, location clicks are ignored.
            if(controlCallBack != null){
                controlCallBack.onLocateClick();
            }
        }

        @Override
        public void onStartPointClick() {

        }

        @Override
        public void onEndPointClick() {

        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view == askButton){
                // A booking needs a picked time; a realtime order with time 0 goes through and is
                // sent with the current time.
                if(formView.getOptionType() == 2 && time == 0){
                    ToastUtilsKt.showToast(R.string.taxi_booking_error_msg);
                    return;
                }
                // startPoint and endPoint come from setLocation unchanged, so it should run before
                // asking, or null points are sent.
                presenter.createOrder(startPoint, endPoint,time == 0 ?System.currentTimeMillis():time, money, payByMeter?1:0, message, formView.getOptionType());
            }else if(view == cancelButton){
                // The cancel button requests a fresh estimation and creates no order.
                presenter.requestEstimation();
            }
        }
    };

    public TaxiAskingView(Context context) {
        this(context, null);
    }

    public TaxiAskingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaxiAskingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to this view makes the inflated children reachable by the findViewById calls
        // below.
        LayoutInflater.from(getContext()).inflate(R.layout.ridehailing_taxi_asking_layout, this, true);
        presenter = new AskingPresenter(this);
        formView = findViewById(R.id.ridehailing_form_view);
        askButton = findViewById(R.id.ridehailing_asking_button);
        cancelButton = findViewById(R.id.ridehailing_asking_cancel);
        divider = findViewById(R.id.ridehailing_asking_divider);
        infoLayout = findViewById(R.id.ridehailing_asking_info_layout);
        carIndexText =  findViewById(R.id.ridehailing_car_index_server);
        // The view starts with only the ask button visible.
        cancelButton.setVisibility(GONE);
        divider.setVisibility(GONE);
        infoLayout.setVisibility(GONE);
        askButton.setVisibility(VISIBLE);
        cancelButton.setOnClickListener(clickListener);
        askButton.setOnClickListener(clickListener);

        formView.setFormType(2);
        formView.setFormListener(formListener);
        formView.setAskingListener(askingListener);
        // A picked date updates both the form display and the time field that createOrder reads.
        timePicker = new TimeSelectDialog(context, new TimeSelectDialog.TimeSelectListener() {
            @Override
            public void onTimeSelected(Date date) {
                formView.setTime(date.getTime());
                time = date.getTime();
            }
        });
    }


    @Override
    public void showPriceInfo(TaxiPriceResponse response) {
        // Kept so that refreshDetail can bind the estimate.
        priceInfo = response;
        refreshDetail();
    }

    @Override
    public void showLoadingState(int resId) {

        formView.showLoading();
    }

    @Override
    public void showAskDialog() {
        // Under a ZallerexActivity the shared confirm dialog is used; any other host builds a plain
        // support AlertDialog instead.
        if(getContext() instanceof ZallerexActivity){
            AlertDialogsKt.showConfirmDialog((ZallerexActivity) getContext(),
                    getContext().getString(R.string.ridehailing_ask_free_text),
                    R.string.ridehailing_ask_free_sure,
                    R.string.ridehailing_ask_free_cancel,
                    new ToggleCallback() {
                        @Override
                        public void onStart() {
                            // Starts the no-auth pay flow; payAuthCallback.onOpened then places
                            // the order.
                            WxNoAuthLoadingActivity.start(getContext(), true, payAuthCallback);
                        }
                        @Override
                        public void onStop() {
                        }
                    });
        }else {

            // Builds the same text and buttons by hand; the positive button dismisses the dialog
            // before starting the same no-auth flow.
            final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getContext()).setMessage(getContext().getString(R.string.ridehailing_ask_free_text)).setTitle("").setNegativeButton(getContext().getString(R.string.ridehailing_ask_free_cancel), (dialog1, which) -> dialog1.dismiss()).setPositiveButton(getContext().getString(R.string.ridehailing_ask_free_sure), (dialog1, which) -> {
                dialog1.dismiss();
                WxNoAuthLoadingActivity.start(getContext(), true, payAuthCallback);
            }).create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    // Set in the show listener so the dialog's buttons exist when getButton is
                    // called.
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.a3a3a3));
                }
            });
            dialog.show();
        }
        // Re-enables asking on either dialog path without waiting for the user's choice.
        askButton.setEnabled(true);
    }

    public void setLocation(LocationPoint startPoint, LocationPoint endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }


    /**
     * 设置预约或者实时
     */
    public void setOptionAndTime(boolean profileFlag, Long timeParam){
        // Option type 2 marks a booking and 1 realtime, matching the booking check in the click
        // listener.
        formView.setOptionType(profileFlag ? 2 : 1);
        formView.setTime(timeParam);
        // timeParam is unboxed into the long field, so null throws; 0 leaves the order to use the
        // current time.
        time = timeParam;
    }

    private void refreshDetail() {
        // Nothing is bound until an estimate has arrived.
        if (priceInfo != null) {
            bindDetail(priceInfo);
        }
    }

    private void bindDetail(TaxiPriceResponse response) {
        // Binding an estimate enables the ask button.
        askButton.setEnabled(true);
        formView.setPriceInfo(response.getPriceCopy(), response.getCouponCopy(), response.getDiscountCopy());
    }

    @Override
    public void setAskEnabled(boolean enabled) {
        // Enabling shows the ask button but keeps it disabled until bindDetail, showAskDialog,
        // showOrderError or setPayAllowed(true) enables it.
        formView.setAskEnabled(enabled);
        if (enabled) {
            askButton.setVisibility(VISIBLE);
            askButton.setEnabled(false);
        }
    }


    public void onReset() {
    }

    /**
     * Sets the host title and controls, requests an estimate, then shows the cached narration with
     * its rule link.
     */
    public void refreshOrder() {

        if(controlCallBack != null){
            controlCallBack.showTitle(getContext().getString(R.string.ridehailing_ask_premier_title));
            controlCallBack.setControls(false,false,0);
            controlCallBack.updateTime(-1, 200L);
        }
        presenter.requestEstimation();
        // Reads only the cached config; with no cache, the narration keeps its previous text.
        CarIndexAdModel car = HailingConfigStore.INSTANCE.loadCache(getContext().getApplicationContext());
        if(car != null){
            setMessageWithLink(car.getConfig().getNarration(),car.getConfig().getRuleCopy(),car.getConfig().getRuleUrl());
        }

    }

    public void setTripModel(int model) {
        tripModel = model;
    }

    public void setControlCallBack(TripBaseView baseView){
        controlCallBack = baseView;
    }

    /**
     * 订单创建成功回调
     */
    @Override
    public void showOrderResult(String orderId, long etaSeconds, int orderType){
        // Only the order id is passed on, and only when a host is set.
        if(controlCallBack!=null){
            controlCallBack.onOrderCreated(orderId);
        }
    }

    /**
     * 订单创建失败回调
     */
    @Override
    public void showOrderError(int code, String message){
        Timber.d("order error: code: %s,  message: %s",code,message);
        // Server text comes first; a null or empty message falls back to the network-error string.
        if (!TextUtils.isEmpty(message)){
            ToastUtilsKt.showToast(message);
        }else{
            ToastUtilsKt.showToast(R.string.ridehailing_net_error);
        }
        if(200017 == code){
            CommonUtils.startPayActivity(getContext(),1);
        }
        // Re-enabled after any error so the user can ask again.
        askButton.setEnabled(true);
    }



    /**
     * Builds the message, a space, then text as a link that opens url in a web view; an empty text
     * leaves the message and one trailing space.
     */
    private void setMessageWithLink(String message, final String text, final String url){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        final int color = Color.parseColor("#F05B48");
        builder.append(message + " ");
        if(!TextUtils.isEmpty(text)){
            builder.append(text);
            // The span covers exactly the text just appended: with message "Fare" and text
            // "Rules", the builder is "Fare Rules", length 10, so the span runs from 5 to 10.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Overriding without calling super replaces the default link styling, so only
                    // this color is applied.
                    ds.setColor(color);
                }

                @Override
                public void onClick(View widget) {
                    // With an empty url the link is styled but opens nothing.
                    if(!TextUtils.isEmpty(url)){
                        getContext().startActivity(BaseWebViewActivity.Companion.createIntent("", url));
                    }
                }
            }, builder.length() - text.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(" ");
        }
        // The link movement method is what lets the ClickableSpan receive taps.
        carIndexText.setMovementMethod(LinkMovementMethod.getInstance());
        carIndexText.setText(builder);
    }

    /**
     * 设置支付方式
     */
    @Override
    public void setPayAllowed(boolean isPost){
        if(controlCallBack != null){
            // The flag goes to the host with empty text; only true re-enables asking, and false
            // leaves the button as it was.
            controlCallBack.showMessage(isPost,"");
        }
        if(isPost){
            askButton.setEnabled(true);
        }

    }


    /**
     * Given to WxNoAuthLoadingActivity.start on both dialog paths in showAskDialog; only onOpened
     * places an order.
     */
    public WxNoAuthLoadingActivity.PayResultCallback payAuthCallback = new WxNoAuthLoadingActivity.PayResultCallback() {
        @Override
        public void onFailed() {

        }

        @Override
        public void onOpened() {
            ToastUtilsKt.showToast(R.string.zallerex_no_auth_pay_open_success);
            // Sends the same fields as the ask button, with the same rule that time 0 means now.
            presenter.createOrder(startPoint, endPoint, time==0 ? System.currentTimeMillis():time, money, payByMeter ? 1 : 0, message, formView.getOptionType());
        }

        @Override
        public void onClosed() {

        }
    };
}
