/*
 * Answers sign-in questions by looking up the registered PassportService on every call. A later
 * registration takes effect at once, and a missing one makes require throw IllegalStateException
 * from every method except isAvailable. Many methods are second names that forward to one primary
 * getter, for example the token and phone ones, so changing the primary changes them all. The app
 * id, device id and token-expiry sign-in use the context from ServiceLocator.init, which must have
 * run first.
 */
package zallerex.android.common.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import zallerex.android.common.services.passport.IPassportStatus;
import zallerex.android.common.services.passport.PassportService;

/**
 * The signed-in rider, as the app's screens ask for it: every question goes to the PassportService
 * that the app registered with the ServiceLocator.
 */
public final class Account {
    /**
     * The registry this account reads on every call; nothing taken from it is cached here.
     */
    private final ServiceLocator.Registrations registrations;

    Account(ServiceLocator.Registrations registrations) {
        this.registrations = registrations;
    }

    private PassportService passport() {
        // require throws IllegalStateException when no PassportService is registered, rather than
        // returning null.
        return registrations.require(PassportService.class);
    }

    /** Whether a sign-in service is registered, so that its screens can be offered. */
    public boolean isAvailable() {
        // Uses find, which gives null instead of throwing, so this check does not throw when
        // nothing is registered and needs no context.
        return registrations.find(PassportService.class) != null;
    }

    public boolean isLoggedIn() {
        return passport().isLoggedIn();
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isLoginRequired() {
        return !isLoggedIn();
    }

    public String getUserId() {
        return passport().getUserId();
    }

    public String userId() {
        return getUserId();
    }

    public String getUid() {
        return getUserId();
    }

    public String getId() {
        return getUserId();
    }

    public String getToken() {
        return passport().getToken();
    }

    public String getAccessToken() {
        return getToken();
    }

    public String getAuthCode() {
        return getToken();
    }

    public String accessToken() {
        return getToken();
    }

    public String getMobileNo() {
        return passport().getMobileNo();
    }

    public String mobileNo() {
        return getMobileNo();
    }

    public String getMobile() {
        return getMobileNo();
    }

    public String mobile() {
        return getMobileNo();
    }

    public String getPhone() {
        return getMobileNo();
    }

    public String getPhoneNumber() {
        return getMobileNo();
    }

    public String phoneNumber() {
        return getMobileNo();
    }

    public String getPartnerUserId() {
        // Forwards to getMtUserId, so the name here differs from the service's.
        return passport().getMtUserId();
    }

    /** The session id that requests carry: the statistics session of this run. */
    public String getBikeSessionId() {
        return passport().getSession();
    }

    public String getEmail() {
        return passport().getEmail();
    }

    public boolean hasPassword() {
        return passport().hasPassword();
    }

    public UserInfo getUserInfo() {
        PassportService passport = passport();
        // Takes one PassportService and reads user id, token and session flag from it in turn into
        // a new UserInfo on each call.
        return new UserInfo(passport.getUserId(), passport.getToken(), passport.hasSession());
    }

    public UserInfo getLoginUser() {
        return getUserInfo();
    }

    /** The app's id as the MQTT broker knows it: its package name. */
    public String getAppId() {
        // Throws IllegalStateException if ServiceLocator.init has not run, since context()
        // requires it.
        return registrations.context().getPackageName();
    }

    /** The device's Android id. */
    public String getDeviceId() {
        // Reads ANDROID_ID from the secure settings through the application context, so this too
        // needs init to have run.
        return Settings.Secure.getString(registrations.context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public IPassportStatus getStatus() {
        return passport().getPassportStatus();
    }

    public IPassportStatus getPassportStatus() {
        return getStatus();
    }

    public boolean isRegistrationIncomplete() {
        return passport().needRegisterStep();
    }

    public void continueRegistration(Context context) {
        passport().startRegisterStep(context);
    }

    /** Whether the rider's ID card still has to be verified. */
    public boolean needsVerification() {
        // Compares by identity with the needIdCard constant, so any other status, null included,
        // gives false.
        return getStatus() == IPassportStatus.needIdCard;
    }

    public boolean needVerify() {
        return needsVerification();
    }

    public Intent nextStepIntent(Context context) {
        return passport().getIdCardIntent(context);
    }

    public void startVerification(Context context) {
        // A null context does nothing and does not even ask the service for an intent.
        if (context != null) {
            Intent intent = nextStepIntent(context);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Unlike ActivityStarter, a failure to start is not caught here and reaches the
            // caller.
            context.startActivity(intent);
        }
    }

    public void openVerifyPage(Context context) {
        startVerification(context);
    }

    /** Opens the password screen: a reset where a password is set, else its creation. */
    public void startCreatePassword(Context context) {
        passport().startPasswordReset(context);
    }

    public void openChangePassword(Context context) {
        startCreatePassword(context);
    }

    /** Opens the e-mail screen: a change where one is bound, else binding one. */
    public void startBindEmail(Context context) {
        passport().startEmailReset(context);
    }

    public void openResetEmail(Context context) {
        startBindEmail(context);
    }

    public void startLogin(Context context) {
        passport().startLogin(context);
    }

    public void login(Context context) {
        startLogin(context);
    }

    /** Signs in from an activity for a result under requestCode; from another context, without. */
    public void login(Context context, int requestCode) {
        // Only an activity can receive a result, so other contexts fall back to a plain sign-in
        // and requestCode is ignored.
        if (context instanceof Activity) {
            passport().startLoginForResult((Activity) context, requestCode);
        } else {
            startLogin(context);
        }
    }

    public void logout() {
        passport().logout();
    }

    /** The server refused the rider's token: the session was ended, so sign-in opens again. */
    public void onTokenInvalid() {
        // Uses the application context from init, so this works without an activity but throws if
        // init has not run.
        startLogin(registrations.context());
    }

    public Intent agreementIntent(Context context) {
        // Needs a registered RouteProvider rather than the PassportService, and makes the same
        // call as Router.buildIntent(Context).
        return registrations.require(zallerex.android.common.services.route.RouteProvider.class).getTermsIntent(context);
    }
}
