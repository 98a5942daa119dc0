/*
 * Shows the trip from driver acceptance to payment: driver details, a stage message, the shared
 * title and controls, and a route on the map. The stage methods form the TripInProgressCallback
 * that the InProgressTripPresenter, built with this view, can call. They set status, bind the
 * driver and stop the tick loop, while showArriving starts the loop to count down to the driver's
 * wait end and then up past it. status also chooses which route updateDriverLocation draws.
 * startTrip begins observing, pauseTrip stops observing and ticking, and attach and detach give
 * the presenter this view or null.
 */
package com.zallerex.mobikeapp.car.trip.detail.inprogress;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.middleware.map.LatLng;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.car.AlertDialogsKt;
import com.zallerex.mobikeapp.car.ToggleCallback;
import com.zallerex.mobikeapp.car.api.response.DriverInfo;
import com.zallerex.mobikeapp.car.map.CarMapView;
import com.zallerex.mobikeapp.car.trip.base.TripBaseView;
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint;
import com.zallerex.mobikeapp.model.utils.CropCircleTransformation;
import com.zallerex.mobikeapp.model.utils.LocaleHelper;
import com.zallerex.mobikeapp.ui.i18ncopy.CurrencyFormatKt;
import com.zallerex.view.ripple.RippleForegroundImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import timber.log.Timber;

public class TripInProgressView extends RelativeLayout implements TripInProgressCallback {
    /**
     * Host screen; every use checks it for null first.
     */
    private TripBaseView controlCallback;

    private RippleForegroundImageView shareButton;
    private RippleForegroundImageView locationButton;

    private ImageView driverAvatar;
    private TextView driverNameText;
    private TextView carNameText;
    private TextView serviceText;
    private TextView carInfoText;
    private TextView plateText;

    /**
     * Sent with dispatchCurrentState, requestCancelFee and cancelOrder; empty until setOrderId.
     */
    private String orderId = "";
    private TextView messageText;

    // -1 none, 0 accepted, 1 set out, 2 arriving, 3 started, 4 paying
    private int status = -1;
    private int tripModel;
    /**
     * Last driver bound by bindDriver; the share button acts only once this is non-null.
     */
    private DriverInfo driverInfo = null;
    private InProgressTripPresenter presenter;

    public TripInProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        // The layout is inflated into this view before the child lookups below.
        LayoutInflater.from(getContext()).inflate(R.layout.ridehailing_trip_inprogress_layout,this,true);

        driverAvatar = (ImageView) findViewById(R.id.ridehailing_inprogress_driver_img);
        driverNameText = (TextView) findViewById(R.id.ridehailing_inprogress_order_driver_name);
        carNameText = (TextView) findViewById(R.id.ridehailing_inprogress_order_driver_type_text);
        serviceText = (TextView) findViewById(R.id.ridehailing_inprogress_service_type);
        carInfoText = (TextView) findViewById(R.id.ridehailing_inprogress_top_car_name);
        plateText = (TextView) findViewById(R.id.ridehailing_inprogress_top_car_plate);
        shareButton = (RippleForegroundImageView) findViewById(R.id.ridehailing_inprogress_share_text);
        messageText = (TextView) findViewById(R.id.ridehailing_inprogress_msg_text);

