/*
 * Bottom panel for requesting a ride: it lists priced car types, shows the chosen car's price and
 * service links, and places the order. The host must call setLocations, setTripModel and
 * setControlCallBack before loadEstimate, because every presenter request reads those fields as
 * they stand. The presenter, built with this view, answers through the TripAskingUi methods:
 * showLoading shows a spinner, showCars reveals prices and slides in the ask button, and
 * showWaiting offers a tap-to-retry panel. Choosing a car tab binds its price and stores it as
 * selectedCar, which the ask button and the payment-auth callback pass to createOrder; a created
 * order is handed on to the host.
 */
package com.zallerex.mobikeapp.car.trip.detail.asking;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.infrastructure.basic.BaseFrameLayout;
import com.zallerex.infrastructure.basic.BaseRelativeLayout;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.car.AlertDialogsKt;
import com.zallerex.mobikeapp.car.ToggleCallback;
import com.zallerex.mobikeapp.car.api.response.TripPriceBean;
import com.zallerex.mobikeapp.car.pay.wxnoauth.WxNoAuthLoadingActivity;
import com.zallerex.mobikeapp.car.trip.base.TripBaseView;
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint;
import com.zallerex.mobikeapp.car.trip.detail.asking.widgets.CarTabsView;
import com.zallerex.mobikeapp.ui.i18ncopy.CurrencyFormatKt;
import com.zallerex.mobikeapp.util.CommonUtils;
import com.zallerex.mobikeapp.util.UserPreferences;
import com.zallerex.mobikeapp.web.BaseWebViewActivity;
import com.zallerex.view.ripple.RippleForegroundImageView;

import java.util.List;

import timber.log.Timber;

public class TripAskingView extends FrameLayout implements TripAskingUi {

    /**
     * Latest list from showCars; bindCarTabs reads its size, so it must be set before tabs are
     * bound.
     */
    private List<TripPriceBean> carList;
    private BaseRelativeLayout bottomLayout;
    private BaseFrameLayout askButton;
    private LinearLayout priceLayout, askLayout;
    private View loadingView;
    private CarTabsView carTabs;
    /**
     * Built in the constructor with this view; all estimate and order requests go through it.
     */
    private AskingPresenter presenter;
    /**
     * The pick-up point, drop-off point and trip model are passed unchanged to every presenter
     * call; until set they are null and 0.
     */
    private LocationPoint pickupPoint;
    private LocationPoint dropoffPoint;
    private int tripModelId;
    /**
     * Assigned only in bindCarPrice, which runs from the tab listener; it stays null until a tab
     * is bound, and that is what createOrder then receives.
     */
    private TripPriceBean selectedCar;
    private TextView priceText, surchargeText, tipText, carIndexText;
    /**
     * Host screen; may be null, so every use is guarded.
     */
    private TripBaseView controlCallback;
    private TextPaint textPaint;
    private RippleForegroundImageView locationButton;


