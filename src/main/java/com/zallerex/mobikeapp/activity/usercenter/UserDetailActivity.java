/*
 * Shows and edits the signed-in user's profile: a round avatar at the top and a list of rows, each
 * tagged with an index that later picks its click action. onCreate either builds the screen or
 * starts login with request code 1, and onActivityResult builds it once login succeeds or closes
 * the screen otherwise. loadDetailItems assembles rows from stored preferences, then passes them
 * through an RxJava chain that may append prerogative rows before showDetailList creates
 * detailAdapter. So detailAdapter stays null until that chain ends, and later updates find their
 * rows in it by index. An avatar change runs from a click, through a storage permission and the
 * image picker with request 100, to uploadAvatar.
 */
package com.zallerex.mobikeapp.activity.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CipsChannel;
import com.meituan.passport.UserCenter;
import com.zallerex.common.proto.FrontEnd;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.adapter.UserDetailAdapter;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.car.api.TripApi;
import com.zallerex.mobikeapp.data.CountryEnum;
import com.zallerex.mobikeapp.data.I18nStateResponse;
import com.zallerex.mobikeapp.data.SsoUserInfo;
import com.zallerex.mobikeapp.data.UserAvatarInfo;
import com.zallerex.mobikeapp.data.UserDetailItem;
import com.zallerex.mobikeapp.data.UserPrerogative;
import com.zallerex.mobikeapp.data.VerifyResponse;
import com.zallerex.mobikeapp.event.PageEventsKt;
import com.zallerex.mobikeapp.exp.ExpFeatures;
import com.zallerex.mobikeapp.api.ApiManager;
import com.zallerex.mobikeapp.api.InstanceHolderB;
import com.zallerex.mobikeapp.imagepicker.ImagePicker;
import com.zallerex.mobikeapp.imagepicker.bean.ImageItem;
import com.zallerex.mobikeapp.imagepicker.loader.ImageLoaderImpl;
import com.zallerex.mobikeapp.imagepicker.ui.ImageGridActivity;
import com.zallerex.mobikeapp.imagepicker.view.CropImageView;
import com.zallerex.mobikeapp.model.event.TextEvent;
import com.zallerex.mobikeapp.model.utils.CropCircleTransformation;
import com.zallerex.mobikeapp.model.utils.AppPreferences;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.net.network.restClient.RestClient;
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase;
import com.zallerex.mobikeapp.net.network.restClient.RequestResult;
import com.zallerex.mobikeapp.net.old_api.LegacyLocationApi;
import com.zallerex.mobikeapp.passport.presenter.auth.AuthFactory;
import com.zallerex.mobikeapp.presenter.SsoPresenter;
import com.zallerex.mobikeapp.ui.ErrorHandler;
import com.zallerex.mobikeapp.util.I18nStateSync;
import com.zallerex.mobikeapp.util.PictureUploader;
import com.zallerex.mobikeapp.util.UserPreferences;
import com.zallerex.mobikeapp.util.WebViewConfig;
import com.zallerex.mobikeapp.web.BaseWebViewActivity;
import com.zallerex.mobikeapp.web.knb.KNBWebActivity;
import com.zallerex.mobikeapp.web.H5UrlBuilder;
import com.zallerex.mobikeapp.widget.BottomSheetLayoutExtend;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.timqi.sectorprogressview.SectorProgressView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import zallerex.android.common.services.ServiceLocator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements the presenter view interface, so the SsoPresenter built with this instance can call
 * back into onSuccess, onFailure, onParams and getContext; the two loading hooks do nothing.
 */
