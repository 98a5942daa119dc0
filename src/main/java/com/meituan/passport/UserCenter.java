/*
 * Holds the signed-in user in memory and in private SharedPreferences, serialized with Gson, and
 * publishes login events through an RxJava PublishSubject. loginSuccess and logout store the new
 * state with saveUser before they emit, so a subscriber that reads getUser during the event
 * already sees the change. getInstance builds the one instance from the first context given,
 * reading any stored user.
 */
package com.meituan.passport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.passport.pojo.User;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The passport's session: the signed-in user, kept on the device, and the stream of login events
 * (login, logout, cancel, token update) that the app listens to.
 */
public class UserCenter {
    private static final String PREFS = "passport_user_center";
    private static final String KEY_USER = "user";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static UserCenter instance;

    /**
     * A PublishSubject passes on only events emitted after a subscriber joins, so earlier logins
     * are not replayed. It is package-visible, so other passport classes can emit on it.
     */
    final PublishSubject<LoginEvent> loginSubject = PublishSubject.create();
    private final Context context;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private User user;

    private UserCenter(Context context) {
        // The application context is kept when available, so the singleton does not hold the
        // caller's context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.preferences = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = preferences.getString(KEY_USER, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                user = gson.fromJson(json, User.class);
            } catch (Exception e) {
                user = null;
            }
        }
    }

    public static synchronized UserCenter getInstance(Context context) {
        // Only the first call's context is used; later contexts are ignored.
        if (instance == null) {
            instance = new UserCenter(context);
            // Loads the session's user and refreshes a token older than 30 days.
            UserCenterImpl.getInstance().initUser();
        }
        return instance;
    }

    public synchronized User getUser() {
        return user;
    }

    /**
     * Signed in means a user with a token is held.
     */
    public synchronized boolean isLogin() {
        // A stored user with an empty or null token counts as signed out.
        return user != null && !TextUtils.isEmpty(user.token);
    }

    public synchronized String getToken() {
        return user == null ? "" : user.token;
    }

    public synchronized long getUserId() {
        // -1 stands for no user.
        return user == null ? -1 : user.id;
    }

    /**
     * How the current user signed in (100 password, 200 SMS, 300 third party, ...), 0 when nobody
     * is signed in.
     */
    public int getLoginType() {
        // Read straight from preferences, outside the lock; saveUser writes 0 here when the user
        // is cleared.
        return preferences.getInt(KEY_LOGIN_TYPE, 0);
    }

    /**
     * Keeps the user and how it signed in, without telling the listeners.
     */
    public synchronized void saveUser(User user, int loginType) {
        this.user = user;
        // apply updates the in-memory preferences at once and writes to disk in the background.
        // Clearing the user also resets the login type to 0, whatever loginType was passed.
        preferences.edit().putString(KEY_USER, user == null ? null : gson.toJson(user))
                .putInt(KEY_LOGIN_TYPE, user == null ? 0 : loginType).apply();
    }

    public void loginSuccess(User user, int loginType) {
        saveUser(user, loginType);
        loginSubject.onNext(new LoginEvent(LoginEventType.login, user));
    }

    public void logout() {
        // The old user is read before clearing, so the logout event can say who left.
        User old = getUser();
        saveUser(null, 0);
        loginSubject.onNext(new LoginEvent(LoginEventType.logout, old));
    }

    public void cancelLogin() {
        loginSubject.onNext(new LoginEvent(LoginEventType.cancel, null));
    }

    public Observable<LoginEvent> loginEventObservable() {
        return loginSubject;
    }

    /**
     * Opens the app's sign-in screen, which answers the passport's login action.
     */
    public void startLogin(Context context) {
        Intent intent = new Intent("com.meituan.android.intent.action.login");
        // setPackage limits resolution to activities of the app's own package.
        intent.setPackage(context.getPackageName());
        if (!(context instanceof android.app.Activity)) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            // With no screen to open, listeners get a cancel event instead, so a login flow
            // waiting on the stream still ends.
            cancelLogin();
        }
    }

    public enum LoginEventType {
        login, logout, cancel, update
    }

    public static class LoginEvent {
        public final LoginEventType type;
        public final User user;

        public LoginEvent(LoginEventType type, User user) {
            this.type = type;
            this.user = user;
        }
    }
}
