/*
 * A panel for a taxi trip once a driver has accepted it. Each stage callback from
 * InProgressPresenter updates the title, controls and time colour through TripBaseView, records a
 * status code and rebinds the driver card. showDriverLocation reads that status code to decide
 * which route to draw on the map. During the arriving stage, a main-looper Handler rewrites the
 * map title once a second with the waiting time counted from waitStart. begin starts observing and
 * refreshes the status, and stop ends both observing and the timer. The presenter's callback is
 * set when the view is attached to a window and cleared when it is detached.
 */
package com.zallerex.mobikeapp.taxi.trip.detail.inprogress;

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
import com.zallerex.view.ripple.RippleForegroundImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TaxiInProgressView extends RelativeLayout implements TaxiInProgressUi {
    private ImageView avatar;
    private TextView nameText;
    private TextView plateText;
    private TextView infoText;
    private TextView carTypeText;
    private RippleForegroundImageView callButton;
    private TextView driverTagText;
    private View msgLayout;
    private TextView msgText;
    private InProgressPresenter controller;
    private TripBaseView controlCallBack;

    private String orderId = "";
    /**
     * Set to -1 until the first stage arrives. showAccepted sets 0, showSetOut 1, showArriving 2
     * and showStart 3. showDriverLocation also treats 4 the same as 3.
     */
    private int status = -1;//0：已接取，1：已出发,2:已到达

    /**
     * The last driver bound. The call button reads its phone number.
     */
    private DriverInfo driver = null;
    private int tripModel;

    /**
     * The epoch-millisecond mark the waiting time counts from. It is set only by showArriving.
     */
    private long waitStart = 0;
    private RippleForegroundImageView locateButton;
    /**
     * Message saved by showArriving. The next showArriving call reads it to choose the time
     * colour.
     */
    private String waitText = "";

    // 每秒刷新地图上的等待时长
    private Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // mm:ss in UTC renders spans under an hour. For example, 125000 ms shows "02:05".
            SimpleDateFormat format = new SimpleDateFormat("mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long period = System.currentTimeMillis() - waitStart;
            String text = format.format(new Date(period));
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(getContext().getString(R.string.ridehailing_inprogress_map_ready, text));
            // Without a callback the title is skipped, but the ticks keep going.
            if (controlCallBack != null) {
                controlCallBack.getCarMapView().setTitleText(sb);
            }
            // Removing before reposting keeps a single pending tick.
            removeCallbacksAndMessages(null);
            sendEmptyMessageDelayed(1, 1000);
        }
    };

    public TaxiInProgressView(@NonNull Context context) {
        this(context, null);
    }

    public TaxiInProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaxiInProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
        LayoutInflater.from(getContext()).inflate(R.layout.ridehailing_trip_inprogress_layout, this, true);
        avatar = findViewById(R.id.driver_car_avatar);
        nameText = findViewById(R.id.driver_car_name);
        plateText = findViewById(R.id.driver_star);
        carTypeText = findViewById(R.id.driver_car_info);
        infoText = findViewById(R.id.inprogress_info);
        msgLayout = findViewById(R.id.ridehailing_inprogress_msg_layout);
        driverTagText = findViewById(R.id.driver_car_tag);
        callButton = findViewById(R.id.inprogress_call);
        msgText = findViewById(R.id.ridehailing_inprogress_msg_text);
        // This view is given to the presenter here and registered again on every attach.
        controller = new InProgressPresenter(this);
        callButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing before a driver has been bound. Otherwise the driver's phone number
                // is passed to controlCallBack.onOrderFailed.
                if (controlCallBack != null && driver != null) {
                    controlCallBack.onOrderFailed(driver.getPhoneNo());
                }
            }
        });
        locateButton = findViewById(R.id.map_location_button_inprogress);
        locateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlCallBack != null) {
                    // Asks the map view to run onMapReady, which is what the locate button
                    // triggers.
                    controlCallBack.getCarMapView().onMapReady();
                }
            }
        });
        setClipChildren(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the null callback set in onDetachedFromWindow, so a view that is attached
        // again starts receiving updates again.
        if (controller != null) {
            controller.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (controller != null) {
            controller.setCallback((TaxiInProgressUi) null);
        }
    }

    @Override
    public void showError(int code, String msg) {
        // An empty or null message falls back to the generic network-error text.
        if (TextUtils.isEmpty(msg)) {
            ToastUtilsKt.showToast(R.string.ridehailing_net_error);
        } else {
            ToastUtilsKt.showToast(msg);
        }
    }

    @Override
    public void showDriverLocation(LocationPoint location) {
        // location must not be null, because it is read here before any check.
        timber.log.Timber.d("show driver location: lat:%s,  lng:%s", location.getLatitude(), location.getLongitude());
        if (controlCallBack != null) {
            CarMapView mapView = controlCallBack.getCarMapView();
            LatLng car = new LatLng(location.getLatitude(), location.getLongitude());
            // The camera always follows the car, using its bearing and the taxi icon.
            mapView.moveCamera(car, location.getBearing(), R.drawable.taxi_north_icon);
            // Route choice: for statuses 0 and 1 the route runs from the car to getLocation(true).
            // For 3 and 4 it runs from the car to getLocation(false). For 2 it runs between those
            // two locations without the car. For -1 no route is drawn.
            if (status >= 0) {
                if (status == 0 || status == 1) {
                    mapView.showRoute(car, new LatLng(controlCallBack.getLocation(true).getLatitude(), controlCallBack.getLocation(true).getLongitude()), true);
                } else if (status == 3 || status == 4) {
                    mapView.showRoute(car, new LatLng(controlCallBack.getLocation(false).getLatitude(), controlCallBack.getLocation(false).getLongitude()), true);
                } else if (status == 2) {
                    mapView.showRoute(new LatLng(controlCallBack.getLocation(true).getLatitude(), controlCallBack.getLocation(true).getLongitude()), new LatLng(controlCallBack.getLocation(false).getLatitude(), controlCallBack.getLocation(false).getLongitude()), true);
                }
            }
        }
    }

    @Override
    public void showAccepted(DriverInfo driverInfo, String msg) {
        if (controlCallBack != null) {
            controlCallBack.showTitle(getContext().getString(R.string.ridehailing_inprogress_accepted_titile));
            controlCallBack.setControls(true, true, 0);
            controlCallBack.getCarMapView().clearRoute();
            // White when there is no message, light grey otherwise. The other stages use the same
            // rule.
            controlCallBack.updateTime(TextUtils.isEmpty(msg) ? Color.WHITE : Color.parseColor("#f8f8fa"), 200);
        }

        // The title and controls above are still updated for a null driver, but the status,
        // message and timer stay as they were.
        if (driverInfo == null) {
            return;
        }
        this.status = 0;
        msgLayout.setVisibility(TextUtils.isEmpty(msg) ? GONE : VISIBLE);
        msgText.setText(msg == null ? "" : msg);
        bindDriver(driverInfo);
        // Removes any pending wait-timer tick, ending the arriving countdown.
        timerHandler.removeMessages(1);
    }

    @Override
    public void showSetOut(DriverInfo driverInfo, String msg) {
        if (controlCallBack != null) {
            controlCallBack.showTitle(getContext().getString(R.string.ridehailing_inprogress_setout_titile));
            controlCallBack.setControls(true, true, 0);
            controlCallBack.getCarMapView().clearRoute();
            controlCallBack.updateTime(TextUtils.isEmpty(msg) ? Color.WHITE : Color.parseColor("#f8f8fa"), 200);
        }
        // Unlike showAccepted, the status and message are updated even when the driver is null,
        // because bindDriver ignores null on its own.
        this.status = 1;
        msgLayout.setVisibility(TextUtils.isEmpty(msg) ? GONE : VISIBLE);
        msgText.setText(msg == null ? "" : msg);
        bindDriver(driverInfo);
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showArriving(DriverInfo driverInfo, long waitStart, String msg) {
        timber.log.Timber.d("show driver wait time: %s", waitStart);
        if (controlCallBack != null) {
            controlCallBack.showTitle(getContext().getString(R.string.ridehailing_inprogress_arriving_titile));
            controlCallBack.setControls(true, true, 0);
            // The colour comes from waitText as left by the previous showArriving call, since it
            // is reassigned only further down.
            controlCallBack.updateTime(TextUtils.isEmpty(waitText) ? Color.WHITE : Color.parseColor("#f8f8fa"), 200);
        }

        this.status = 2;
        // The timer measures the elapsed wait from this value. For example, 90000 ms after
        // waitStart the title shows "01:30".
        this.waitStart = waitStart;
        this.waitText = msg;
        msgLayout.setVisibility(TextUtils.isEmpty(msg) ? GONE : VISIBLE);
        msgText.setText(msg == null ? "" : msg);
        bindDriver(driverInfo);
        // Restarts ticking right away, so the title appears without a one-second delay.
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.sendEmptyMessage(1);
    }

    @Override
    public void showStart(DriverInfo driverInfo, String msg) {
        if (controlCallBack != null) {
            controlCallBack.showTitle(getContext().getString(R.string.ridehailing_inprogress_start_titile));
            // The third control argument is 1 here, where every earlier stage passes 0.
            controlCallBack.setControls(true, true, 1);
            controlCallBack.getCarMapView().clearRoute();
            controlCallBack.updateTime(TextUtils.isEmpty(msg) ? Color.WHITE : Color.parseColor("#f8f8fa"), 200);
        }

        this.status = 3;
        msgLayout.setVisibility(TextUtils.isEmpty(msg) ? GONE : VISIBLE);
        msgText.setText(msg == null ? "" : msg);
        bindDriver(driverInfo);
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void showArrived(DriverInfo driverInfo, String msg) {
        // Only rebinds the driver and stops the timer. The title, controls, status and message are
        // left from the previous stage.
        bindDriver(driverInfo);
        timerHandler.removeCallbacksAndMessages(null);
    }

    private void bindDriver(DriverInfo driverInfo) {
        if (driverInfo == null) {
            return;
        }
        this.driver = driverInfo;
        // The tag is hidden when the vendor logo text is empty, but its text is still set, wrapped
        // in parentheses.
        driverTagText.setVisibility(TextUtils.isEmpty(driverInfo.getVendorDriverLogo()) ? GONE : VISIBLE);
        driverTagText.setText("(" + driverInfo.getVendorDriverLogo() + ")");
        nameText.setText(driverInfo.getName());
        infoText.setText(driverInfo.getCompany());
        carTypeText.setText(driverInfo.getLicenseNo());

        // The view found by the driver_star id shows the driver's rating.
        plateText.setText(driverInfo.getDriverRate());
        // Picasso loads the icon with the application context, crops it into a circle with a white
        // edge and fits it to the avatar view, showing the default avatar while it loads.
        Picasso.with(getContext().getApplicationContext())
                .load(driverInfo.getDriverIcon())
                .placeholder(R.drawable.avatar_default_login)
                .noFade()
                .transform(new CropCircleTransformation(getContext(), Color.WHITE))
                .fit()
                .into(avatar);
        // The call button is shown only when a phone number exists.
        callButton.setVisibility(TextUtils.isEmpty(driverInfo.getPhoneNo()) ? GONE : VISIBLE);
    }

    @Override
    public void showCancelDialog(String msg) {
        // Uses the "wait" text as the keep-waiting label and the cancel-order title as the cancel
        // label.
        showCancelDialog(msg, getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_wait_button), getContext().getString(R.string.ridehailing_inprogress_dialog_cancel_order_title));
    }

    /**
     * 网约车状态复原
     */
    public void begin() {
        // Shows the set-out title before the presenter reports the real stage. Observing starts
        // before the status refresh is requested.
        if (controlCallBack != null) {
            controlCallBack.showTitle(getContext().getString(R.string.ridehailing_inprogress_setout_titile));
            controlCallBack.setControls(true, true, 0);
        }
        controller.startObserving();
        controller.refreshStatus(orderId);
    }

    public void resume() {
        // Each resume asks the presenter to run cancelFee for the current order.
        controller.cancelFee(orderId);
    }

    /**
     * 网约车界面停止
     */
    public void stop() {
        // Stops presenter observation and any pending wait tick together.
        controller.stopObserving();
        timerHandler.removeCallbacksAndMessages(null);
    }

    public void setTripModel(int tripModel) {
        this.tripModel = tripModel;
    }

    public void setControlCallBack(TripBaseView callback) {
        this.controlCallBack = callback;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * 取消
     */
    private void showCancelDialog(String message, String ok, String cancel) {
        // A ZallerexActivity host uses the shared dialog, where onStop is the confirm-cancel
        // action. Any other context builds a plain AlertDialog.
        if (getContext() instanceof ZallerexActivity) {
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
            // The negative button, which uses the cancel label, cancels the order. The positive
            // button only dismisses the dialog.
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
            // The negative button is turned grey in onShow because its button view can only be
            // fetched once the dialog is being shown.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.a3a3a3));
                }
            });
            dialog.show();
        }
    }
}
