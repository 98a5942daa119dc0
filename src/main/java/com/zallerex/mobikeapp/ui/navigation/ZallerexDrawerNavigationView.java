/*
 * Renders the side drawer and routes taps from it to other screens. The drawer shows a user
 * header, ride statistics, wallet and coupon values, a coin item, a server-driven dynamic menu and
 * an ad banner. Views are bound in onFinishInflate and first filled from saved preferences.
 * Attaching to a window registers the view on the EventBus and calls refresh, which requests the
 * coin count, user info and, when the operation config allows it, the Wx no-auth pay state.
 * Network results reach the views through setUserData and loadUserData on the main thread, and
 * EventBus events trigger partial re-fetches or view updates. The menu and banner come from Rx
 * streams whose subscriptions live in composite disposables that are cleared before each new
 * subscription.
 */
package com.zallerex.mobikeapp.ui.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.android.ResourcesKt;
import com.zallerex.android.ScreenKt;
import com.zallerex.android.app.AppContext;
import com.zallerex.android.app.MessageAction;
import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.common.proto.FrontEnd;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.common.util.LogUtils;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.adapter.MenuEntryFactory;
import com.zallerex.mobikeapp.adx.AdxTracker;
import com.zallerex.mobikeapp.api.InstanceHolderB;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.car.pay.wxnoauth.WxNoAuthLoadingActivity;
import com.zallerex.mobikeapp.data.MUserMemberInfo;
import com.zallerex.mobikeapp.data.OperationConfig;
import com.zallerex.mobikeapp.data.UserInfo;
import com.zallerex.mobikeapp.data.WxNoAuthPayState;
import com.zallerex.mobikeapp.databinding.DrawerContentBinding;
import com.zallerex.mobikeapp.databinding.DrawerLayoutBinding;
import com.zallerex.mobikeapp.event.PageEventsKt;
import com.zallerex.mobikeapp.model.data.MenuEntry;
import com.zallerex.mobikeapp.model.event.AccountInfoChangedEvent;
import com.zallerex.mobikeapp.model.event.BalanceChangedEvent;
import com.zallerex.mobikeapp.model.event.CountedEvent;
import com.zallerex.mobikeapp.model.event.CountryChangedEvent;
import com.zallerex.mobikeapp.model.event.CouponUpdatedEvent;
import com.zallerex.mobikeapp.model.event.DrawerPerformedAction;
import com.zallerex.mobikeapp.model.event.FlaggedValueEvent;
import com.zallerex.mobikeapp.model.event.RefreshBannerEvent;
import com.zallerex.mobikeapp.model.event.RefreshUserEvent;
import com.zallerex.mobikeapp.model.event.TextEvent;
import com.zallerex.mobikeapp.model.event.UserAvatarPathUpdatedEvent;
import com.zallerex.mobikeapp.model.event.WalletTipsChangedEvent;
import com.zallerex.mobikeapp.model.utils.AppPreferences;
import com.zallerex.mobikeapp.model.utils.CropCircleTransformation;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.net.old_api.LegacyAsyncApi;
import com.zallerex.mobikeapp.net.old_api.LegacyRequestApi;
import com.zallerex.mobikeapp.ui.i18ncopy.CurrencyFormatKt;
import com.zallerex.mobikeapp.util.I18nStateSync;
import com.zallerex.mobikeapp.util.UserAccountManager;
import com.zallerex.mobikeapp.util.UserPreferences;
import com.zallerex.mobikeapp.web.BaseWebViewActivity;
import com.zallerex.mobikeapp.web.H5UrlBuilder;
import com.zallerex.modeladx.data.Placement;
import com.zallerex.modeladx.engine.BannerEngine;
import com.zallerex.modeladx.engine.DrawerMenuEngine;
import com.zallerex.modeladx.http.AdxInfo;
import com.zallerex.modeladx.http.AdxRecordInfo;
import com.zallerex.modeladx.http.DrawerMenuInfo;
import com.zallerex.modeladx.http.DrawerMenuItem;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import kotlin.Unit;
import zallerex.android.common.services.ServiceLocator;
import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * UI component for drawer
 */
public class ZallerexDrawerNavigationView extends NavigationView {