    /**
     * One listener serves both the ask button and the waiting panel, told apart by identity: the
     * button places the order, and the panel requests the estimate again.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == askButton) {
                presenter.createOrder(pickupPoint, dropoffPoint, selectedCar,tripModelId);
            } else if (view == askLayout) {
                presenter.loadTripEstimate(tripModelId, pickupPoint, dropoffPoint);
            }
        }
    };

    public TripAskingView(Context context) {
        this(context, null);
    }

    public TripAskingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated and attached to this view first, so the findViewById calls below
     * resolve its children. The four panels then start hidden, so nothing shows until the
     * presenter calls a show method.
     */
    public TripAskingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.ridehailing_trip_asking_layout, this, true);
        presenter = new AskingPresenter(this, context);
        askButton = (BaseFrameLayout) findViewById(R.id.ridehailing_asking_button);
        askLayout = (LinearLayout) findViewById(R.id.ridehailing_asking_layout);
        carTabs = (CarTabsView) findViewById(R.id.ridehailing_asking_car_type);
        loadingView = findViewById(R.id.ridehailing_asking_loading);
        priceLayout = (LinearLayout) findViewById(R.id.ridehailing_asking_price_layout);

        bottomLayout = (BaseRelativeLayout) findViewById(R.id.ridehailing_car_bottom_layout);
        priceText = ((TextView) findViewById(R.id.ridehailing_asking_price));
        surchargeText = ((TextView) findViewById(R.id.ridehailing_asking_surcharge));
        tipText = ((TextView) findViewById(R.id.ridehailing_asking_tip));
        carIndexText = ((TextView) findViewById(R.id.ridehailing_car_index_server));

        askLayout.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        priceLayout.setVisibility(GONE);
        askButton.setVisibility(GONE);

        askLayout.setOnClickListener(clickListener);
        askButton.setOnClickListener(clickListener);

        textPaint = new TextPaint(1);
        textPaint.setTextSize(14.f);
        textPaint.density = getResources().getDisplayMetrics().density;


        locationButton = (RippleForegroundImageView) findViewById(R.id.map_location_button_ask);

        // Locate taps reach the host only once a control callback is set.
        locationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlCallback != null) {
                    controlCallback.onLocateClick();
                }
            }
        });

    }


    /**
     * Shows the price panel, enables the ask button and binds the car tabs. The ask button becomes
     * visible in slideInView's start listener, not here. The bottom margin is reset from a
     * dimension, which setBottomAnchor later copies over.
     */
    @Override
    public void showCars(List<TripPriceBean> cars) {
        this.carList = cars;
        askLayout.setVisibility(GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.askview_price_layout_margin_bottom);
        bottomLayout.setLayoutParams(lp);
        askButton.setEnabled(true);

        loadingView.setVisibility(GONE);
        priceLayout.setVisibility(VISIBLE);

        slideInView(askButton);
        refreshCarTabs();

    }

    /**
     * Puts the tap-to-retry panel in view above the car index text and hides the spinner and
     * prices; the ask button's visibility is left as it was.
     */
    @Override
    public void showWaiting(int tripModelId) {
        setBottomAnchor(false);
        askLayout.setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        priceLayout.setVisibility(GONE);
    }

    /**
     * Activities of type ZallerexActivity get the shared confirm dialog; any other context gets a
     * plain AlertDialog. On both paths, confirming starts the no-auth payment screen with
     * authCallback, whose onOpened places the order again, and cancelling only closes the dialog.
     */
    @Override
    public void showFreeDialog() {
        if (getContext() instanceof ZallerexActivity) {
            AlertDialogsKt.showConfirmDialog((ZallerexActivity) getContext(),
                    getContext().getString(R.string.ridehailing_ask_free_text),
                    R.string.ridehailing_ask_free_sure, R.string.ridehailing_ask_free_cancel, new ToggleCallback() {
                        @Override
                        public void onStart() {
                            WxNoAuthLoadingActivity.start(getContext(), true, authCallback);
                        }

                        @Override
                        public void onStop() {

                        }
                    });

        } else {
            AlertDialog dialog = new AlertDialog.Builder(getContext())
                    .setMessage(getContext().getString(R.string.ridehailing_ask_free_text))
                    .setTitle("")
                    .setNegativeButton(getContext().getString(R.string.ridehailing_ask_free_cancel), (di, i) -> {
                        di.dismiss();
                    })
                    .setPositiveButton(getContext().getString(R.string.ridehailing_ask_free_sure), (di, i) -> {
                        di.dismiss();
                        WxNoAuthLoadingActivity.start(getContext(), true, authCallback);
                    })
                    .create();
            // getButton can return null before the dialog is shown, so the negative button colour
            // is set in the show listener.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.a3a3a3));
                }
            });
            dialog.show();
        }
        // Re-enabled as soon as the dialog opens, whatever the user later chooses.
        askButton.setEnabled(true);


    }

    /**
     * Builds new params rather than editing the old ones, so only width, height and the left,
     * right and bottom margins carry over; any other rule or the top margin is dropped. With true
     * the bottom layout sits above the ask button, otherwise above the car index text.
     */
    private void setBottomAnchor(boolean above) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        RelativeLayout.LayoutParams n = new RelativeLayout.LayoutParams(lp.width, lp.height);
        if (above) {
            n.addRule(RelativeLayout.ABOVE, R.id.ridehailing_asking_button);
        } else {
            n.addRule(RelativeLayout.ABOVE, R.id.ridehailing_car_index_server);
        }
        n.leftMargin = lp.leftMargin;
        n.rightMargin = lp.rightMargin;
        n.bottomMargin = lp.bottomMargin;
        bottomLayout.setLayoutParams(n);
    }


    /**
     * Only stored; no request is made until loadEstimate or a tap on the waiting panel.
     */
    public void setLocations(LocationPoint from, LocationPoint to) {
        this.pickupPoint = from;
        this.dropoffPoint = to;
    }

    /**
     * Showing hides every panel and disables the ask button. Hiding removes only the spinner, so
     * the other panels stay hidden until showCars or showWaiting runs.
     */
    @Override
    public void showLoading(boolean showLoading) {
        setBottomAnchor(false);
        if (showLoading) {
            askLayout.setVisibility(GONE);
            priceLayout.setVisibility(GONE);
            askButton.setVisibility(GONE);
            askButton.setEnabled(false);


            loadingView.setVisibility(VISIBLE);
        } else {
            loadingView.setVisibility(GONE);
        }
    }


    private void refreshCarTabs() {
        bindCarTabs();
    }

    /**
     * The tab strip shows only for two or more cars; with one car, or an empty list, it stays
     * hidden. The listener is set before setModels, so it is in place when the models arrive.
     */
    private void bindCarTabs() {
        carTabs.setVisibility(carList.size() > 1 ? View.VISIBLE : View.GONE);

        carTabs.setTabClickListener(new CarTabsView.OnTabClickListener() {
            @Override
            public void onTabSelected(int index, TripPriceBean tripPriceBean) {
                bindCarPrice(tripPriceBean);
            }
        });

        carTabs.setModels(carList);

    }

    /**
     * Sets up the host (premier title, no location button, no full map, ask height 0, then
     * updateTime with -1 and 200 as given) and then requests the estimate.
     */
    public void loadEstimate() {
        if (controlCallback != null) {
            controlCallback.showTitle(getContext().getString(R.string.ridehailing_ask_premier_title));
            controlCallback.setControls(false, false, 0);
            controlCallback.updateTime(-1, 200);
        }
        presenter.loadTripEstimate(tripModelId, pickupPoint, dropoffPoint);
    }

    public void setTripModel(int tripModelId) {
        this.tripModelId = tripModelId;
    }

    public void setControlCallBack(TripBaseView projectMapView) {
        this.controlCallback = projectMapView;
    }


    /**
     * Only the order id goes to the host; the time and wait values are just logged.
     */
    @Override
    public void showOrderCreated(String orderNo, long time, int waitTime) {
        Timber.d("order created: id: %s,  createTime: %s,  waitTime: %s", orderNo, time, waitTime);
        if (controlCallback != null) {
            controlCallback.onOrderCreated(orderNo);
        }
    }

    /**
     * Toasts the server message, or a generic network error when it is empty. Code 200017 also
     * opens the pay screen with argument 1, and the ask button is re-enabled so the user can try
     * again.
     */
    @Override
    public void showError(int errorCode, String error) {
        Timber.d("order error: code: %s,  message: %s", String.valueOf(errorCode), error);
        if (!TextUtils.isEmpty(error)) {
            ToastUtilsKt.showToast(error);
        } else {
            ToastUtilsKt.showToast(R.string.ridehailing_net_error);
        }

        if (200017 == errorCode) {
            CommonUtils.startPayActivity(getContext(), 1);
        }

        askButton.setEnabled(true);

    }

    @Override
    public void setAskEnabled(boolean enable) {
        if (controlCallback != null) {
            controlCallback.showMessage(enable, "");
        }
        if (enable) {
            askButton.setEnabled(!enable);
        }
    }

    /**
     * Builds the narration, a space, then up to two optional link copies with a space between
     * them. Each span covers just the copy appended: its start is the new length minus the copy
     * length. For example, narration "Ride" gives "Ride " (5 chars), then copy "Terms" makes 10,
     * so the span is 5 to 10.
     */
    private void bindServiceLinks(TripPriceBean car) {
        SpannableStringBuilder linkString = new SpannableStringBuilder();
        final int color = Color.parseColor("#F05B48");
        linkString.append(car.getNarration() + " ");

        if (!TextUtils.isEmpty(car.getProtocolCopy())) {
            linkString.append(car.getProtocolCopy());
            linkString.setSpan(new ClickableSpan() {
                // Overriding without calling super sets only the colour, so the link shows without
                // the default underline.
                @Override
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setColor(color);
                }

                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(car.getProtocolH5Url())) {
                        getContext().startActivity(BaseWebViewActivity.Companion.createIntent("", selectedCar.getProtocolH5Url()));
                    }
                }
            }, linkString.length() - car.getProtocolCopy().length(), linkString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            linkString.append(" ");
        }

        if (!TextUtils.isEmpty(car.getMbkProtocolCopy())) {
            linkString.append(car.getMbkProtocolCopy());
            linkString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setColor(color);
                }

                @Override
                public void onClick(View view) {
                    if (!TextUtils.isEmpty(car.getMbkProtocolH5Url())) {
                        getContext().startActivity(BaseWebViewActivity.Companion.createIntent("", selectedCar.getMbkProtocolH5Url()));
                    }
                }
            }, linkString.length() - car.getMbkProtocolCopy().length(), linkString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // ClickableSpan taps only reach onClick when a LinkMovementMethod is set on the TextView.
        carIndexText.setMovementMethod(LinkMovementMethod.getInstance());
        carIndexText.setText(linkString);
    }

    /**
     * Wraps the formatted price plus the currency unit in the "about" string. needChange is that
     * string with the price and unit removed by a regex replace, and its length sizes the leading
     * span. For example, "About 25.00Y" with unit "Y" leaves "About " (6 chars), so chars 0 to 6
     * and the final "Y" get 19dp, while the number keeps the view's size.
     */
    private void bindCarPrice(TripPriceBean car) {
        selectedCar = car;
        bindServiceLinks(car);
        String price = CurrencyFormatKt.format(car.getCurrentPrice());

        String priceAbout = getContext().getString(R.string.ridehailing_ask_premier_price_about,
                price + UserPreferences.getInstance().getCurrency().getUnit());
        String needChange = priceAbout.replaceAll(
                price + UserPreferences.getInstance().getCurrency().getUnit(), "");

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(priceAbout);

        builder.setSpan(new AbsoluteSizeSpan(19, true), 0, needChange.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(19, true), builder.length() - UserPreferences.getInstance().getCurrency().getUnit().length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(builder);
        // Compares whole units only, since intValue truncates: 25.4 against 25.9 counts as equal,
        // and the tip stays hidden. When they differ, the tip still shows only if there is
        // discount copy.
        if (car.getOriginalPrice().intValue() == car.getCurrentPrice().intValue()) {
            tipText.setVisibility(GONE);
        } else {
            tipText.setVisibility(VISIBLE);
            tipText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            if (!TextUtils.isEmpty(car.getDiscountCopy())) {
                tipText.setVisibility(VISIBLE);
                tipText.setText(car.getDiscountCopy());
            } else {
                tipText.setVisibility(GONE);
            }
        }


        // Coupon copy, when present, is shown in the surcharge line.
        if (!TextUtils.isEmpty(car.getCouponCopy())) {
            surchargeText.setVisibility(VISIBLE);
            surchargeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            surchargeText.setText(car.getCouponCopy());
        } else {
            surchargeText.setVisibility(GONE);
        }


        askButton.setEnabled(true);
        // Replaced on each bind, so a tap on the price panel opens the H5 page of the car bound
        // last.
        priceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(BaseWebViewActivity.Companion.createIntent("", car.getH5Url()));
            }
        });
    }

    /**
     * Set up by showFreeDialog: once payment auth opens, it toasts and places the order with the
     * current selection; closing or failing does nothing.
     */
    public WxNoAuthLoadingActivity.PayResultCallback authCallback = new WxNoAuthLoadingActivity.PayResultCallback() {

        @Override
        public void onOpened() {
            ToastUtilsKt.showToast(R.string.zallerex_no_auth_pay_open_success);
            presenter.createOrder(pickupPoint, dropoffPoint, selectedCar, tripModelId);
        }

        @Override
        public void onClosed() {

        }

        @Override
        public void onFailed() {

        }
    };



    /**
     * Animates translationY from the view's height to 0 over 60 ms at a linear rate, making the
     * view visible as it starts. Each frame anchors the bottom layout above the ask button. If the
     * view has never been laid out, its height is 0 and it simply appears.
     */
    private void slideInView(final View view) {
        ValueAnimator moveAnimator = ValueAnimator.ofFloat(view.getHeight(), 0f);
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = ((Float) (valueAnimator.getAnimatedValue())).floatValue();
                view.setTranslationY(value);
                setBottomAnchor(true);
            }
        });
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(VISIBLE);
            }
        });
        moveAnimator.setInterpolator(new LinearInterpolator());
        moveAnimator.setDuration(60);
        moveAnimator.start();
    }


}
