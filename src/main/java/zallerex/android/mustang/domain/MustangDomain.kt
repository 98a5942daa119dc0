/*
 * Runs a terms-of-service check and a roaming check for a lifecycle-bound screen and reports the
 * results to a RoamingView. Each resume starts roamingUseCase.checkHttpDns. A reported country
 * crossing makes tosUseCase check the terms again. Terms that arrive are kept in pendingTos and
 * shown only while resumed, and accepted terms lead to checkRoaming. On success the token goes to
 * ApiClient.tokenSubject; success, failure and destroy all clear the terms state.
 */
package zallerex.android.mustang.domain

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import com.zallerex.mobikeapp.data.TosInfo
import zallerex.android.mustang.usecase.RoamingUseCase
import zallerex.android.mustang.usecase.TosUseCase
import timber.log.Timber

class MustangDomain(private val lifecycle: Lifecycle, private val view: RoamingView) : LifecycleObserver {

    interface RoamingView {
        fun showTosDialog(tosInfo: TosInfo)
        fun showProgress(progress: Int)
        fun onSucceeded()
        fun onFailed()
    }

    /**
     * Set true by confirmTos and declineTos, and reset to false by newly arrived terms, a country
     * crossing and clearState.
     */
    private var dialogShown = false
    /**
     * Last terms received from tosUseCase, which confirmTos needs for the contract update; null
     * before any terms arrive and after clearState.
     */
    private var pendingTos: TosInfo? = null

    private val roamingListener = object : RoamingUseCase.RoamingCallback {
        override fun onCrossCountry() {
            // 再检查一遍TOS
            dialogShown = false
            tosUseCase.checkTermsOfService()
        }

        override fun onRoamingProgress(taskId: String, progress: Int) {
            showRoamingProgress(progress)
        }

        override fun onRoamingToken(taskId: String, token: String) {
            onRoamingSuccess(taskId, token)
        }

        override fun onRoamingFailed(taskId: String, code: Int) {
            onRoamingFailure(taskId, code)
        }
    }

    private val tosListener = object : TosUseCase.TosCallback {

        override fun showTermsOfService(tosInfo: TosInfo) {
            pendingTos = tosInfo
            dialogShown = false
            // Routed through the outer helper so the dialog is only shown while the lifecycle is
            // resumed; pendingTos is set either way.
            this@MustangDomain.showTosDialog(tosInfo)
        }

        override fun onTermsAccepted() {
            // do check roaming
            roamingUseCase.checkRoaming()
        }
    }

    /**
     * Property initializers run in declaration order, so the listener objects above must already
     * exist when these constructors receive them.
     */
    private val roamingUseCase: RoamingUseCase = RoamingUseCase(roamingListener)
    private val tosUseCase: TosUseCase = TosUseCase(tosListener)

    // Registered after the use cases, as a lifecycle already resumed dispatches ON_RESUME here.
    init {
        lifecycle.addObserver(this)
    }

    fun confirmTos() {
        // With no pending terms no contract update is sent, but the dialog still counts as
        // handled.
        pendingTos?.apply {
            tosUseCase.updateContractStatus(this, true)
        }
        dialogShown = true
    }

    fun declineTos() {
        tosUseCase.acceptTermsOfService()
        dialogShown = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun onResume() {
        // Runs on every resume, including the ON_RESUME dispatched at registration when the
        // lifecycle is already resumed.
        roamingUseCase.checkHttpDns()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        clearState()
    }

    private fun clearState() {
        dialogShown = false
        pendingTos = null
    }

    private fun showTosDialog(info: TosInfo) {
        // For example, terms that arrive while only STARTED are just logged here, but they stay in
        // pendingTos.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            // 只有在resumed state以上才能显示dialog
            view.showTosDialog(info)
        } else {
            Timber.d(" do not show dialog: ${lifecycle.currentState.name}")
        }
    }

    private fun showRoamingProgress(progress: Int) {
        Timber.d("show roaming progress:$progress")
        view.showProgress(progress)
    }

    private fun onRoamingSuccess(taskId: String, token: String) {
        Timber.d("roaming success, $token")
        // The token is published before the view is told of success.
        ApiClient.tokenSubject.setValue(token)
        view.onSucceeded()
        // After this, confirmTos sends no contract update until new terms arrive.
        clearState()
    }

    private fun onRoamingFailure(taskId: String, code: Int) {
        Timber.d("roaming failed: task:$taskId, code:$code")
        view.onFailed()
        clearState()
    }
}
