/*
 * Holds the login state as a lazily created singleton: the current User, plus the login, KNB login
 * and token refresh handling that writes into UserCenter, SsoStorage and UserPrefs. refreshToken
 * builds one materialized Rx pipeline. Its helper classes call back into the package-private
 * methods here and split outcomes into error, non-empty-token and empty-token branches. Those end
 * in onRefreshFinished, updateToken or onTokenReady, which emit null on logoutSubject as a signal.
 * Every instance comes from getInstance, which also fills the static appContext and userCenter the
 * methods use.
 */
package com.meituan.passport;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.titans.utils.StorageUtil;
import com.google.gson.Gson;
import com.meituan.android.singleton.ContextSingleton;
import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.plugins.PluginManager;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.FieldRequest;
import com.meituan.passport.service.AppVersionInfo;
import com.meituan.passport.sso.SsoStorage;
import com.meituan.passport.utils.OAuthLauncher;
import com.meituan.passport.utils.PassportLog;
import com.meituan.passport.utils.RequestUtils;
import com.meituan.passport.utils.SessionCleaner;
import com.meituan.passport.utils.UserPrefs;
import com.sankuai.android.jarvis.ExecutorFactory;

import rx.Notification;
import rx.Observable;

public final class UserCenterImpl {
    private static UserCenterImpl instance;

    private static Context appContext;
    private static UserCenter userCenter;

    /**
     * Signal stream; it receives null after a refresh error, a token update or an SSO token save.
     */
    private rx.subjects.PublishSubject<Object> logoutSubject = rx.subjects.PublishSubject.create();

    /**
     * Created lazily by refreshToken and kept for later runs; requestRefreshedToken relies on it
     * being set.
     */
    private AccountApi accountApi;
    /**
     * volatile so that a replaced user reference is seen across threads; initUser,
     * onKnbLoginSuccess and the refresh callbacks all read or write it.
     */
    private volatile User user;

    // 单例
    private UserCenterImpl() {
    }

    /**
     * Synchronized so that concurrent first calls share one instance; initDependencies runs on
     * each call but only fills fields that are still null.
     */
    public synchronized static UserCenterImpl getInstance() {
        if (instance == null) {
            instance = new UserCenterImpl();
        }
        initDependencies();
        return instance;
    }

    private static void initDependencies() {
        if (appContext == null) {
            appContext = ContextSingleton.getInstance();
        }
        if (userCenter == null) {
            userCenter = UserCenter.getInstance(appContext);
        }
    }

    /**
     * Logs the logout with the old login type before the new token is saved. It then stores the
     * intent's token and type (20000 when the extra is absent), launches OAuth and clears the
     * session.
     */
    void handleLogin(Intent intent) {
        logLogout();

        String ssoToken = intent.getStringExtra("extra_token");
        int loginType = intent.getIntExtra("extra_type", 20000);
        UserPrefs.saveToken(ssoToken, loginType);
        OAuthLauncher.launch(appContext);
        SessionCleaner.getInstance().clear();
    }

