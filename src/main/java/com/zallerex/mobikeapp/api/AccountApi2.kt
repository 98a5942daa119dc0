/*
 * Declares account calls whose bodies are supplied natively through Kotlin's external modifier and
 * return an Rx Completable, a Single or nothing. Each of the three classes calls
 * Installer.installClass with its own class object from a static initializer, so that call runs
 * when the class is first loaded.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.VerifyResponse
import com.zallerex.mobikeapp.data.YandexRedirect
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import mt.protect.Installer

class AccountApi2(private val api: ApiHub) {
    private external fun a(path: String, voice: Boolean, anonymous: Boolean, errorResId: Int): Completable

    external fun a(otp: String): Completable

    external fun a(mobile: String, voice: Boolean, anonymous: Boolean): Completable

    external fun a()

    external fun b(): Single<YandexRedirect>

    external fun b(otp: String): Single<VerifyResponse>

    // Callers use it: the sign-in screens report a new user's finished onboarding.
    external fun reportObFinish()

    // Callers use it: the e-mail binding screen syncs the server time.
    external fun syncTime()

    /**
     * A generic Consumer that keeps a reference to its owning AccountApi2; both its accept and its
     * one-argument Throwable method are native.
     */
    private class ResultConsumer<T>(private val accountApi: AccountApi2) : Consumer<T> {
        external fun a(t: Throwable)

        external override fun accept(t: T)

        companion object {
            init {
                Installer.installClass(ResultConsumer::class.java, 536870919)
            }
        }
    }

    /**
     * A singleton Action whose run body is native.
     */
    private object EmptyAction : Action {
        init {
            Installer.installClass(EmptyAction::class.java, 7)
        }

        external override fun run()
    }

    companion object {
        init {
            Installer.installClass(AccountApi2::class.java, -536870912)
        }

        @JvmStatic
        external fun a(
            accountApi: AccountApi2,
            mobile: String,
            voice: Boolean,
            anonymous: Boolean,
            defaultsMask: Int,
            marker: Any?
        ): Completable
    }
}