public class UserDetailActivity extends ZallerexActivity implements View.OnClickListener,
        com.zallerex.mobikeapp.pay.presenter.IPresenter.PresenterView {

    /**
     * Titles from the userinfo_detail_item string array. Rows 0, 2, 3, 4, 5 and 7 take their
     * titles from it by position, so the array needs at least eight entries.
     */
    List<String> itemTitles;
    private ImagePicker imagePicker;
    private ImageView avatarView;
    private SectorProgressView avatarProgress;
    /**
     * Created in onCreate before login is checked. It receives every onActivityResult call and
     * starts a binding flow when a source row has no stored account.
     */
    private com.zallerex.mobikeapp.passport.presenter.IPresenter.PresenterEvents presenter;

    /**
     * Null until showDetailList runs at the end of the asynchronous build in loadDetailItems, and
     * replaced by each later call to it.
     */
    private UserDetailAdapter detailAdapter;

    private volatile boolean destroyed;

    /**
     * Subscription of the prerogative chain built in loadDetailItems; onDestroy disposes it.
     */
    private Disposable loadDisposable;

    /**
     * Non-null only while registered; registerBindPhoneReceiver and unregisterBindPhoneReceiver
     * keep this field and the filter in step.
     */
    private BindPhoneReceiver bindPhoneReceiver;
    private IntentFilter bindPhoneFilter;

    /**
     * Gender picker shown inside bottomSheet. Both are created in initViews, so they exist only
     * once the user is logged in.
     */
    private GenderSelectDialog genderDialog;
    private BottomSheetLayoutExtend bottomSheet;
    /**
     * The sheet closes first, then the choice is sent to the server. Only on success is it stored
     * locally and shown in the gender row, so a failed request leaves the old value both in
     * storage and on screen.
     */
    private GenderSelectDialog.GenderSelectListener
            genderListener = new GenderSelectDialog.GenderSelectListener() {
        @Override
        public void onGenderSelected(final int gender) {
            bottomSheet.dismissSheet();
            TripApi.INSTANCE.updateGender(gender, new RestClientBase() {
                @Override
                public void onFailure(RequestResult requestResult) {
                }

                @Override
                public void onSuccess(RequestResult requestResult) {
                    UserPreferences.getInstance().setGender(UserDetailActivity.this, gender);
                    // The adapter exists only after the row list has been shown; before that there
                    // is no row to update.
                    if (detailAdapter != null) {
                        // The gender row was built with index 9 in loadDetailItems. Its content is
                        // changed in place and the adapter notified, so the list is not rebuilt.
                        detailAdapter.findItemByIndex(9).content = getGenderText();
                        detailAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onCancel() {
            bottomSheet.dismissSheet();
        }
    };

    @Override
    public void showLoading() {

    }

    /**
     * The presenter must pass an Integer here, because the cast fails on any other type.
     */
    @Override
    public void onSuccess(Object o) {
        onSsoAuthSuccess((Integer) o);
    }

    @Override
    public void hideLoading() {

    }

    /**
     * Same Integer contract as onSuccess. Every failure shows one generic SSO error toast,
     * whatever the value.
     */
    @Override
    public void onFailure(Object o) {
        showSsoError((Integer) o);
    }

    public void onSsoAuthSuccess(Integer o) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_detail);
        // Registered before anything else so updateNickName can receive events; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);

        // The presenter and image picker are set up whether or not the user is logged in, because
        // onActivityResult forwards to the presenter and may build the views later.
        presenter = new SsoPresenter(this);
        initImagePicker();

        // Two sessions are checked. The app account decides whether the screen can show at all,
        // and the UserCenter session decides whether to listen for phone-binding broadcasts.
        if (ServiceLocator.getInstance().account.isLogin()) {
            initViews();
            loadAvatar();
            if (UserCenter.getInstance(this).isLogin()) {
                registerBindPhoneReceiver(this);
            }
        } else {
            // Request code 1 is matched in onActivityResult, which builds the views if login
            // succeeded and finishes otherwise.
            ServiceLocator.getInstance().account.login(this, 1);
        }
    }

    /**
     * Called from onCreate when already logged in, or from onActivityResult after the login screen
     * returns.
     */
    private void initViews() {

        RelativeLayout profile_rlayout = (RelativeLayout) findViewById(R.id.avater_rootview);
        avatarView = (ImageView) findViewById(R.id.avater_circle);
        avatarProgress = (SectorProgressView) findViewById(R.id.avatar_upload_progress);
        bottomSheet = (BottomSheetLayoutExtend) findViewById(R.id.user_detail_bottomsheet);
        genderDialog = new GenderSelectDialog(UserDetailActivity.this);
        genderDialog.setGenderSelectListener(genderListener);

        // The avatar container and the avatar image share onClick, so a tap on either one starts
        // the avatar change.
        profile_rlayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        loadDetailItems();
    }

    /**
     * Draws the stored avatar URL as a circle with a border colour, falling back to the default
     * drawable on error. A finishing activity is skipped because Glide refuses to load for a
     * destroyed one, and any other exception is only logged.
     */
    private void loadAvatar() {
        if (isFinishing()) {
            return;
        }
        try {
            Glide.with(this)
                    .load(UserPreferences.getInstance().getAvatar(this))
                    .error(R.drawable.avatar_default_login)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .centerCrop()
                    .bitmapTransform(new CropCircleTransformation(this, ContextCompat.getColor(this, R.color.c_dede)))
                    .into(avatarView);
        } catch (Exception ignored) {
            Timber.e(ignored);
        }
    }

    /**
     * Parses the stored SSO account JSON array. Gson returns null for a null or empty string,
     * which is why every caller checks for null as well as for an empty list.
     */
    private List<SsoUserInfo> loadSsoUserInfos() {
        String ssoUserString = UserPreferences.getInstance().getSsoInfoJson(this);
        return new Gson().fromJson(ssoUserString, new TypeToken<List<SsoUserInfo>>() {
        }.getType());
    }

    /**
     * Builds the row list in display order: four fixed rows, then linked-account, i18n, feature
     * and prerogative rows as their conditions allow. The click switch in showDetailList matches
     * each row's index, and rows 4, 5, 9, 10 and 11 are later looked up by that index to update
     * their text.
     */
    private void loadDetailItems() {
        List<SsoUserInfo> ssoUserInfos = loadSsoUserInfos();
        String wxNickName = "";
        String qqNickName = "";
        if (ssoUserInfos != null && !ssoUserInfos.isEmpty()) {

            // Source 0 and source 1 entries with a non-empty user name fill the two nicknames. A
            // later entry of the same source overwrites an earlier one.
            for (SsoUserInfo userInfo : ssoUserInfos) {
                if (userInfo.getSource() == 0 && !TextUtils.isEmpty(userInfo.getUserName())) {
                    wxNickName = userInfo.getUserName();
                } else if (userInfo.getSource() == 1 && !TextUtils.isEmpty(userInfo.getUserName())) {
                    qqNickName = userInfo.getUserName();
                }
            }
        }
        itemTitles = Arrays.asList(getResources().getStringArray(R.array.userinfo_detail_item));
        List<UserDetailItem> listUserDetail = new ArrayList<>();
        // Rows 0, 2, 3 and 9 always appear. Row 0 shows the nickname or, when none is stored, the
        // masked mobile number. Row 2 shows the register progress as text and cannot be clicked.
        // Row 3 is clickable only when the stored country is China.
        UserDetailItem[] userDetailItems = new UserDetailItem[]{
                new UserDetailItem.Builder(0, itemTitles.get(0))
                        .content(TextUtils.isEmpty(AppPreferences.getInstance().getNickName()) ? NetworkUtils.maskPhone(ServiceLocator.getInstance().account.getMobile()) : AppPreferences.getInstance().getNickName())
                        .clickable(true)
                        .build(),

                new UserDetailItem.Builder(2, itemTitles.get(2))
                        .content(String.valueOf(UserPreferences.getInstance().getRegisterProgress(this)))
                        .clickable(false)
                        .build(),
                new UserDetailItem.Builder(3, itemTitles.get(3))
                        .content(NetworkUtils.maskPhone(getMobileNumber()))
                        .clickable(CountryEnum.China.id == UserPreferences.getInstance().getCountry().id)
                        .build(),
                new UserDetailItem.Builder(9, getString(R.string.zallerex_userinfo_detail_item_8))
                        .content(getGenderText())
                        .clickable(true)
                        .build()
        };
        listUserDetail.addAll(Arrays.asList(userDetailItems));

        boolean showWx = false;
        boolean showQQ = false;
        boolean showMT = false;

        // The three branches are exclusive. Under a UserCenter session only row 6 can appear,
        // driven by a stored boolean that defaults to false. When isDomestic is false, a source
        // row appears only if a stored account of that source exists. When isDomestic is true,
        // both source rows always appear, even with empty nicknames.
        if (UserCenter.getInstance(this).isLogin()) {
            showMT = CipsChannel.instance(this, "bike_mt_third",
                    2).getBoolean(
                    "mt_third_login", false);
        } else if (!InstanceHolderB.getInstance().isDomestic()) {
            List<SsoUserInfo> ssoUserInfoList = loadSsoUserInfos();
            if (ssoUserInfoList != null && !ssoUserInfoList.isEmpty()) {
                for (SsoUserInfo userInfo : ssoUserInfoList) {
                    if (userInfo.getSource() == 1) {
                        showQQ = true;
                    } else if (userInfo.getSource() == 0) {
                        showWx = true;
                    }
                }
            }
        } else {
            showWx = showQQ = true;
        }

        // A source row with an empty nickname is still added. What its click does depends on
        // whether a stored account of that source exists, not on this text.
        if (showWx) {
            listUserDetail.add(new UserDetailItem.Builder(4, itemTitles.get(4))
                    .content(wxNickName)
                    .clickable(true)
                    .build());
        }
        if (showQQ) {
            listUserDetail.add(new UserDetailItem.Builder(5, itemTitles.get(5))
                    .content(qqNickName)
                    .clickable(true)
                    .build());
        }

        if (showMT) {
            listUserDetail.add(new UserDetailItem.Builder(6, getString(R.string.zallerex_social_account))
                    .content(getString(R.string.zallerex_social_action))
                    .clickable(true)
                    .build());
        }

        // The email, password and personal-information rows apply only when isDomestic is false
        // and an i18n state has been synced; a null state drops all three.
        I18nStateResponse.I18nState i18nState = I18nStateSync.getInstance().getState();
        if (!InstanceHolderB.getInstance().isDomestic() && i18nState != null) {
            if (i18nState.emailCreateEnable()) {
                final String userEmail = ServiceLocator.getInstance().account.getEmail();
                listUserDetail.add(new UserDetailItem.Builder(11, getString(R.string.zallerex_userinfo_detail_item_11))
                        .content(TextUtils.isEmpty(userEmail) ? "" : userEmail)
                        .clickable(true)
                        .build());
            }

            if (i18nState.pwdCreateEnable()) {
                // Shows the change label only if the account reports a password; onResume later
                // recomputes it from the stored password state.
                listUserDetail.add(new UserDetailItem.Builder(10, getString(R.string.zallerex_userinfo_detail_item_10))
                        .content(ServiceLocator.getInstance().account.hasPassword() ? getString(R.string.zallerex_userinfo_detail_item_content_change) : "")
                        .clickable(true)
                        .build());
            }

            if (i18nState.shouldShowInfoCollectInProfilePage()) {
                listUserDetail.add(new UserDetailItem.Builder(12, getString(R.string.zallerex_profile_personal_info_title))
                        .clickable(true)
                        .build());
            }
        }

        // Row 8 is matched by its id of 1L in the click handler rather than by its index, which is
        // why the switch has no case 8.
        if (UserPreferences.getInstance().isMocarEnabled(this)) {
            listUserDetail.add(new UserDetailItem.Builder(8, "用车资质认证")
                    .clickable(true)
                    .id(1L)
                    .build());
        }

        if (ExpFeatures.Companion.isCancelAccount()) {
            listUserDetail.add(new UserDetailItem.Builder(13,
                    getString(R.string.zallerex_cancel_account))
                    .content("")
                    .clickable(true)
                    .build());
        }

        // The prerogative JSON is read on the calling thread when just() is built. The filters and
        // parsing run on a new thread and the handlers on the main thread, where listUserDetail is
        // mutated and shown. Outside China, or with no stored JSON, the chain completes empty and
        // the completion handler shows the rows without prerogatives.
        loadDisposable = Observable.just(AppPreferences.getInstance().getString("user_prerogative", "")).subscribeOn(Schedulers.newThread())
                .filter((Predicate<String>) s -> UserPreferences.getInstance().isChina())
                .filter((Predicate<String>) s -> !TextUtils.isEmpty(s)).map(new Function<String, List<UserPrerogative>>() {
                    // Gson can return null here for a JSON null. The filter after the map drops
                    // null or empty lists, which again ends the chain empty.
                    @Override
                    public List<UserPrerogative> apply(String o) throws Exception {
                        return parse(o);
                    }


                    List<UserPrerogative> parse(String json) {
                        return new Gson().fromJson(json, new TypeToken<ArrayList<UserPrerogative>>() {
                        }.getType());
                    }
                })
                .filter((Predicate<List<UserPrerogative>>) prerogatives -> prerogatives != null && !prerogatives.isEmpty())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        prerogatives -> {
                            for (UserPrerogative prerogative : prerogatives) {
                                // Only entries with paySource 20 become rows. Each one becomes its
                                // own row 7 holding its redirect URL, so several such entries give
                                // several rows.
                                if (20 == prerogative.paySource) {
                                    listUserDetail.add(new UserDetailItem.Builder(7, itemTitles.get(7))
                                            .content(prerogative.redirectUrl)
                                            .clickable(true).build());
                                }
                            }
                            // When a list reaches this handler, the completion handler runs after
                            // it and calls showDetailList again, building a second adapter over
                            // the same list. A parse error still shows the rows built so far,
                            // without prerogatives.
                            showDetailList(listUserDetail);
                        },
                        throwable -> showDetailList(listUserDetail),
                        () -> showDetailList(listUserDetail));

    }

    /**
     * Uses the UserCenter user's mobile when that session is logged in, otherwise the app
     * account's mobile; callers mask the number before display.
     */
    private String getMobileNumber() {
        return UserCenter.getInstance(this).isLogin() ? UserCenter.getInstance(this).getUser().mobile : ServiceLocator.getInstance().account.getMobile();
    }

    /**
     * Creates a new adapter over the given list and installs the click dispatcher; each call
     * replaces both detailAdapter and the listener.
     */
    private void showDetailList(List<UserDetailItem> listUserDetail) {

        ListView detailListView = (ListView) findViewById(R.id.list_user_detail_info);

        detailAdapter = new UserDetailAdapter(listUserDetail, this);
        detailListView.setAdapter(detailAdapter);

        detailListView.setOnItemClickListener((parent, view, position, id) -> {
            // The row's index selects the action below. The id check runs first, so the row built
            // with id 1L opens its own page and skips the switch.
            UserDetailItem detailItem = detailAdapter.getDetailItem(position);
            int type = detailItem.index;
            // Any exception while checking the id or starting that page is dropped, and control
            // falls through to the switch with the row's index.
            try {
                if (detailItem != null) {
                    if (detailItem.id == 1L) {// driver license qualification identify.
                        // The web screen shows no share button of its own (its menu comes from the page).
                        startActivity(WebViewConfig.Factory.builderForUrl(H5UrlBuilder.instance.buildDLAuthUrl())
                                .build());
                        return;
                    }
                }
            } catch (Exception ignore) {
            }
            switch (type) {
                case 0:
                    PageEventsKt.sendButtonClick("NICKNAME_BUTTON", FrontEnd.PageName.PERSONAL_INFO_PAGE);
                    startActivity(new Intent(UserDetailActivity.this, ModifyNickNameActivity.class));
                    break;
                // Row 2 acts only while the account still needs verification; otherwise a tap does
                // nothing.
                case 2:
                    if (ServiceLocator.getInstance().account.needVerify()) {
                        // A blocking progress dialog covers the request, and both handlers dismiss
                        // it.
                        getModalUiProvider().blockingProgressDialog();
                        ApiManager.getInstance().serverTimeApi.b(UserCenter.getInstance(this).getToken())
                                .subscribe(new Consumer<VerifyResponse>() {
                                    @Override
                                    public void accept(VerifyResponse it) throws Exception {
                                        onVerifyResult(it);
                                    }

                                    void onVerifyResult(VerifyResponse verifyResponse) throws Exception {
                                        getModalUiProvider().dismissProgressDialog();
                                        if (verifyResponse != null) {
                                            // A network URL from the response opens in a web page,
                                            // and any other value falls back to the account's own
                                            // verify page; this screen finishes in both cases. A
                                            // null response only dismisses the dialog.
                                            if (URLUtil.isNetworkUrl(verifyResponse.getData().getUrl())) {
                                                Intent intent = KNBWebActivity.factory.newIntent(UserDetailActivity.this, "", verifyResponse.getData().getUrl());
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                ServiceLocator.getInstance().account.openVerifyPage(UserDetailActivity.this);
                                                finish();
                                            }
                                        }
                                    }
                                }, new Consumer() {
                                    @Override
                                    public void accept(Object o) throws Exception {
                                        onVerifyError((Throwable) o);
                                    }

                                    // Errors dismiss the dialog and hand the throwable to
                                    // ErrorHandler's show-message action.
                                    void onVerifyError(Throwable throwable) throws Exception {
                                        getModalUiProvider().dismissProgressDialog();
                                        ErrorHandler.getShowMessageAction().invoke(throwable);
                                    }
                                });
                    }
                    break;
                case 3:
                    PageEventsKt.sendButtonClick("MOBILE_NO_BUTTON", FrontEnd.PageName.PERSONAL_INFO_PAGE);
                    // Under a UserCenter session the change-number page opens. Otherwise only
                    // users whose stored country is China get the replacement page, matching row
                    // 3's clickable flag.
                    if (UserCenter.getInstance(this).isLogin()) {
                        startActivity(
                                KNBWebActivity.factory.newIntent(this, getString(R.string.zallerex_change_mobile_number), H5UrlBuilder.instance.buildChangePhoneUrl()));
                    } else if (CountryEnum.China.id == UserPreferences.getInstance().getCountry().id) {
                        startActivity(BaseWebViewActivity.Companion.createIntent("", H5UrlBuilder.instance.buildMobileReplacementUrl()));
                    }
                    break;
                case 4:
                    PageEventsKt.sendButtonClick("WECHAT_BOUND_BUTTON", FrontEnd.PageName.PERSONAL_INFO_PAGE);
                    // The first stored source 0 account, if any, opens in SsoUserInfoActivity.
                    // With none, the presenter starts a binding for that type, and onParams can
                    // later fill this row's name.
                    SsoUserInfo wxInfo = null;
                    List<SsoUserInfo> ssoUserInfos = loadSsoUserInfos();
                    if (ssoUserInfos != null && !ssoUserInfos.isEmpty()) {
                        for (SsoUserInfo info : ssoUserInfos) {
                            if (info.getSource() == 0) {
                                wxInfo = info;
                                break;
                            }
                        }
                    }
                    if (wxInfo != null) {
                        Intent intent = new Intent(this, SsoUserInfoActivity.class);
                        intent.putExtra("com.zallerex.intent.sso.extra.info", wxInfo);
                        startActivity(intent);
                    } else {
                        presenter.getRequestParams(AuthFactory.Companion.getWechatType());
                    }
                    break;
                case 5:
                    PageEventsKt.sendButtonClick("QQ_BOUND_BUTTON", FrontEnd.PageName.PERSONAL_INFO_PAGE);
                    // Same lookup as row 4, for source 1 accounts.
                    SsoUserInfo qqInfo = null;
                    List<SsoUserInfo> ssoUserInfos1 = loadSsoUserInfos();
                    if (ssoUserInfos1 != null && !ssoUserInfos1.isEmpty()) {
                        for (SsoUserInfo info : ssoUserInfos1) {
                            if (info.getSource() == 1) {
                                qqInfo = info;
                                break;
                            }
                        }
                    }
                    if (qqInfo != null) {
                        Intent intent = new Intent(this, SsoUserInfoActivity.class);
                        intent.putExtra("com.zallerex.intent.sso.extra.info", qqInfo);
                        startActivity(intent);
                    } else {
                        presenter.getRequestParams(AuthFactory.Companion.getQqType());
                    }
                    break;
                case 6:
                    startActivity(KNBWebActivity.factory.newIntent(this,
                            getString(R.string.zallerex_social_account), H5UrlBuilder.instance.buildAwpUrl()));
                    break;
                case 7:
                    // The item is the clicked prerogative row, of index 7, added in
                    // loadDetailItems.
                    startActivity(WebViewConfig.Factory.builderForUrl(detailAdapter.getDetailItem(position).content).showTitleBar().build());
                    break;
                case 9:
                    //gender dialog.
                    PageEventsKt.sendButtonClick("GENDER_BUTTON", FrontEnd.PageName.PERSONAL_INFO_PAGE);
                    // bottomSheet and genderDialog come from initViews, which has always run
                    // before any row exists to be clicked.
                    bottomSheet.showSheet(genderDialog);
                    break;
                case 10:
                    //change simple password
                    ServiceLocator.getInstance().account.openChangePassword(this);
                    break;
                case 11:
                    //reset EMAIL
                    ServiceLocator.getInstance().account.openResetEmail(this);
                    break;
                case 12:
                    //个人信息收集
                    startActivity(
                            WebViewConfig.Factory.builderForUrl(H5UrlBuilder.instance.buildAppendUserInfoUrl(true))
                                    .fullScreen().withNoTitle().transparentStatusBar().build());
                    break;
                case 13:
                    startActivity(KNBWebActivity.factory.newIntent(this, "", H5UrlBuilder.instance.buildCancelAccountUrl()));
                    break;
            }
        });

    }

    private void initImagePicker() {

        // Configures the picker for a single image with no camera entry and a circle crop at a
        // fixed 220 focus size, keeping the rectangle.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new ImageLoaderImpl());   //set image loader
        imagePicker.setStyle(CropImageView.Style.CIRCLE);   //set Circle crop
        // The output size is twice 100dp in pixels, rounded by adding 0.5 before truncating. At
        // density 2.625, 262.5 plus 0.5 gives 263, so the output is 526 by 526.
        int mOutPutX = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                100, getResources().getDisplayMetrics()) + 0.5);
        imagePicker.setOutPutX(mOutPutX * 2);    //set output X
        imagePicker.setOutPutY(mOutPutX * 2);    //set output Y
        imagePicker.setFocusWidth(220);  //set crop Width
        imagePicker.setFocusHeight(220);  //set crop Height
        imagePicker.setCrop(true);  //set need to crop
        imagePicker.setSaveRectangle(true);  //set is save rectangle
        imagePicker.setShowCamera(false);   //set is show camera
        imagePicker.setMultiMode(false); //set multi choice
    }

    /**
     * Writes the event text into row 0 in place. It relies on detailAdapter already existing,
     * because it uses it without a null check.
     */
    @Subscribe
    public void updateNickName(TextEvent textEvent) {
        detailAdapter.findItemByIndex(0).content = textEvent.getText();
        detailAdapter.notifyDataSetChanged();
    }


    /**
     * Refreshes rows whose values can change on other screens: the source nicknames, password and
     * email. The adapter check covers a resume before the asynchronous row build has finished, and
     * each row is updated only if it was added.
     */
    @Override
    protected void onResume() {
        super.onResume();

        List<SsoUserInfo> ssoUserInfos = loadSsoUserInfos();
        String wxNickName = "";
        String qqNickName = "";
        if (ssoUserInfos != null && !ssoUserInfos.isEmpty()) {
            for (SsoUserInfo userInfo : ssoUserInfos) {
                int source = userInfo.getSource();
                if (source == 0 && !TextUtils.isEmpty(userInfo.getUserName())) {
                    wxNickName = userInfo.getUserName();
                } else if (source == 1 && !TextUtils.isEmpty(userInfo.getUserName())) {
                    qqNickName = userInfo.getUserName();
                }
            }
        }
        if (detailAdapter != null) {
            UserDetailItem userDetailItem = detailAdapter.findItemByIndex(4);
            if (userDetailItem != null) {
                // A source row is rewritten only if its content is non-null. The nickname becomes
                // empty when no named account of that source remains in storage.
                if (userDetailItem.content != null) {
                    userDetailItem.content = wxNickName;
                }
            }
            UserDetailItem qqItem = detailAdapter.findItemByIndex(5);
            if (qqItem != null) {
                if (qqItem.content != null) {
                    qqItem.content = qqNickName;
                }
            }

            UserDetailItem passwordItem = detailAdapter.findItemByIndex(10);
            if (passwordItem != null) {
                // Password state 1 shows the change label; any other value clears it.
                passwordItem.content = UserPreferences.getInstance().getPasswordState(this) == 1
                        ? getString(R.string.zallerex_userinfo_detail_item_content_change) : "";
            }

            UserDetailItem emailItem = detailAdapter.findItemByIndex(11);
            if (emailItem != null) {
                final String email = UserPreferences.getInstance().getProfileEmail(this);
                emailItem.content = TextUtils.isEmpty(email) ? "" : email;
            }

            detailAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter sees every result first, so the SSO flows it started get their results
        // whatever the request code.
        presenter.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the login started in onCreate.
        if (requestCode == 1) {
            if (ServiceLocator.getInstance().account.isLogin()) {
                initViews();
                loadAvatar();
            } else {
                finish();
            }
        }

        // Request 101 with RESULT_OK only redraws the rows and skips the picker handling.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                detailAdapter.notifyDataSetChanged();
                return;
            }
        }

        // Picker results arrive with ImageGridActivity.RESULT_ITEMS. For request 100 with data,
        // the first picked image is previewed and uploaded, but only when a network is connected.
        // Without data, or for another request code, the user sees a no-data toast.
        if (resultCode == ImageGridActivity.RESULT_ITEMS) {
            if (data != null && requestCode == 100) {
                if (NetworkUtils.isNetworkConnected(UserDetailActivity.this)) {
                    try {
                        ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
                        imagePicker.getImageLoader().displayImage(this, images.get(0).path, avatarView);

                        avatarProgress.setVisibility(View.VISIBLE);
                        // Any exception, for example from an empty image list, is dropped and no
                        // upload starts.
                        UserDetailActivity.this.uploadAvatar(images.get(0).path);
                    } catch (Exception ignore) {
                    }
                }
            } else {
                ToastUtilsKt.showToast(R.string.none_data);
                avatarProgress.setVisibility(View.GONE);
            }
        }
    }

    private void markDestroyed() {
        destroyed = true;
    }

    /**
     * Uploads the picture, then sends its URL through releaseLocationB. That call's JSON result
     * must carry code 0 and the new image URL for it to be stored as the avatar. The progress
     * sector shown by the caller is hidden again in favour of a blocking dialog, which onFinish or
     * the upload failure handler dismisses.
     */
    private void uploadAvatar(String picturePath) {

        avatarProgress.setVisibility(View.GONE);
        blockingProgressDialog(getString(R.string.zallerex_fault_bike_commiting), true);

        PictureUploader.getInstance().uploadPicture(picturePath, new PictureUploader.UploadListener() {
            @Override
            public void onSuccess(String token, String url) {
                LegacyLocationApi.releaseLocationB(url, new RestClientBase() {
                    @Override
                    public void onSuccess(RequestResult result) {
                        UserAvatarInfo userAvatarInfo = JsonUtils.fromJson(result.getResult().key, UserAvatarInfo.class);
                        if (userAvatarInfo != null && userAvatarInfo.code == 0) {
                            // On success only the stored URL changes; the picker preview already
                            // drawn in avatarView stays.
                            UserPreferences.getInstance().setAvatar(UserDetailActivity.this, userAvatarInfo.avatarInfo.imageUrl);
                            ToastUtilsKt.showToast(R.string.zallerex_upload_success);
                        } else {
                            ToastUtilsKt.showToast(R.string.zallerex_upload_failed);
                        }
                    }

                    @Override
                    public void onFailure(RequestResult result) {
                        ToastUtilsKt.showToast(R.string.zallerex_upload_failed);
                        // Failures redraw the previously stored avatar over the preview.
                        loadAvatar();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onFailure(String errorStatus) {
                loadAvatar();
                dismissProgressDialog();
            }

            @Override
            public boolean isUploadEnabled() {
                return false;
            }
        });
    }

    /**
     * Undoes the registrations made in onCreate. The receiver is removed only under a UserCenter
     * session, which matches when onCreate registered it.
     */
    @Override
    protected void onDestroy() {
        markDestroyed();
        if (loadDisposable != null) {
            // Disposing stops a pending prerogative chain from calling showDetailList after
            // destruction.
            loadDisposable.dispose();
            loadDisposable = null;
        }
        RestClient.a(this);
        EventBus.getDefault().unregister(this);
        if (UserCenter.getInstance(this).isLogin()) {
            unregisterBindPhoneReceiver(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PageEventsKt.sendPageEvent(FrontEnd.PageName.PERSONAL_INFO_PAGE);
    }

    /**
     * Shared by the avatar container and the avatar image; the storage permission callbacks below
     * continue the flow.
     */
    @Override
    public void onClick(View v) {
        PageEventsKt.sendButtonClick("HEAD_PORTRAIT_BUTTON", FrontEnd.PageName.PERSONAL_INFO_PAGE);
        requestStoragePermission();
    }

    @Override
    public void onStoragePermissionAskAgain() {
        // Being asked again is handled the same way as a denial.
        onStoragePermissionDenied();
    }

    @Override
    public void onStoragePermissionDenied() {
        ToastUtilsKt.showToast(R.string.zallerex_deny_avatar_hint);
    }

    @Override
    public void onStoragePermissionGot() {
        PageEventsKt.sendPageEntry(FrontEnd.PageName.HEAD_PORTRAIT_PAGE);
        // Request code 100 is what onActivityResult expects for picker results.
        startActivityForResult(new Intent(UserDetailActivity.this, ImageGridActivity.class), 100);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public void showSsoError(Integer sso) {
        ToastUtilsKt.showToast(R.string.zallerex_sso_sdk_error);
    }

    /**
     * Handles a map from the presenter. Source "QQ" fills row 5 and "WX_APP" fills row 4 with the
     * name, and any other source changes no row. The profile image URL becomes the avatar only
     * when none is stored.
     */
    @Override
    public void onParams(Map map) {

        String from = (String) map.get("source");
        switch (from) {
            case "QQ":
                detailAdapter.findItemByIndex(5).content = (String) map.get("name");
                detailAdapter.notifyDataSetChanged();
                break;
            case "WX_APP":
                detailAdapter.findItemByIndex(4).content = (String) map.get("name");
                detailAdapter.notifyDataSetChanged();
                break;

        }
        if (TextUtils.isEmpty(UserPreferences.getInstance().getAvatar(this))) {
            UserPreferences.getInstance().setAvatar(this, (String) map.get("profile_image_url"));
            loadAvatar();
        }
    }

    /**
     * Maps stored gender 1 and 2 to their labels; any other value, such as 0, reads as unknown.
     */
    private String getGenderText() {
        int gender = UserPreferences.getInstance().getGender();
        switch (gender) {
            case 1:
                return getString(R.string.zallerex_userinfo_item_gender_boy);
            case 2:
                return getString(R.string.zallerex_userinfo_item_gender_girl);
            default:
                return getString(R.string.zallerex_userinfo_item_gender_unknown);
        }
    }

    /**
     * Removing any earlier receiver first keeps at most one registered. The broadcast stays inside
     * this app through LocalBroadcastManager.
     */
    private void registerBindPhoneReceiver(Context context) {
        unregisterBindPhoneReceiver(context);
        bindPhoneFilter = new IntentFilter("KNB.Channel.Account.BindPhone");
        bindPhoneReceiver = new BindPhoneReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(bindPhoneReceiver, bindPhoneFilter);
    }

    /**
     * Does nothing when no receiver is registered, and clears both fields after unregistering.
     */
    private void unregisterBindPhoneReceiver(Context context) {
        if (bindPhoneReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(bindPhoneReceiver);
            bindPhoneFilter = null;
            bindPhoneReceiver = null;
        }
    }

    /**
     * Redraws row 3 after a phone-binding broadcast. The data extra must be JSON with a non-empty
     * phone field. That phone only gates the update; the displayed number is read again through
     * getMobileNumber and masked.
     */
    private class BindPhoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String data = intent.getStringExtra("data");
            if (TextUtils.isEmpty(data)) {
                return;
            }
            String phoneNum;
            try {
                JSONObject ob = new JSONObject(data);
                // getString throws JSONException when the key is missing, and the catch logs it
                // and ignores the broadcast.
                phoneNum = ob.getString("phone");
                if (TextUtils.isEmpty(phoneNum)) {
                    return;
                }
            } catch (JSONException e) {
                Timber.e(e);
                return;
            }

            detailAdapter.findItemByIndex(3).content = NetworkUtils.maskPhone(getMobileNumber());
            detailAdapter.notifyDataSetChanged();
        }
    }
}