        presenter = new InProgressTripPresenter(this);

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when both a host and a bound driver exist, handing the driver's phone
                // number to onOrderFailed.
                if (controlCallback != null && driverInfo != null){
                    controlCallback.onOrderFailed(driverInfo.getPhoneNo());
                }
            }
        });

        locationButton = (RippleForegroundImageView) findViewById(R.id.map_location_button_inprogress);
        locationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TripInProgressView.this.controlCallback != null){
                    controlCallback.getCarMapView().onMapReady();
                }
            }
        });
        setClipChildren(false);
    }

    public TripInProgressView(Context context) {
        this(context,null);
    }

    public TripInProgressView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public void setTripModel(int tripModel) {
        this.tripModel = tripModel;
    }

    public void setControlCallBack(TripBaseView controlCallback) {
        this.controlCallback = controlCallback;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void showAccepted(DriverInfo driverInfo, String msg) {
        // Title, controls, route clearing and the updateTime call all run before the null check,
        // so they apply even when driverInfo is null. In that case status, message and driver stay
        // as they were.
        if (controlCallback != null) {
            controlCallback.showTitle(getContext().getString(R.string.ridehailing_inprogress_accepted_titile));
            controlCallback.setControls(true, true, 0);
            controlCallback.getCarMapView().clearRoute();
            controlCallback.updateTime(Color.parseColor("#f8f8fa"), 200);
        }
        if (driverInfo == null){
            return;
        }
        status = 0;
        messageText.setText(msg == null ? "" : msg);
        bindDriver(driverInfo);
        // removeMessages(1) drops the arriving tick loop, since 1 is the only message code this
        // handler sends.
        timerHandler.removeMessages(1);
    }

    @Override
    public void showSetOut(DriverInfo driverInfo, String msg) {
        if (controlCallback != null) {
            controlCallback.showTitle(getContext().getString(R.string.ridehailing_inprogress_setout_titile));
            controlCallback.setControls(true, true, 0);
            controlCallback.getCarMapView().clearRoute();
        }
        // Unlike showAccepted, status and message are set even when driverInfo is null; bindDriver
        // then just returns.
        status = 1;
        messageText.setText(msg == null ? "" : msg);
        bindDriver(driverInfo);
        timerHandler.removeCallbacksAndMessages(null);
    }

    private long waitEndTime = 0;
    private String earlyText = "";
    private String lateText = "";

    @Override
    public void showArriving(DriverInfo driverInfo, long delayEnd, String earlyText, String lateText) {
        Timber.d("show driver wait time: %s",delayEnd);
        if (controlCallback != null) {
            controlCallback.showTitle(getContext().getString(R.string.ridehailing_inprogress_arriving_titile));
            controlCallback.setControls(true, true, 0);
        }
        status = 2;
        // delayEnd is compared with System.currentTimeMillis, so it is an absolute time in
        // milliseconds.
        waitEndTime = delayEnd;
        this.earlyText = earlyText;
        this.lateText = lateText;
        // The message is set now so it is correct before the first tick: lateText once the end
        // time has passed, earlyText before it, with null shown as empty text.
        if (isWaiting()) {
            messageText.setText(lateText == null ? "" : lateText);
        }else {
            messageText.setText(earlyText == null ? "" : earlyText);
        }
        bindDriver(driverInfo);
        timerHandler.removeCallbacksAndMessages(null);
        // One tick is queued at once, starting a loop that reschedules itself every second.
        timerHandler.sendEmptyMessage(1);
    }

    @Override
    public void showStart(DriverInfo driverInfo, String msg) {
        if (controlCallback != null) {
            controlCallback.showTitle(getContext().getString(R.string.ridehailing_inprogress_start_titile));
            controlCallback.setControls(false, true, 0);
            controlCallback.getCarMapView().clearRoute();
        }
        status = 3;
        messageText.setText(msg == null ? "" : msg);
        bindDriver(driverInfo);
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showPaying(DriverInfo driverInfo, String msg) {
        if (controlCallback != null) {
            controlCallback.showTitle(getContext().getString(R.string.ridehailing_inprogress_start_titile));
            controlCallback.setControls(false, true, 0);
            // The paying stage also shows a host message with the paying string.
            controlCallback.showMessage(true,getContext().getString(R.string.ridehailing_inprogress_paying));
        }
        status = 4;
        messageText.setText(msg == null ? "" : msg);
        bindDriver(driverInfo);
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showFinished(DriverInfo driverInfo, String msg) {
        // Only the driver is rebound and ticking stopped; status, title and message keep their
        // last values.
        bindDriver(driverInfo);
        timerHandler.removeCallbacksAndMessages(null);
    }

    // Ticks once per second, showing the time left until the driver's wait ends or the time past it
    private Handler timerHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SimpleDateFormat formatter = new SimpleDateFormat("mm:ss",LocaleHelper.instance.currentLocale());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Before waitEndTime the remaining time counts down, and after it the time past counts
            // up. With waitEndTime 90000 ms away, the map title gets 01:30; 125000 ms after it,
            // the title gets 02:05.
            if (isWaiting()) {
                messageText.setText(lateText != null ? lateText : "");
                long lateMillis = System.currentTimeMillis() - waitEndTime;
                String durationStr = formatter.format(new Date(lateMillis));
                SpannableStringBuilder text = new SpannableStringBuilder();
                // The running time goes to the map title, while messageText only switches between
                // the two stored texts.
                text.append(getContext().getString(R.string.ridehailing_inprogress_map_later,durationStr));
                if (TripInProgressView.this.controlCallback != null) {
                    controlCallback.getCarMapView().setTitleText(text);
                }
            }else {
                messageText.setText(earlyText != null ? earlyText : "");
                long remainingMillis = waitEndTime - System.currentTimeMillis();
                String durationStr = formatter.format(new Date(remainingMillis));
                SpannableStringBuilder text = new SpannableStringBuilder();
                text.append(getContext().getString(R.string.ridehailing_inprogress_map_early,durationStr));
                if (TripInProgressView.this.controlCallback != null) {
                    controlCallback.getCarMapView().setTitleText(text);
                }
            }
            // The loop has no end condition of its own and runs until a stage method or pauseTrip
            // removes its messages. Clearing first keeps a single tick queued.
            this.removeCallbacksAndMessages(null);
            this.sendEmptyMessageDelayed(1, 1000);
        }
    };

    private void bindDriver(DriverInfo data) {
        if (data == null){
            return;
        }
        driverInfo = data;
        // The plate view hides when the vendor logo value is empty, but its text is set either
        // way, wrapped in parentheses.
        plateText.setVisibility(TextUtils.isEmpty(data.getVendorDriverLogo()) ? GONE : VISIBLE);
        plateText.setText("("+data.getVendorDriverLogo()+")");
        driverNameText.setText(data.getName());
        carInfoText.setText(data.getVehicleColor() + " \u00b7 " + data.getModelName());
        // serviceText receives the licence number, and carNameText receives the driver rate.
        serviceText.setText(data.getLicenseNo());
        carNameText.setText(data.getDriverRate());
        // Picasso loads the icon with the application context, shows a placeholder first, crops
        // the image to a circle and fits it to the avatar view.
        Picasso.with(getContext().getApplicationContext())
                .load(data.getDriverIcon())
                .placeholder(R.drawable.avatar_default_login)
                .noFade()
                .transform(new CropCircleTransformation(getContext(),-1))
                .fit()
                .into(driverAvatar);

        // The share button is shown only when there is a phone number, which is the value its
        // click handler passes on.
        shareButton.setVisibility(TextUtils.isEmpty(data.getPhoneNo()) ? GONE : VISIBLE);
    }

    @Override
    public void showCancelConfirm(int cancelFee) {
        // A zero fee uses the plain message. Any other value, including a negative one, is
        // formatted into the money message with formatWithFractionDigits.
        if (cancelFee == 0){
            showCancelDialog(getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_near_msg),
                    getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_wait_button),
                    getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_title));
        }else {
            showCancelDialog(getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_with_money_msg, CurrencyFormatKt.formatWithFractionDigits(cancelFee)),
                    getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_wait_button),
                    getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_title));
        }
    }

    public void startTrip(){
        if (controlCallback != null) {
            controlCallback.showTitle(getContext().getString(R.string.ridehailing_inprogress_setout_titile));
            controlCallback.setControls(true, true, 0);
        }
        presenter.observeTrip();
        // Observing starts before the current state is requested for orderId, so setOrderId must
        // be called first or an empty id is sent.
        presenter.dispatchCurrentState(orderId);
    }

    public void resumeTrip() {
        // Resuming only requests the cancel fee; it does not restart observing or the tick loop
        // that pauseTrip stopped.
        presenter.requestCancelFee(orderId);
    }

    public void pauseTrip() {
        presenter.stopObserving();
        timerHandler.removeCallbacksAndMessages(null);
    }

    private void showCancelDialog(String message, String cancelButton, String title) {
        if (getContext() instanceof ZallerexActivity){
            // Inside a ZallerexActivity, the shared helper builds the dialog from fixed resource
            // ids, and its onStop cancels the order. Elsewhere, a support AlertDialog is built
            // here.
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (presenter != null) {
            // Attaching gives the presenter this view and detaching gives it null, so the
            // presenter's reference follows the window state across repeated attaches.
            presenter.setView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.setView(null);
        }
    }

    @Override
    public void updateDriverLocation(LocationPoint point) {
        // point is read for logging before any check, so it must not be null.
        Timber.d("show driver location: lat:%s,  lng:%s", point.getLatitude(), point.getLongitude());
        if (controlCallback != null) {
            CarMapView carMap = controlCallback.getCarMapView();

            LatLng pointLatLng = new LatLng(point.getLatitude(),point.getLongitude());
            // The camera follows every update; the route depends on status, and with status -1 no
            // route is drawn.
            carMap.moveCamera(pointLatLng,point.getBearing(), R.drawable.primier_north_icon);
            if (status >= 0){
                switch (status) {
                    case 0:
                    case 1:
                        // Accepted and set-out stages draw from the driver to getLocation(true).
                        carMap.showRoute(pointLatLng,
                                new LatLng(controlCallback.getLocation(true).getLatitude(),controlCallback.getLocation(true).getLongitude())
                                ,true);
                        break;
                    case 2:
                        // The arriving stage draws between getLocation(true) and
                        // getLocation(false) and does not use the driver position.
                        carMap.showRoute(
                                new LatLng(controlCallback.getLocation(true).getLatitude(),controlCallback.getLocation(true).getLongitude())
                                , new LatLng(controlCallback.getLocation(false).getLatitude(),controlCallback.getLocation(false).getLongitude())
                                ,true);
                        break;
                    case 3:
                    case 4:
                        // Started and paying stages draw from the driver to getLocation(false).
                        carMap.showRoute(pointLatLng,
                                new LatLng(controlCallback.getLocation(false).getLatitude(),controlCallback.getLocation(false).getLongitude())
                                ,true);
                        break;
                }
            }
        }
    }

    private boolean isWaiting() {
        // True only when the end time is strictly in the past; while waitEndTime is still 0 this
        // is always true.
        return waitEndTime - System.currentTimeMillis() < 0;
    }

    @Override
    public void showError(int errorCode, String errMsg) {
        // A null or empty message falls back to the network error string.
        if (TextUtils.isEmpty(errMsg)){
            ToastUtilsKt.showToast(R.string.ridehailing_net_error);
        } else {
            ToastUtilsKt.showToast(errMsg);
        }
    }
}
