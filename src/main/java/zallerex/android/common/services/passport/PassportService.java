/*
 * Declares what the app's sign-in implementation must offer: facts about the signed-in rider,
 * screens for login, country choice, registration steps and resets, and a stream of sign-in state.
 * Services.SessionManager.endSession reaches it through the registrations and calls logout.
 */
package zallerex.android.common.services.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.reactivex.Observable;

/**
 * The sign-in service: the signed-in rider's session and the screens of sign-in and registration.
 * The app registers its implementation with the ServiceLocator at start.
 */
public interface PassportService {
    /** The statistics session of this run. */
    String getSession();

    boolean isLoggedIn();

    /**
     * Called by Services.SessionManager.endSession once the app has signed out.
     */
    void logout();

    /** Whether a server session is kept for the signed-in rider. */
    boolean hasSession();

    String getToken();

    String getMobileNo();

    /** The rider's id, empty when nobody is signed in. */
    String getUserId();

    /** The rider's id at the partner's sign-in, empty when there is none. */
    String getMtUserId();

    String getEmail();

    boolean hasPassword();

    void startLogin(Context context);

    /**
     * The login result comes back to the activity's onActivityResult under requestCode.
     */
    void startLoginForResult(Activity activity, int requestCode);

    /** Emits whether a rider is signed in, at once and on each change. */
    Observable<Boolean> getLoginObservable();

    boolean needSelectCountry();

    boolean startCountrySelect(Context context);

    boolean needRegisterStep();

    void startRegisterStep(Context context);

    IPassportStatus getPassportStatus();

    void startPasswordReset(Context context);

    void startEmailReset(Context context);

    Intent getIdCardIntent(Context context);

    void clearCookies();
}
