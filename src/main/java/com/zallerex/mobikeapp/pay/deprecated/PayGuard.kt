/*
 * Declares a payment guard whose every method is external, implemented in native code. Each class
 * and companion binds its natives through Installer.installClass in a companion init block, which
 * runs when the enclosing class is initialized, before any of its natives can be called. Several
 * nested classes hold the guard and receive account-action results, WxPayHelper pay results, HTTP
 * responses or dialog clicks; the Runnable tasks hold a handler or callback instead.
 */
package com.zallerex.mobikeapp.pay.deprecated

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.zallerex.android.app.LifecycleHost
import com.zallerex.common.model.asynchttp.StringHttpHandler
import com.zallerex.mobikeapp.pay.util.WxPayHelper
import com.zallerex.mobikeapp.util.UserAccountManager
import mt.protect.Installer
import okhttp3.Headers

class PayGuard(val provider: LifecycleHost) {

    companion object {
        init {
            // Registers the native implementations of this class and its companion
            Installer.installClass(PayGuard::class.java, -1069547519)
            // The companion compiles to its own JVM class holding showGuard and isGuarded, so it
            // needs its own registration.
            Installer.installClass(PayGuard.Companion::class.java, 1077936129)
        }

        /**
         * These are companion members, so callers use them as PayGuard.showGuard(...) and
         * PayGuard.isGuarded(...) with no instance.
         */
        external fun showGuard(context: Context)

        external fun showGuard(context: Context, isForceGuard: Boolean, forceGuard: Boolean)

        external fun isGuarded(activity: Activity): Boolean

        /**
         * Holds a flag and a Context rather than a PayGuard, so its onClick works without any
         * guard instance.
         */
        private class GuardConfirmClickListener(
                private val isGuard: Boolean,
                private val context: Context
        ) : DialogInterface.OnClickListener {
            companion object {
                init {
                    Installer.installClass(GuardConfirmClickListener::class.java, 541065217)
                }
            }

            override external fun onClick(dialog: DialogInterface?, which: Int)
        }
    }

    external fun setGuardEnabled(enabled: Boolean)

    // LoginGuards calls this.
    external fun start()

    /**
     * Public adapter that lets UserAccountManager report success, or a failure code with an
     * optional message, to the guard it wraps.
     */
    class ResultCallbackAdapter(private val guard: PayGuard) : UserAccountManager.ActionCallback {
        companion object {
            init {
                Installer.installClass(ResultCallbackAdapter::class.java, 541065220)
            }
        }

        override external fun onSuccess()

        override external fun onFailure(code: Int, message: String?)
    }

    private external fun requestGuardStatus()

    private external fun showFailureDialog()

    private external fun notifyGuardUpdate()

    private external fun showConfirmDialog()

    private external fun handlePayFailure()

    private external fun clearGuardState()

    /**
     * Private, so only PayGuard's code can create it; its onResult gets the pay result as an Int
     * error code.
     */
    private class PayResultHandler(private val guard: PayGuard) : WxPayHelper.PayResultListener {
        companion object {
            init {
                Installer.installClass(PayResultHandler::class.java, 1077936132)
            }
        }

        override external fun onResult(error: Int)

        // A Runnable that keeps the PayResultHandler it is given, so its run can reach that
        // handler and, through it, the guard.
        class PayResultTask(val handler: PayResultHandler) : Runnable {
            companion object {
                init {
                    Installer.installClass(PayResultTask::class.java, -2143289343)
                }
            }

            override external fun run()
        }
    }

    /**
     * Overrides onStart as well as the result callbacks, so it is told when a request begins;
     * PayHttpCallback below does not override it.
     */
    class ServerHttpCallback(private val guard: PayGuard) : StringHttpHandler() {
        companion object {
            init {
                Installer.installClass(ServerHttpCallback::class.java, 1077936133)
            }
        }

        override external fun onStart()

        override external fun onSuccess(statusCode: Int, headers: Headers?, body: String)

        override external fun onFailure(statusCode: Int, headers: Headers?, body: String, error: Throwable)

        class ServerCallbackTask(private val callback: ServerHttpCallback) : Runnable {
            companion object {
                init {
                    Installer.installClass(ServerCallbackTask::class.java, 1614807041)
                }
            }

            override external fun run()
        }
    }

    class PayHttpCallback(private val guard: PayGuard) : StringHttpHandler() {
        companion object {
            init {
                Installer.installClass(PayHttpCallback::class.java, 541065221)
            }
        }

        override external fun onSuccess(statusCode: Int, headers: Headers?, body: String)

        override external fun onFailure(
                statusCode: Int,
                headers: Headers?,
                body: String,
                error: Throwable
               )
    }

    /**
     * Unlike GuardConfirmClickListener, this listener keeps a reference to the guard.
     */
    private class DeprecatedDialogClickListener(private val guard: PayGuard) :
            DialogInterface.OnClickListener {
        companion object {
            init {
                Installer.installClass(DeprecatedDialogClickListener::class.java, -1606418431)
            }
        }

        override external fun onClick(dialog: DialogInterface?, which: Int)
    }

}