    /**
     * Assigned in onFinishInflate, so any method that touches views must run after inflation
     * finishes.
     */
    private DrawerLayoutBinding binding;
    /**
     * Used to run deep links through performAction and to show modal alerts; also checked for
     * isFinishing before menu items and banners are rendered.
     */
    private ZallerexActivity activity;
    /**
     * Carries setUserData from the network callback to the main thread; its pending messages are
     * dropped on detach so no update runs against a detached view.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Last user info returned by the server; stays null before the first response and after a
     * logoff event, and every update method falls back to zero or empty values while it is null.
     */
    private UserInfo.UserInfoData userInfoData;
    /**
     * Sent with each user info request; loadUserData takes it from the response's times field, or
     * from the user_info preference when no data is held.
     */
    private long userInfoTimestamp;
    /**
     * Shared by the auto-pay price change dialog and the no-auth lost dialog, so at most one of
     * the two is shown during the life of this view instance.
     */
    private boolean wxNoAuthDialogShown = false;
    /**
     * Single handler for the fixed drawer entries; each case logs a button click where shown and
     * then opens the target screen, and views whose ids match no case reach the empty default and
     * do nothing here.
     */
    private final OnClickListener menuClickListener = (v) -> {
        switch (v.getId()) {
        case R.id.drawer_header:
        case R.id.user_avatar:
        case R.id.phone_number:
        case R.id.phone_number_arrow:
            PageEventsKt.sendButtonClick("PERSONAL_INFO_BUTTON", FrontEnd.PageName.PROFILE_SUB_PAGE);
            openPersonalInfo();
            break;
        case R.id.credit_capsule:
            PageEventsKt.sendButtonClick("CREDIT_SCORE_BUTTON", FrontEnd.PageName.PROFILE_SUB_PAGE);
            openCreditScore();
            break;
        case R.id.my_wallet_menu_item_container:
            PageEventsKt.sendButtonClick("MY_WALLET_BUTTON", FrontEnd.PageName.PROFILE_SUB_PAGE);
            openWallet();
            break;
        case R.id.my_coupon_menu_item_container:
            // Tapping coupons marks flags 10 and 9 as read, the same two flags that
            // updateMenuBadges checks for the coupon badge dot.
            InstanceHolderB.getInstance().getFlagStore().setRead(10, true);
            InstanceHolderB.getInstance().getFlagStore().setRead(9, true);
            openCoupons();
            break;
        case R.id.my_trips_menu_item_container:
            PageEventsKt.sendButtonClick("MY_TRIPS_BUTTON", FrontEnd.PageName.PROFILE_SUB_PAGE);
            openMyTrips();
            break;
        case R.id.user_mo_coin_item:
            PageEventsKt.sendButtonClick("ZALLEREX_COIN_LIST_BUTTON", FrontEnd.PageName.PROFILE_SUB_PAGE);
            // The coin list opens only once user info has loaded; before that the tap is only
            // logged.
            if (userInfoData != null) {
                PageEventsKt.sendPageEvent(FrontEnd.PageName.ZALLEREX_COIN_LIST);
                String url = H5UrlBuilder.INSTANCE.buildModouListUrl();
                Intent h5Intent = BaseWebViewActivity.Companion.createIntent("", url);
                // Passes false for the cache extra so the web page is loaded fresh each time.
                h5Intent.putExtra("com.zallerex.extra.webview.is_open_cache", false);
                getContext().startActivity(h5Intent);
            }
            break;
        case R.id.settings:
            PageEventsKt.sendButtonClick("SETTING_BUTTON", FrontEnd.PageName.PROFILE_SUB_PAGE);
            openSettings();
            break;
        case R.id.user_guide:
            PageEventsKt.sendButtonClick("USER_GUIDE_BUTTON", FrontEnd.PageName.PROFILE_SUB_PAGE);
            openUserGuide();
            break;
        default:
        }
    };

    /**
     * Holds the drawer menu subscription; subscribeDrawerMenu clears it before adding a new one so
     * only one stream feeds the menu.
     */
    private io.reactivex.disposables.CompositeDisposable drawerDisposables = new io.reactivex.disposables.CompositeDisposable();
    private DrawerMenuEngine drawerMenuEngine = new DrawerMenuEngine();

    /**
     * Holds the banner subscription; updateBanner clears it before each new subscription for the
     * same reason.
     */
    private io.reactivex.disposables.CompositeDisposable bannerDisposables = new io.reactivex.disposables.CompositeDisposable();
    private BannerEngine bannerEngine = new BannerEngine();

    public ZallerexDrawerNavigationView(Context context) {
        this(context, null);
    }

    public ZallerexDrawerNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZallerexDrawerNavigationView(@NonNull Context context,
                                      @Nullable AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The constructor casts the context to ZallerexActivity, so this view can only be inflated
        // inside a ZallerexActivity; any other context throws ClassCastException here.
        this.activity = (ZallerexActivity) context;
        registerAttachListener();
    }

    /**
     * Public entry point, also run on each attach; it needs binding, so it must not be called
     * before onFinishInflate.
     */
    public void refresh() {
        fetchMoCoin();
        fetchUserInfo();

        OperationConfig payConfig = InstanceHolderB.getInstance().getOperationConfig().getValue();
        // The no-auth state is checked only when the operation config is present and its no-auth
        // pay switch is on.
        if (payConfig != null && payConfig.getWeChatNoAuthPayOn()) {
            checkWxNoAuthState();
        }

        // The credit capsule is hidden when the i18n state disables credit scores; nothing here
        // makes it visible again.
        if(I18nStateSync.getInstance().getState() !=null && !I18nStateSync.getInstance().getState().isCreditScoreEnabled) {
            binding.drawerContentBinding.creditCapsule.setVisibility(GONE);
        }
    }

