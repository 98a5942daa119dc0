/*
 * Holds the signed-in user's account state in one shared instance: identity, session, wallet and
 * membership fields, lists of login and account listeners, and a preference-backed user-tag value.
 * Most operations are native methods whose bodies the static block registers when the class loads,
 * so that block runs before any native call. The observer and HTTP handler classes route request
 * outcomes to ActionCallback and AccountCallback. The handler passes loaded account data back in
 * through the static native hook.
 */
package com.zallerex.mobikeapp.util;

import com.zallerex.android.AppPreferences;
import com.zallerex.mobikeapp.data.BannerInfo;
import com.zallerex.mobikeapp.data.I18AccountDataInfo;
import com.zallerex.mobikeapp.data.MPaymentInfo;
import com.zallerex.mobikeapp.data.MUserMemberInfo;
import com.zallerex.rxjava.PreferenceDefaultSubject;

import org.snailya.kotlinparsergenerator.d;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mt.protect.Installer;

public class UserAccountManager {

    /**
     * The holder creates the instance the first time getInstance or the accessor touches this
     * class.
     */
    private static class InstanceHolder {
        private static final UserAccountManager INSTANCE = new UserAccountManager();

        /**
         * Returns the same instance as getInstance.
         */
        static UserAccountManager access$3400() {
            return INSTANCE;
        }
    }

    // Method bodies are installed natively at class load
    static {
        Installer.installClass(UserAccountManager.class, 1075838976);
    }

    public static native UserAccountManager a();

    public static UserAccountManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Persists an integer under the key "user-tag" in the app's preference file, defaulting to 0;
     * it is set up when the single instance is created.
     */
    public PreferenceDefaultSubject<Integer> userTagSubject = new PreferenceDefaultSubject<>(
            AppPreferences.getPreferencesName(), "user-tag", 0, d.g(), null);

    private UserAccountManager() {
    }

    private int memberLevel;
    private int retryLimit;
    private int accountState;
    private int depositStatus;
    private int pendingCount;
    private int loginState;
    private int rideStatus;
    private int cityCode;
    private int userType;
    private int pollCount;
    private int ageGroup;
    private long userId;
    private long lastUpdateTime;
    private long updateTime;
    /**
     * Starts at -1, while the other numeric fields start at 0.
     */
    private long expireTime = -1;
    /**
     * Alone among the strings, token starts as null rather than empty.
     */
    private String token;
    private String refreshToken = "";
    private String nickname = "";
    private String avatarUrl = "";
    private String sessionKey = "";
    private String region = "";
    private String deviceId = "";
    private String secretKey = "";
    private boolean isLoggedIn = false;
    private boolean isNewUser = false;
    private I18AccountDataInfo.I18AccountInfo accountInfo;

    /**
     * For these boxed fields null means no value yet, except the two Booleans, which start as
     * false.
     */
    private Integer lastErrorCode = null;
    private Integer walletBalance = null;
    private String phoneNumber = null;
    private Integer creditScore = null;
    private Boolean isVerified = false;
    private Boolean isVip = false;

    public int getRetryLimit() {
        return retryLimit;
    }

    public int getPollCount() {
        return pollCount;
    }

    public int getDepositStatus() {
        return depositStatus;
    }

    public int getAgeGroup() {
        return ageGroup;
    }

    public int getLoginState() {
        return loginState;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Comparing against TRUE lets a null isVip read as not VIP instead of failing on unboxing.
     */
    public boolean isVipMember() {
        return Boolean.TRUE.equals(isVip);
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    public int getMemberLevel() {
        return memberLevel;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.isLoggedIn = loggedIn;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    private native void a(I18AccountDataInfo.I18AccountInfo info);

    /**
     * Static hook that the account HTTP handler calls with loaded account data; its body is
     * native, like the instance method of the same shape above.
     */
    static native void access$3400(UserAccountManager manager, I18AccountDataInfo.I18AccountInfo info);

    /**
     * Reports an action's outcome. The observers here pass API codes through and use 502 with an
     * empty message for other errors.
     */
    public interface ActionCallback {
        void onFailure(int i, String str);

        void onSuccess();
    }

    /**
     * Receives loaded account data, or an error code and message; the HTTP handler uses 200 for an
     * unparsable body and 502 for transport failures.
     */
    public interface AccountCallback {
        void onAccountLoaded(I18AccountDataInfo.I18AccountInfo info);

        void onError(int i, String str);
    }

    /**
     * A screen that follows the account's sign-in; screens add and remove themselves.
     */
    public interface LoginListener {
    }

    /**
     * Copy-on-write lists let listeners be added or removed while another thread iterates them,
     * and each iteration sees a snapshot.
     */
    private final List<LoginListener> loginListeners = new CopyOnWriteArrayList<>();

    private final List<AccountCallback> accountListeners = new CopyOnWriteArrayList<>();

    /**
     * Null listeners are ignored. A listener added twice is stored twice, and one removal drops
     * only one copy.
     */
    public void addLoginListener(LoginListener listener) {
        if (listener != null) {
            loginListeners.add(listener);
        }
    }

    /**
     * An ActionCallback overload of this name also exists, so a bare null argument does not
     * compile without a cast.
     */
    public void removeLoginListener(LoginListener listener) {
        loginListeners.remove(listener);
    }

    /**
     * Removing a listener that was never added changes nothing.
     */
    public void removeAccountListener(AccountCallback listener) {
        accountListeners.remove(listener);
    }

    public native boolean A();

    public native long B();

    public native int C();

    public native void a(int value);

    public native void a(int first, int second, boolean firstFlag, boolean secondFlag);

    public native void a(BannerInfo banner);

    public native void a(MPaymentInfo info);

    public native void a(MUserMemberInfo info);

    public native void a(AccountCallback callback);

    public native void a(ActionCallback callback);

    public native void a(boolean flag);

    public native void b(int value);

    public native void b(BannerInfo banner);

    public native void b(MPaymentInfo info);

    public native void b(ActionCallback callback);

    public native boolean b();

    public native void c(ActionCallback callback);

    // SyncPortHandler calls this.
    public native void removeLoginListener(ActionCallback callback);

    // TemporaryWebViewForMobileRefund calls this (the amount shown on the refund result).
    public native int getRetryCount();

    // CountrySelectActivity calls this.
    public native void setGender(int level);

    public native boolean c();

    public native String d();

    public native int e();

    public native int f();

    public native int g();

    public native boolean h();

    public native boolean i();

    public native int j();

    public native String k();

    public native boolean l();

    public native int m();

    public native String n();

    public native String o();

    public native String p();

    public native boolean q();

    public native String r();

    public native boolean s();

    public native int t();

    public native int u();

    public native boolean v();

    public native boolean w();

    public native long x();

    public native String y();

    public native void z();

    // LoginGuards calls this.
    public native boolean hasSecretKey();

    // LoginGuards calls this.
    public native boolean isPolling();

    // Callers use these: the wallet's deposit, balance and account state.
    public native boolean hasDeposit();

    /**
     * This and the wallet checks around it are computed in native code registered at class load,
     * so the fields above do not show which values they read.
     */
    public native boolean hasBalance();

    public native boolean needsRefresh();

    public native boolean isAuthenticated();

    public native int getBalanceStatus();
}