    void initUser() {
        // Monitor and version info start on an executor; the user checks below do not wait for
        // them.
        ExecutorFactory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ExceptionMonitor.init(appContext);
                AppVersionInfo.getInstance().init(appContext);
            }
        });
        // With no user in UserCenter nothing else happens: no profile save and no refresh.
        user = userCenter.getUser();
        if (user == null) {
            PassportLog.log("UserCenterImpl.userInit", "user init: user is null", "return");
            return;
        } else {
            PassportLog.log("UserCenterImpl.userInit", "user init: user isn't null", "user init continues");
        }
        // 已登录且手机号未保存时保存用户信息
        if (userCenter.isLogin() && !UserPrefs.isMobileSaved(appContext, user.mobile)
                && UserPrefs.getLoginCount(appContext) < 3) {
            // Saves only when the user is logged in, this mobile number is not saved yet and fewer
            // than 3 logins are recorded.
            UserPrefs.saveUser(appContext, user, 1);
        }
        // 30天(毫秒)
        if (System.currentTimeMillis() - SsoStorage.getTokenUpdateTime(appContext) >= 2592000000L) {
            PassportLog.log("UserCenterImpl.userInit", "token hasn't been updated for more than 30 days", "needs updating");
            // 2592000000 ms is 30 × 86,400,000. A stored update time of 0 makes the difference the
            // whole current epoch time, so a refresh is posted, and it runs later on the main
            // thread rather than inside this call.
            new Handler(Looper.getMainLooper()).post(RefreshTokenTask.create(this));
        } else {
            PassportLog.log("UserCenterImpl.userInit", "token's updated for less than 30 days", "needs no updating");
        }
    }

    /**
     * KNB登录回调处理
     */
    void onKnbLoginSuccess() {
        //登录回调处理
        String userInfo = StorageUtil.getValue(appContext, "Channel.Account.SetUserInfo");
        PassportLog.log("UserCenterImpl.doKNBLoginSuccess", "the user information is: ", userInfo);
        // Empty or missing stored info returns here and leaves user as it was.
        if (TextUtils.isEmpty(userInfo)) {
            return;
        }
        // A JSON parse failure sets user to null, which drops whatever user was held, and nothing
        // is saved.
        try {
            user = new Gson().fromJson(userInfo, User.class);
        } catch (Exception e) {
            user = null;
        }
        if (user != null) {
            PassportLog.log("UserCenterImpl.doKNBLoginSuccess", "the user is: ", String.valueOf(user.id));
            userCenter.saveUser(user, 200);
            UserPrefs.saveUser(appContext, user, 2);
        } else {
            PassportLog.log("UserCenterImpl.doKNBLoginSuccess", "the user is: ", null);
        }
    }

    // 刷新用户的token
    final void refreshToken() {
        // Creates the AccountApi once and caches it; if creation throws, the refresh is dropped
        // without notice and the next call tries again.
        AccountApi localAccountApi = accountApi;
        if (localAccountApi == null) {
            try {
                localAccountApi = AccountApiFactory.getInstance().create();
                accountApi = localAccountApi;
            } catch (Exception ignored) {
                return;
            }
        }
        try {
            // Probes the plugin first: if getPlugin throws, the refresh stops before any request
            // is built.
            PluginManager.getInstance().getPlugin();
        } catch (Exception ignored) {
            return;
        }
        PassportLog.log("UserCenterImpl.refreshToken", "current token is : ******", "start to refresh");
        FieldRequest request = new FieldRequest();
        // materialize turns each outcome of the request into a Notification value, so an error
        // travels to the branches as data.
        Observable refresh = PluginManager.getInstance().getPlugin().observeVersion()
                .flatMap(TokenRequestMapper.create(this, request))
                // One request for the three branches below: it starts once all three subscribed,
                // so none misses its answer.
                .materialize().publish().autoConnect(3);
        // Error branch. A completion notification passes none of the filters, so only errors and
        // non-null results are acted on.
        refresh.filter(UserExtractor.getInstance()).subscribe(RequestUtils.createSubscriber(RefreshResultConsumer.create(this)));
        // Success branch: the non-null Result becomes its token, and tokens go on only while a
        // user is held.
        Observable subscribe = refresh
                .filter(LoginSuccessFilter.getInstance())
                .map(NotificationValueMapper.getInstance())
                .map(ResultTokenMapper.getInstance())
                .filter(UserExistsMapper.create(this));
        // The two filters are complementary, so every token past UserExistsMapper reaches exactly
        // one of updateToken or onTokenReady.
        subscribe.filter(NonEmptyTokenFilter.getInstance()).subscribe(RequestUtils.createSubscriber(TokenUpdateConsumer.create(this)));
        subscribe.filter(NotEmptyPredicate.getInstance()).subscribe(RequestUtils.createSubscriber(TokenChangeConsumer.create(this)));
    }

    /**
     * Needs accountApi (set by refreshToken) and a non-null user at the moment the plugin emits a
     * version, because user.token is read then.
     */
    Observable requestRefreshedToken(FieldRequest request, String version) {
        return accountApi.refeshToken(request.getFieldMap(), user.token, version);
    }

    void onRefreshFinished(Notification notification) {
        logoutSubject.onNext(null);
    }

    /**
     * Gives false for onError, for onCompleted and for an onNext that carries null.
     */
    static Boolean isRequestSucceeded(Notification notification) {
        return notification.isOnNext() && notification.getValue() != null;
    }

    /**
     * The token is not used; the answer depends only on whether a user is held now.
     */
    Boolean hasUser(String token) {
        return user != null;
    }

    static Boolean isTokenNotEmpty(String token) {
        return !TextUtils.isEmpty(token);
    }

    /**
     * The token is not used; saveSsoToken writes the held user's token instead.
     */
    void onTokenReady(String token) {
        saveSsoToken();
    }

    /**
     * 保存更新后的token
     *
     * @param newToken 新的登录凭证
     */
    final void updateToken(String newToken) {
        // With no user, the new token is dropped and nothing is emitted.
        if (user == null) {
            PassportLog.log("UserCenterImpl.updateToken", "user is null", "return");
            return;
        }
        // Order: the token is set on the shared User, saved to SsoStorage, announced as an update
        // LoginEvent, signalled on logoutSubject, then stored in UserPrefs.
        user.token = newToken;
        PassportLog.log("UserCenterImpl.updateToken", "token updates successfully, the new token is : ", "******");
        SsoStorage.save(appContext, user);
        UserCenter.LoginEvent loginEvent = new UserCenter.LoginEvent(UserCenter.LoginEventType.update, user);
        userCenter.loginSubject.onNext(loginEvent);
        logoutSubject.onNext(null);
        UserPrefs.saveUser(appContext, user, 1);
    }

    private void saveSsoToken() {
        // Writes the user's token and id only when the update time is 0 and no SSO token is
        // stored, so an existing SSO token is not replaced here. On the refresh path user is
        // non-null, because UserExistsMapper checked it just before. The signal fires either way.
        if (SsoStorage.getTokenUpdateTime(appContext) == 0) {
            if (SsoStorage.getSsoToken(appContext) == null) {
                SsoStorage.save(appContext, user.token, user.id);
            }
        }
        logoutSubject.onNext(null);
    }

    private void logLogout() {
        // Reads the login type before handleLogin stores the new token, so the logout is logged
        // with the old type.
        ExceptionMonitor.getInstance().log("logout", "" + userCenter.getLoginType());
    }
}