    private void registerAttachListener() {
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Registration happens on attach and unregistration on detach, so events are
                // handled only while the view is in a window.
                EventBus.getDefault().register(ZallerexDrawerNavigationView.this);
                // Each attach starts a fresh fetch of coin count and user info.
                refresh();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Clears queued setUserData runnables before unregistering, so a late response
                // cannot update the view after detach.
                mainHandler.removeCallbacksAndMessages(null);
                EventBus.getDefault().unregister(ZallerexDrawerNavigationView.this);
            }
        });
    }

    /**
     * Requests the coin count only when the device is online and the user is logged in; otherwise
     * the badge keeps its current state.
     */
    private void fetchMoCoin() {
        if (!NetworkUtils.isConnected(getContext()) || !ServiceLocator.getInstance().account.isLogin()) {
            return;
        }
        LegacyRequestApi.requestByKey("MOCOIN", new StringHttpHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                // The count stays 0 unless the status is 200, the JSON parses and its code field
                // is 0; a parse error also leaves 0.
                int moCoinCount = 0;
                if (statusCode == 200) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int code = object.getInt("code");
                        if (code == 0) {
                            moCoinCount = object.optInt("MOCOIN");
                        }
                    } catch (JSONException ignored) {
                    }
                }
                // Runs for every successful response, so a bad body ends up treating the count as
                // 0; onFailure leaves the badge untouched.
                updateMoCoinBadge(moCoinCount);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response, Throwable throwable) {

            }
        });
    }

    /**
     * Fetches user info with the last known timestamp, under the same online and logged-in guard
     * as fetchMoCoin.
     */
    private void fetchUserInfo() {
        if (!NetworkUtils.isConnected(getContext()) || !ServiceLocator.getInstance().account.isLogin()) {
            return;
        }
        LegacyAsyncApi.a(userInfoTimestamp, new StringHttpHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {

                // 解析以后，回主线程更新UI
                UserInfo userInfo = JsonUtils.fromJson(response, UserInfo.class);
                // An unparsable body or one without data is ignored and the current values stay on
                // screen.
                if(userInfo == null || userInfo.data == null) {
                    return;
                }
                final UserInfo.UserInfoData data = userInfo.data;
                // The coin switch is enabled only when modouOn is 1 and the app show flag is true;
                // updateCoinViews later reads it through isMoCoinEnabled.
                InstanceHolderB.getInstance().getOperationConfig().setMoCoinEnabled(data.modouOn == 1 && data.appMocoinShowEnabled);
                // The prerogative list is stored as JSON, or as an empty string when it is null or
                // empty, so a stale list never outlives a newer response.
                if (data.prerogative != null && !data.prerogative.isEmpty()) {
                    AppPreferences.getInstance().putString("user_prerogative",
                        JsonUtils.toJson(data.prerogative)).apply();
                } else {
                    AppPreferences.getInstance().putString("user_prerogative", "").apply();
                }

                // Only the view update is posted to the main thread; the config and preference
                // writes above run on the callback thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setUserData(data);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response, Throwable throwable) {

            }
        });
    }

    /**
     * Pushes the current userInfoData into every user-driven view; with null data each view shows
     * its default value.
     */
    private void loadUserData() {
        // The driver certificate entrance flag is saved as false whenever no user data is held.
        UserPreferences.getInstance().setMocarEnabled(getContext(), userInfoData != null && userInfoData.displayDriverCertEntrance);
        updateWallet();
        updateCoupons();
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("user_info", 0);
        // The timestamp is refreshed here, before the next fetchUserInfo uses it; after logoff it
        // falls back to the value in preferences.
        userInfoTimestamp = userInfoData != null ? userInfoData.times : sharedPreferences
            .getLong("user_info_timestamp", 0);
        updateCredit();
        updateRideStats();
        updateNickName();

        updateMenuBadges();
        //用户行程金额和Mo币的显示控制
        updateCoinViews();
    }




    /**
     * Formats a coin total for display: up to 99999 it is shown as is, and larger values are
     * scaled. DecimalFormat with only # digits drops the fraction using half-even rounding, so
     * 123456 becomes 123K outside Chinese locales and 12万 in Chinese locales.
     */
    private String formatCoins(long coin) {
        if (coin > 99999) {
            String language = AppContext.getInstance().getLanguage();
            // Any language tag not starting with zh uses the thousands form with a K suffix.
            if (!language.startsWith("zh")) {
                DecimalFormat decimalFormat = new DecimalFormat("######");
                String format = decimalFormat.format(coin / 1000F) + "K";
                return getContext().getString(R.string.zallerex_ride_coins, format);
            }
            DecimalFormat decimalFormat = new DecimalFormat("######");
            String format = decimalFormat.format(coin / 10000F) + "万";
            return getContext().getString(R.string.zallerex_ride_coins, format);
        }
        return getContext().getString(R.string.zallerex_ride_coins, "" + coin);
    }

    /**
     * A positive count shows the whole coin item; zero or less only hides its update view and
     * leaves the item's own visibility as it was.
     */
    private void updateMoCoinBadge(int moCoinType) {
        if (moCoinType > 0) {
            binding.drawerContentBinding.beansUserItem.getRoot().setVisibility(VISIBLE);
        } else {
            binding.drawerContentBinding.beansUserItem.userMoUpdateView.setVisibility(GONE);
        }
    }

    /**
     * 用户行程金额和Mo币的显示控制
     */
    private void updateCoinViews() {
        boolean rideValueVisible = true;
        boolean moCoinVisible = true;

        // With no user data nothing changes, so the views keep their layout defaults or earlier
        // state.
        if (userInfoData != null) {
            // Both fields are combined with a bitwise AND, so for 0 or 1 flags the trip value row
            // is hidden only when both are 1.
            rideValueVisible = (userInfoData.modouSupport & userInfoData.modouOn) == 1 ? false : true;
            // The coin item needs three things: the global coin switch, the app show flag and
            // modouSupport equal to 1.
            moCoinVisible = InstanceHolderB.getInstance().isMoCoinEnabled() && userInfoData.appMocoinShowEnabled && userInfoData.modouSupport == 1;
            binding.drawerContentBinding.userTripValueLayout.setVisibility(rideValueVisible ? VISIBLE : GONE);
            binding.drawerContentBinding.beansUserItem.getRoot().setVisibility(moCoinVisible ? VISIBLE : GONE);
            binding.drawerContentBinding.beansUserItem.userMoText.setText(formatCoins(userInfoData.totalMoCoin));
        }
    }

    /**
     * Sets red dots from the flag store: coupons use flag 10 or 9, share uses 11 and wallet uses
     * 20; the red packet label appears only for a positive count.
     */
    private void updateMenuBadges() {
        setBadgeVisible(R.id.my_coupons_text, InstanceHolderB.getInstance().getFlagStore().getFlag(10) || InstanceHolderB.getInstance().getFlagStore().getFlag(9));

        setBadgeVisible(R.id.my_share_text, InstanceHolderB.getInstance().getFlagStore().getFlag(11));

        setBadgeVisible(R.id.my_wallet_title, InstanceHolderB.getInstance().getFlagStore().getFlag(20));

        int count = InstanceHolderB.getInstance().getFlagStore().getRedPacketCount();
        TextView tv = (TextView) findViewById(R.id.my_share_text_value);
        if (count > 0) {
            tv.setVisibility(VISIBLE);
            tv.setText(ResourcesKt.getFormattedString(R.string.zallerex_red_packet_award_got, count));
        } else {
            tv.setVisibility(GONE);
        }
    }

    /**
     * Slot 2 of the compound drawables is the right-hand (end) one; the other three slots are kept
     * as they were.
     */
    private void setBadgeVisible(@IdRes int id, boolean show) {
        TextView view = (TextView) findViewById(id);
        // Padding of 8 dp separates the dot from the text.
        view.setCompoundDrawablePadding(ScreenKt.dpToPx(8));
        Drawable[] drawables = view.getCompoundDrawables();
        if (show) {
            drawables[2] = getResources().getDrawable(R.drawable.news_content_background);
            int dimens = ScreenKt.dpToPx(6);
            // setCompoundDrawables draws a drawable only within bounds it already has, so the dot
            // is given an explicit 6 dp square.
            drawables[2].setBounds(0, 0, dimens, dimens);
        } else {
            drawables[2] = null;
        }
        view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Single place where user data is replaced; loadUserData then redraws from it, and passing
     * null resets the user views.
     */
    private void setUserData(UserInfo.UserInfoData data) {
        this.userInfoData = data;
        loadUserData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The binding is created from this already inflated view; each field of cb is a child view
        // of the drawer content.
        binding = DrawerLayoutBinding.bind(this);
        DrawerContentBinding cb = binding.drawerContentBinding;
        View.OnClickListener clickListener = menuClickListener;
        View[] clickableIds = {
                cb.drawerHeader, cb.userAvatar, cb.phoneNumber, cb.phoneNumberArrow,
                cb.creditCapsule,
                cb.myWalletMenuItemContainer, cb.myCouponMenuItemContainer, cb.myTripsMenuItemContainer,
                cb.storeMenuItemContainer, cb.shareMenuItemContainer,
                cb.settings, cb.userGuide, cb.imgBanner, cb.beansUserItem.getRoot(), cb.dearAccountMenuItemContainer
        };
        TextView[] hideAbleIds = {
                cb.creditValue, cb.myWalletItemValue
        };

        TextView[] menuTextIds = {
                cb.phoneNumber,
                cb.totalDistance, cb.totalCarbonEmissionReduction,
                cb.totalConsumedCalorie
        };
        for (View id : clickableIds) {
            // All listed views share menuClickListener; the banner's listener is replaced later in
            // showBanner.
            id.setOnClickListener(clickListener);
        }
        // The timestamp is restored before the first render so the first fetch on attach sends the
        // saved value.
        loadLastTimestamp();
        // Fills the views from cached preferences and the cached menu before any network data
        // arrives.
        refreshAllViews();
    }

    /**
     * Restores the userInfoTimestamp saved in the preferences.
     */
    private void loadLastTimestamp() {
        // Mode 0 is MODE_PRIVATE; without a saved value the timestamp starts at 0.
        userInfoTimestamp = getContext().getSharedPreferences("user_info", 0)
            .getLong("user_info_timestamp", 0);
    }

    private void refreshAllViews() {
        updateAvatar();
        updateNickName();
        updateCredit();
        updateRideStats();
        updateWallet();
        updateCoupons();
        updateBanner();
        updateCoinViews();
        refreshDrawerMenu();
    }

    /**
     * Redraws the menu from the engine's cache without waiting for a network result.
     */
    private void refreshDrawerMenu() {
        renderDrawerMenu(drawerMenuEngine.getCachedMenu());
    }

    /**
     * Public; each call replaces the previous menu subscription, and stream errors are only
     * logged.
     */
    public void subscribeDrawerMenu() {
        drawerDisposables.clear();
        drawerDisposables.add(drawerMenuEngine.observeMenu()
            .subscribe(drawerMenuInfoAdxInfoPair -> renderDrawerMenu(drawerMenuInfoAdxInfoPair.getFirst()),
                Timber::d));
    }

    private void renderDrawerMenu(DrawerMenuInfo drawerMenuInfo) {
        // Old entries are removed first, so repeated renders never stack menus; an empty or null
        // menu leaves the container empty.
        binding.drawerContentBinding.dynamicMenuItemContainer.removeAllViews();
        if (drawerMenuInfo == null || drawerMenuInfo.getItems() == null || drawerMenuInfo.getItems().size() <= 0) {
            return;
        }
        int i = 0;
        AdxRecordInfo record = drawerMenuInfo.getRecordInfo();
        for (final DrawerMenuItem item : drawerMenuInfo.getItems()) {
            View menuView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_menu_item_normal, null);
            LinearLayout linearLayout = (LinearLayout) menuView.findViewById(R.id.my_wallet_menu_item_container);
            ImageView icon = (ImageView) menuView.findViewById(R.id.drawer_menu_item_img);
            TextView title = (TextView) menuView.findViewById(R.id.drawer_menu_item_title);
            // Tags count from 1 in list order, and the click event id adds the tag, giving
            // PROFILE_RS_DYNAMIC_BUTTON1 for the first entry.
            linearLayout.setTag(++i);

            // Stops adding further items once the activity is finishing; entries already added
            // stay.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Set the data
            try {
                // Picasso errors such as a bad icon path are caught and logged, so the title is
                // still set and the item is still added.
                Picasso.with(getContext()).load(item.getSidebarIcon())
                    .error(R.drawable.icon_drawer_menu_default)
                    .placeholder(R.drawable.icon_drawer_menu_default)
                    .into(icon);
            } catch (Exception e) {
                Timber.e(e);
            }
            title.setText(item.getSidebarTitle());

            // add listener to the entry
            linearLayout.setOnClickListener((view) -> {
                if (activity == null) {
                    return;
                }
                // An empty link shows the deep link error toast and skips the analytics event.
                if (TextUtils.isEmpty(item.getSidebarLink())) {
                    ToastUtilsKt.showToast(R.string.zallerex_deep_link_error);
                    return;
                }
                // A link that performAction cannot handle shows the same toast, but the click is
                // still reported below.
                boolean success = activity.performAction(item.getSidebarLink(), "");
                if (!success) {
                    ToastUtilsKt.showToast(R.string.zallerex_deep_link_error);
                }
                String adxSensorsEvenId = "PROFILE_RS_DYNAMIC_BUTTON" + linearLayout.getTag();
                HashMap<String, String> extendMap = new HashMap<>();
                // The analytics extras are taken from the menu-wide record info plus this item's
                // title.
                extendMap.put("eventId", String.valueOf(record.eventId));
                extendMap.put("docName", item.getSidebarTitle());
                extendMap.put("docType", record.docType);
                extendMap.put("keyWord", record.keyWord);
                extendMap.put("resourceUsage", String.valueOf(record.resourceUsage));
                extendMap.put("priorityLevel", String.valueOf(record.priorityLevel));
                PageEventsKt.sendButtonClickWithExtends(adxSensorsEvenId,
                    FrontEnd.PageName.PROFILE_SUB_PAGE, extendMap
                );
            });

            binding.drawerContentBinding.dynamicMenuItemContainer.addView(menuView);
        }
    }

    /**
     * Package-visible; re-subscribes to the banner stream and also runs on each sticky
     * RefreshBannerEvent.
     */
    void updateBanner() {
        LogUtils.logDebug("ZallerexDrawerNavigationView updateBanner ");
        bannerDisposables.clear();
        // doOnSubscribe reports a REQUEST spot action at the moment the subscription starts,
        // before any banner arrives.
        bannerDisposables.add(bannerEngine.observeBanner().doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                onBannerSubscribe(disposable);
            }

            private void onBannerSubscribe(Disposable disposable) {
                AdxTracker.reportAdxSpotAction(Placement.Drawer.INSTANCE, null, FrontEnd.ActionType.REQUEST,
                        FrontEnd.PageName.PROFILE_SUB_PAGE, FrontEnd.EntityType.BANNER, FrontEnd.BizType.ZALLEREX_APP);
                LogUtils.logDebug("ZallerexDrawerNavigationView updateBanner doOnSubscribe");
            }
        }).subscribe(
                bannerModelAdvanceRecordPair -> {
                    // Only the first element of the pair, the AdxInfo, is used; errors are logged
                    // and leave the current banner shown.
                    showBanner(bannerModelAdvanceRecordPair.getFirst());
                    LogUtils.logDebug("ZallerexDrawerNavigationView updateBanner success");
                },
                throwable -> {
                    Timber.d(throwable);
                    LogUtils.logDebug("ZallerexDrawerNavigationView updateBanner error");
                }));
    }

    /**
     * Skips all work once the activity is finishing.
     */
    private void showBanner(final AdxInfo info) {
        if (activity.isFinishing()) {
            return;
        }
        // A banner is shown only for an http or https image URL; any other info hides it.
        if (info != null && URLUtil.isNetworkUrl(info.getImage())) {
            // An OPEN_PAGE action is reported each time a valid banner is displayed, and a CLICK
            // action on each tap below.
            AdxTracker.reportAdxSpotAction(Placement.Drawer.INSTANCE, info, FrontEnd.ActionType.OPEN_PAGE,
                    FrontEnd.PageName.PROFILE_SUB_PAGE, FrontEnd.EntityType.BANNER, FrontEnd.BizType.ZALLEREX_APP);
            binding.drawerContentBinding.imgBanner.setVisibility(VISIBLE);
            Picasso.with(getContext().getApplicationContext())
                .load(info.getImage())
                .placeholder(R.drawable.common_white_rect_bg)
                    .noFade()
                .into(binding.drawerContentBinding.imgBanner);

            if (!TextUtils.isEmpty(info.getLink())) {
                binding.drawerContentBinding.imgBanner.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdxTracker.reportAdxSpotAction(Placement.Drawer.INSTANCE, info, FrontEnd.ActionType.CLICK,
                                FrontEnd.PageName.PROFILE_SUB_PAGE, FrontEnd.EntityType.BANNER, FrontEnd.BizType.ZALLEREX_APP);
                        activity.performAction(info.getLink(), "");
                    }
                });
            } else {
                // The listener is cleared when there is no link, so a tap cannot run the link of
                // an earlier banner.
                binding.drawerContentBinding.imgBanner.setOnClickListener(null);
            }
        } else {
            // INVISIBLE keeps the banner's space in the layout, unlike GONE.
            binding.drawerContentBinding.imgBanner.setVisibility(INVISIBLE);
            binding.drawerContentBinding.imgBanner.setOnClickListener(null);

        }
    }

    /**
     * An empty saved avatar path shows the default image; otherwise the image is loaded with the
     * same default as placeholder, cropped to a circle and fitted to the view size.
     */
    private void updateAvatar() {
        if (TextUtils.isEmpty(UserPreferences.getInstance().getAvatar(getContext()))) {
            binding.drawerContentBinding.userAvatar.setImageResource(R.drawable.avatar_default_login);
        } else {
            Picasso.with(getContext().getApplicationContext()).load(UserPreferences.getInstance().getAvatar(getContext()))
                .placeholder(R.drawable.avatar_default_login)
                    .noFade().transform(new CropCircleTransformation(getContext(), -1)).fit()
                .into(binding.drawerContentBinding.userAvatar);
        }
    }

    /**
     * A saved nickname wins; otherwise the account phone number is shown after formatting. Any
     * exception leaves the text as it was.
     */
    private void updateNickName() {
        try {
            if (TextUtils.isEmpty(AppPreferences.getInstance().getNickName())) {
                binding.drawerContentBinding.phoneNumber.setText(NetworkUtils.formatPhone(
                        ServiceLocator.getInstance().account.getPhone()));
            } else {
                binding.drawerContentBinding.phoneNumber.setText(AppPreferences.getInstance().getNickName());
            }
        } catch (Exception ex) {

        }
    }

    /**
     * A non-empty creditValue string is shown as is and hides the credit title; otherwise the
     * numeric credits are shown with the title, capped so 12000 displays as 10000.
     */
    private void updateCredit() {
        if (userInfoData != null) {
            // The credit level is saved only when data exists; a null userInfoData leaves the
            // stored level unchanged.
            UserPreferences.getInstance().setCreditLevel(getContext(), userInfoData.creditLevel);
        }
        String showValue = userInfoData != null ? userInfoData.creditValue : null;
        int credits = userInfoData == null ? 0 : userInfoData.credits;
        if (TextUtils.isEmpty(showValue)) {
            binding.drawerContentBinding.creditTitle.setVisibility(VISIBLE);
            if (credits > 10000) {
                credits = 10000;
            }
            showValue = "" + credits;
        } else {
            binding.drawerContentBinding.creditTitle.setVisibility(View.GONE);
        }
        binding.drawerContentBinding.creditValue.setText(showValue);
    }

    private void updateRideStats() {
        // A privacy value of 0 allows the stats; any other value shows zeros.
        boolean showRidingHistory = UserPreferences.getInstance().getRidingHistoryPrivacy(getContext()) == 0;

        // 骑行里程
        if (showRidingHistory && userInfoData != null && userInfoData.rideDistance > 0) {
            /******************** 总里程 ********************/
            binding.drawerContentBinding.totalDistance.setText(formatDistance(userInfoData.rideDistance / 1000.0));

            /******************** 行程金额 ********************/
            OperationConfig config = InstanceHolderB.getInstance().getOperationConfig().getValue();
            // The trip value shows the distance only when the operation config exists and its
            // modou switch is on; otherwise it becomes INVISIBLE.
            boolean isOpen = config != null && config.getModouOn();
            if (isOpen) {
                binding.drawerContentBinding.myTripsItemValue.setText(getContext().getString(R.string.zallerex_user_sider_bar_total_distance, formatDistance(userInfoData.rideDistance / 1000.0)));
            } else {
                binding.drawerContentBinding.myTripsItemValue.setVisibility(INVISIBLE);
            }

        } else {
            // The fallback writes plain zeros to both fields.
            binding.drawerContentBinding.totalDistance.setText("0");
            binding.drawerContentBinding.myTripsItemValue.setText(getContext().getString(R.string.zallerex_user_sider_bar_total_distance, "0"));
        }

        // 碳排放
        if (showRidingHistory && userInfoData != null && userInfoData.carbon > 0) {
            binding.drawerContentBinding.totalCarbonEmissionReduction.setText(formatDistance(userInfoData.carbon));
        } else {
            binding.drawerContentBinding.totalCarbonEmissionReduction.setText("0");
        }

        // 热量
        if (showRidingHistory && userInfoData != null && userInfoData.energyConsumption> 0) {
            binding.drawerContentBinding.totalConsumedCalorie.setText(formatEnergy(userInfoData.energyConsumption));
        } else {
            binding.drawerContentBinding.totalConsumedCalorie.setText("0");
        }
    }

    /**
     * 格式化距离显示
     * <p>
     * 小于1000保留一位小数，小于10000取整，其余以k为单位
     *
     * @param value 距离
     * @return 格式化后的数字
     */
    private static String formatDistance(double value) {
        if (value < 1e3) {
            return String.format(Locale.getDefault(), "%.1f", value);
        }
        if (value < 1e4) {
            return String.format(Locale.getDefault(), "%.0f", value);
        }
        if (value < 1e5) {
            return String.format(Locale.getDefault(), "%.1f", value / 1e3) + "k";
        }
        return String.format(Locale.getDefault(), "%.0f", value / 1e3) + "k";
    }

    /**
     * 格式化热量
     * <p>
     * 小于10000取整，其余以k为单位
     *
     * @param value 热量
     * @return 格式化后的数字
     */
    private static String formatEnergy(double value) {
        if (value < 1e4) {
            return String.format(Locale.getDefault(), "%.0f", value);
        }
        if (value < 1e5) {
            return String.format(Locale.getDefault(), "%.1f", value / 1e3) + "k";
        }
        return String.format(Locale.getDefault(), "%.0f", value  / 1e3) + "k";
    }

    /**
     * Returns the tight pixel width and height of the text at the given size, as reported by
     * Paint.getTextBounds.
     */
    private int[] measureText(String title, float fontSize) {
        Rect rect = new Rect();
        Paint drawTextPaint = new Paint();
        drawTextPaint.setTextSize(fontSize);
        drawTextPaint.getTextBounds(title, 0, title.length(), rect);
        return new int[]{rect.width(), rect.height()};
    }

    /**
     * Chooses the wallet text and then checks for an auto-pay price change. A negative balance
     * shows the arrears string with its absolute value, so -150 is formatted as 150. Otherwise
     * saved wallet tips win over the balance, and the formatted balance is used only when no tips
     * are saved.
     */
    private void updateWallet() {
        long balance = UserAccountManager.getInstance().getPollCount();
        String walletText = AppPreferences.getInstance().getString("COM.ZALLEREX.WALLET.TIPS", null);
        if (balance < 0) {
            walletText = getContext().getString(R.string.zallerex_wallet_arrears, CurrencyFormatKt.formatCurrency(
                    InstanceHolderB.getInstance().getUserManager().currentUser().getCurrency(), -balance, true));
        } else if (TextUtils.isEmpty(walletText)) {
            walletText = CurrencyFormatKt.formatCurrency(InstanceHolderB.getInstance().getUserManager().currentUser().getCurrency(), balance, true);
        }

        // The fixed reference string sets the width limit for the wallet value; only its measured
        // width is used.
        int[] passTitleSize = measureText("Zallerex Pass 19 day(s", getContext().getResources().getDimension(R.dimen.mywallet_item_value));
        int[] currentTextSize = measureText(walletText, getContext().getResources().getDimension(R.dimen.mywallet_item_value));
        if (passTitleSize[0] < currentTextSize[0]) {
            // Three passes double the text each time, giving eight copies separated by spaces
            // whenever the text is wider than the reference string.
            for (int i = 0; i < 3; i++) {
                walletText += "             " + walletText;
            }
        }

        MUserMemberInfo uMemberInfo = InstanceHolderB.getInstance().api.getWallet().memberInfoSubject.getValue().toNullable();
        if (uMemberInfo != null) {
            int buyMvp = uMemberInfo.getBuyMvp();
        }
        // The selected state of this view is toggled with the drawer state in
        // onDrawerPerformedAction.
        binding.drawerContentBinding.myWalletItemValue.setText(walletText);

        // The price change dialog needs member info, auto-pay equal to 1, differing old and new
        // prices and no dialog shown yet by this view.
        if (uMemberInfo != null
                && uMemberInfo.getAutoPay() == 1
                && uMemberInfo.getOldMvpMoney() != uMemberInfo.getNewMvpMoney()
                && !wxNoAuthDialogShown) {
            // The flag is set before the alert is built, so repeated wallet updates do not open
            // the dialog again.
            wxNoAuthDialogShown = true;
            float oldMp = Float.valueOf(CurrencyFormatKt.format(uMemberInfo.getOldMvpMoney()));
            // Multiplying by 100, rounding and dividing keeps two decimals, so 19.999 becomes
            // 20.0.
            oldMp = Math.round(oldMp * 100.0f) / 100.0f;
            float newMp = Float.valueOf(CurrencyFormatKt.format(uMemberInfo.getNewMvpMoney()));
            newMp = Math.round(newMp * 100.0f) / 100.0f;
            String message = getContext().getString(R.string.zallerex_auto_pay_price_change_message, oldMp, newMp, newMp);
            activity.getModalUiProvider().alert(ResourcesKt.getAppString(R.string.zallerex_auto_pay_price_change_title), message,
                    new MessageAction(R.string.zallerex_auto_pay_price_change_confirm),
                    new MessageAction(R.string.zallerex_auto_pay_price_change_cancel, () -> {
                        // Choosing cancel sends cancelByCode with 0, and both callbacks ignore the
                        // result.
                        LegacyRequestApi.cancelByCode(getContext(), 0, new StringHttpHandler() {
                            @Override
                            public void onSuccess(int statusCode, Headers headers, String response) {
                            }

                            @Override
                            public void onFailure(int statusCode, Headers headers, String response, Throwable throwable) {

                            }
                        });
                        // The Kotlin callback type requires Unit, so Java returns Unit.INSTANCE.
                        return Unit.INSTANCE;
                    })
            );
        }
    }

    private void updateCoupons() {
        // A positive coupon count is shown with its suffix string; zero or no data clears the
        // text.
        binding.drawerContentBinding.myCouponsItemValue.setText(userInfoData != null && userInfoData.coupons > 0 ?
                String.valueOf(userInfoData.coupons) + getResources().getString(R.string.zallerex_coupon_count) : "");
    }

    /**
     * Every fixed entry opens through the intent built by MenuEntryFactory.
     */
    private void startMenuEntry(MenuEntry menuEntry) {
        getContext().startActivity(menuEntry.getIntent());
    }

    private void openPersonalInfo() {
        startMenuEntry(MenuEntryFactory.createUserInfoEntry(getContext()));
    }

    private void openCreditScore() {
        startMenuEntry(MenuEntryFactory.createCreditScoreEntry(getContext()));
    }

    private void openWallet() {
        startMenuEntry(MenuEntryFactory.createWalletEntry(getContext()));
    }

    private void openCoupons() {
        startMenuEntry(MenuEntryFactory.createCouponEntry(getContext()));
    }

    private void openMyTrips() {
        // The page event is sent before the screen starts; an empty string is passed as the extra
        // argument.
        PageEventsKt.sendPageEvent(FrontEnd.PageName.MY_TRIPS_PAGE);
        startMenuEntry(MenuEntryFactory.createMyTripsEntry(getContext(), ""));
    }

    private void openSettings() {
        startMenuEntry(MenuEntryFactory.createSettingsEntry(getContext()));
    }

    private void openUserGuide() {
        startMenuEntry(MenuEntryFactory.createUserManualEntry(getContext()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStatusChangeEvent(CountedEvent event) {
        // The count field selects the action: 2 clears user data, 1 fetches coin count and user
        // info, and 3 redraws ride stats; other values are ignored.
        int status = event.getCount();
        switch (status) {
        case 2:
            // logoff
            setUserData(null);
            break;
        case 1:
            // login
            fetchMoCoin();
            fetchUserInfo();
            break;
        case 3:
            // refresh ride stats
            updateRideStats();
            break;
        default:
        }
    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread; it starts the two
     * fetches only when logged in.
     */
    @Subscribe
    public void onCouponUpdatedEvent(CouponUpdatedEvent event) {
        if (!ServiceLocator.getInstance().account.isLogin()) {
            return;
        }
        fetchMoCoin();
        fetchUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewNotification(FlaggedValueEvent event) {
        // Redraws the badge dots and red packet label from the flag store.
        updateMenuBadges();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshUserEvent(RefreshUserEvent event) {
        fetchMoCoin();
        fetchUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAvatarPathUpdatedEvent(UserAvatarPathUpdatedEvent event) {
        updateAvatar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDrawerPerformedAction(DrawerPerformedAction event) {
        fetchUserInfo();
        fetchMoCoin();
        // 800 ms after a drawer action the wallet value's selected state follows whether the
        // drawer is open.
        postDelayed(() -> binding.drawerContentBinding.myWalletItemValue.setSelected(event.action.isOpened()), 800);

        // The dynamic menu is redrawn from cache only when the drawer opens.
        if (event.action.isOpened()) {
            refreshDrawerMenu();
        }
    }

    /**
     * Handle resume event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResumeEvent(ResumeEvent event) {
        // Resume redraws the wallet at once and refreshes user info over the network.
        updateWallet();
        fetchUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNickNameUpdatedEvent(TextEvent event) {
        updateNickName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onRefreshBanner(RefreshBannerEvent event) {
        // The event is sticky, so one posted before registration still arrives; removing it keeps
        // it from being delivered again when the view re-registers after a re-attach.
        EventBus.getDefault().removeStickyEvent(event);
        updateBanner();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void accountInfoChanged(AccountInfoChangedEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBalanceChangedEvent(BalanceChangedEvent balanceChangedEvent) {
        updateWallet();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCountryChanged(CountryChangedEvent countryChangedEvent) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void walletTipsChanged(WalletTipsChangedEvent walletTipsChangedEvent) {
        updateWallet();
    }

    /**
     * Called from refresh only when the no-auth switch is on. It shows a dialog when the user has
     * auto-pay set to 1 but the server reports no-auth pay as not open, the code is nonzero or the
     * body does not parse.
     */
    private void checkWxNoAuthState() {
        LegacyRequestApi.queryWxNoAuthState(getContext(), new StringHttpHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                WxNoAuthPayState wxNoAuthPayState = JsonUtils.fromJson(response, WxNoAuthPayState.class);
                boolean isOpenWxNoAuth = wxNoAuthPayState != null && wxNoAuthPayState.code == 0
                        && wxNoAuthPayState.state != null && wxNoAuthPayState.state.isOpenNoAuthPay();
                MUserMemberInfo uMemberInfo = InstanceHolderB.getInstance().api.getWallet().memberInfoSubject.getValue().toNullable();
                if (uMemberInfo != null
                        && !isOpenWxNoAuth
                        && uMemberInfo.getAutoPay() == 1
                        && !wxNoAuthDialogShown) {
                    // This shares the one-dialog flag with the price change alert in updateWallet.
                    wxNoAuthDialogShown = true;
                    activity.getModalUiProvider().alert(ResourcesKt.getAppString(R.string.zallerex_wxnoauth_lose_title),
                            ResourcesKt.getAppString(R.string.zallerex_wxnoauth_lose_message),
                            new MessageAction(R.string.zallerex_wxnoauth_lose_confirm, () -> {
                                // Confirm opens the no-auth loading screen, and a successful
                                // opening redraws the drawer from the current userInfoData without
                                // a new fetch.
                                WxNoAuthLoadingActivity.start(ZallerexDrawerNavigationView.this.getContext(), true,
                                        new WxNoAuthLoadingActivity.PayResultCallback() {
                                            @Override
                                            public void onOpened() {
                                                loadUserData();
                                            }

                                            @Override
                                            public void onClosed() {
                                            }

                                            @Override
                                            public void onFailed() {
                                            }
                                        });
                                return Unit.INSTANCE;
                            }),
                            new MessageAction(R.string.zallerex_wxnoauth_lose_cancel, () -> {
                                // Cancel sends updateWxNoAuthPay with 0 and no result handler.
                                LegacyRequestApi.updateWxNoAuthPay(activity, 0, null);
                                return Unit.INSTANCE;
                            })
                    );
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response, Throwable throwable) {

            }
        });
    }


    /**
     * Event indicate the view is resumed.
     */
    public static class ResumeEvent {
    }
}
