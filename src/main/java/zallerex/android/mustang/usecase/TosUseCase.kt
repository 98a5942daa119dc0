/*
 * Decides whether the logged-in user must see the terms of service for a country, and records the
 * user's answer. checkTermsOfService picks a country code, fetches the contract status, and then
 * either reports acceptance or asks the owner to show the terms. The owner then calls
 * updateContractStatus; when that request succeeds, acceptance is reported only if accepted is
 * true. The class holds no state, results reach the owner through TosCallback, and request errors
 * are only logged.
 */
package zallerex.android.mustang.usecase

import com.zallerex.common.util.buildMap
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.data.CountryEnum
import com.zallerex.mobikeapp.data.TosInfo
import com.zallerex.rxjava.observeMainSingle
import org.snailya.kotlinparsergenerator.d
import timber.log.Timber

class TosUseCase(private val callback: TosCallback) {
    interface TosCallback {
        // show terms of service
        fun showTermsOfService(tosInfo: TosInfo)

        // terms of service accepted
        fun onTermsAccepted()
    }

    fun checkTermsOfService() {
        Timber.d("update terms of service")

        if (!InstanceHolderB.getInstance().loginManager.isLoggedIn) {
            Timber.d("not logged in")
            return
        }

        val userId = InstanceHolderB.getInstance().loginManager.userId
        if (userId.isNullOrBlank()) {
            Timber.d("user id is $userId")
            return
        }

        // The configured country is used first. Otherwise, a known location outside China gives
        // Singapore, while no location or a location in China gives China.
        var country: CountryEnum? = InstanceHolderB.getInstance().operationConfigHolder.getValue()?.country
        if (country == null) {
            val location = LocationServices.locationProvider.locationStream.getValue()
            country = if (location != null && !location.isChina()) CountryEnum.Singapore else CountryEnum.China
        }
        fetchContractStatus(userId, country.id.toString())
    }

    fun updateContractStatus(tosInfo: TosInfo, accepted: Boolean) {
        val userId = InstanceHolderB.getInstance().loginManager.userId
        if (userId.isNullOrBlank()) {
            Timber.d("user id is $userId")
            return
        }
        changeContractStatus(userId, tosInfo, accepted)
    }

    private fun showTermsOfService(tosInfo: TosInfo) {
        Timber.d("show terms of service")
        callback.showTermsOfService(tosInfo)
    }

    private fun onTermsAccepted(tosInfo: TosInfo) {
        Timber.d("on terms of service accepted, ${tosInfo.url}")
        callback.onTermsAccepted()
    }

    /**
     * Notifies acceptance immediately, without contacting the server or checking login.
     */
    fun acceptTermsOfService() {
        callback.onTermsAccepted()
    }

    private fun fetchContractStatus(userId: String, countryCode: String) {
        InstanceHolderB.getInstance().httpClient.a(
            "/api/user/usercontract/getcontractstatus",
            buildMap("countryCode", countryCode),
            parser = TosInfo
        ).observeMainSingle().subscribe({ resp ->
            if (resp.status == 0) {
                // agree
                callback.onTermsAccepted()
            } else {
                // A non-zero status means the terms are not yet agreed. A user who read and
                // disagreed is not prompted again; otherwise the terms are shown only when url or
                // popUrl has text.
                if (resp.readButDisagree) {
                    // user denied
                    Timber.d("do not show terms of service. readButDisagree:${resp.readButDisagree}, url:${resp.url}")
                } else {
                    if (!resp.url.isNullOrBlank() ||
                            !resp.popUrl.isNullOrBlank()) {
                        showTermsOfService(resp)
                    } else {
                        // nothing to show
                        Timber.d("do not show terms of service. readButDisagree:${resp.readButDisagree}, url:${resp.url}")
                    }
                }
            }
        }, {
            Timber.d(it)
        })
    }

    /**
     * Sends status 0 when accepted and 1 when declined, along with userId and tosInfo.type.
     */
    private fun changeContractStatus(userId: String, tosInfo: TosInfo, accepted: Boolean) {
        InstanceHolderB.getInstance().httpClient.a(
            "/api/user/usercontract/changecontractstatus",
            buildMap("userId", userId, "type", tosInfo.type, "status", if (accepted) 0 else 1),
            parser = d.d()
        ).observeMainSingle().subscribe({
            // A recorded decline produces no callback. Acceptance goes through onTermsAccepted,
            // which logs the url before notifying the owner.
            if (accepted) {
                onTermsAccepted(tosInfo)
            }
        }, {
            Timber.d(it)
        })
    }
}
