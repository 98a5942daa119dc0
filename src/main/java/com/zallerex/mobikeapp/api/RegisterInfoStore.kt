/*
 * Keeps the user's registration details as an RxJava observable value. A lazy
 * BehaviorObservableProperty is seeded from buildRegisterInfo, which reads saved preferences when
 * a user is logged in and returns RegisterInfo.empty otherwise. Each instance registers itself
 * with the default EventBus when built, so the four handlers receive age, level, password/email
 * and counted events. Those handlers, subscribeActual, the store getter, getRegisterInfo and
 * getValue are all native (external) methods.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.android.app.androidApp
import com.zallerex.mobikeapp.data.RegisterInfo
import com.zallerex.mobikeapp.model.event.AgeConfirmedEvent
import com.zallerex.mobikeapp.model.event.CountedEvent
import com.zallerex.mobikeapp.model.event.LevelChangeEvent
import com.zallerex.mobikeapp.model.event.PasswordEmailChangeEvent
import com.zallerex.mobikeapp.model.utils.AppPreferences
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.rxjava.BehaviorObservableProperty
import com.zallerex.rxjava.ValueObservable
import io.reactivex.Observer
import mt.protect.Installer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RegisterInfoStore(private val api: ApiHub) : ValueObservable<RegisterInfo>() {
    // Lazily creates the store seeded with the current register info.
    private val storeDelegate = lazy { BehaviorObservableProperty(buildRegisterInfo()) }

    init {
        // Registering in the constructor means only events posted after construction reach the
        // handlers. EventBus rejects classes with no @Subscribe method, and the handlers below
        // meet that rule.
        EventBus.getDefault().register(this)
    }

    /**
     * No threadMode is given, so EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    external fun onDeprecatedAgeConfirmed(event: AgeConfirmedEvent)

    @Subscribe
    external fun onDeprecatedLevelChange(event: LevelChangeEvent)

    @Subscribe
    external fun onDeprecatedPasswordEmailChange(event: PasswordEmailChangeEvent)

    @Subscribe
    external fun onDeprecated(event: CountedEvent)

    /**
     * RxJava calls this hook for each subscribe call on this observable.
     */
    override external fun subscribeActual(observer: Observer<in RegisterInfo>)

    val store: BehaviorObservableProperty<RegisterInfo>
        external get

    external fun getRegisterInfo(): RegisterInfo

    override external fun getValue(): RegisterInfo

    companion object {
        init {
            // Companion init runs inside the outer class's static initializer, so this call
            // happens before any instance is constructed.
            Installer.installClass(RegisterInfoStore::class.java, -2145386496)
        }

        fun buildRegisterInfo(): RegisterInfo {
            // A logged-out session returns the shared empty value without reading any preferences.
            return if (!ApiManager.getInstance().userSession.isLoggedIn) {
                RegisterInfo.empty
            } else {
                // Arguments are positional, so their order must match RegisterInfo's constructor.
                // Every call reads fresh values: twelve from UserPreferences and the requested
                // deposit from AppPreferences.
                RegisterInfo(
                    UserPreferences.getInstance().country,
                    UserPreferences.getInstance().currency,
                    UserPreferences.getInstance().getDynamicStripeToken(androidApp),
                    AppPreferences.getInstance().requestedDeposit,
                    UserPreferences.getInstance().getMiniAge(androidApp),
                    UserPreferences.getInstance().isConsentCollected(androidApp),
                    UserPreferences.getInstance().getRegisterProgress(androidApp),
                    UserPreferences.getInstance().getUsername(androidApp),
                    UserPreferences.getInstance().getIdCode(androidApp),
                    UserPreferences.getInstance().getVerifyComment(androidApp),
                    UserPreferences.getInstance().isCountrySelected(androidApp),
                    UserPreferences.getInstance().getPasswordState(androidApp),
                    UserPreferences.getInstance().getProfileEmail(androidApp)
                )
            }
        }
    }
}
