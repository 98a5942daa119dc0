/*
 * Drives a two-stage roaming flow: a domain-map lookup for the current location, then, for a
 * cross-region result, a roaming check followed by repeated roaming-start requests until the
 * server returns a new token or the request fails. checkHttpDns must succeed first, because
 * checkRoaming proceeds only when the stored domainMapData says crossRegion. The flags
 * isHttpDnsChecking and isRoamingChecking stop overlapping requests, and checkRoamingData carries
 * the taskID that resumeRoaming reuses on each poll. Outcomes reach the owner only through
 * RoamingCallback, and polling is re-entered through a Handler message rather than by recursion.
 */
package zallerex.android.mustang.usecase

import android.os.Handler
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import zallerex.android.mustang.model.CheckRoamingData
import zallerex.android.mustang.model.DomainMapLocationData
import zallerex.android.mustang.model.DomainParseData
import zallerex.android.mustang.model.RoamingStartData
import zallerex.android.mustang.repository.RoamingRepository
import timber.log.Timber

class RoamingUseCase(private val callback: RoamingCallback) {
    interface RoamingCallback {
        fun onCrossCountry()
        fun onRoamingToken(task: String, token: String)
        fun onRoamingFailed(task: String, failCode: Int)
        fun onRoamingProgress(task: String, progress: Int)
    }

    private var isRoamingChecking = false
    private var isHttpDnsChecking = false
    private var domainMapData: DomainMapLocationData? = null
    private var checkRoamingData: CheckRoamingData? = null

    private val repository: RoamingRepository = RoamingRepository()
    /**
     * No Looper is passed, so this binds to the Looper of the thread that constructs the use case.
     * A CHECK_ROAMING message runs resumeRoaming there and returns true to mark it handled, while
     * any other what is left unhandled.
     */
    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            CHECK_ROAMING -> {
                resumeRoaming()
                true
            }
            else -> false
        }
    })

    fun checkHttpDns() {
        Timber.i("checkHttpDNS was triggered")
        if (isHttpDnsChecking) {
            return
        }
        // A new lookup is also refused while an earlier roaming check is still in flight.
        if (isRoamingChecking) {
            return
        }

        Timber.d("check HttpDNS")

        val location = LocationServices.locationProvider.locationStream.getValue()
        if (location != null) {
            val domains = "${getBaseDomain()},${getMainDomain()},${getTaxiDomain()}"
            repository.fetchDomainMap(domains, location.latitude, location.longitude)
                .doOnSubscribe {
                    isHttpDnsChecking = true
                }
                .subscribe({ response ->

                    domainMapData = response.data
                    try {
                        updateBaseDomains(domainMapData?.domainInfos)
                        // Cross-country takes priority: when both flags are true, only
                        // onCrossCountry fires and no roaming check starts.
                        if (domainMapData?.crossCountry == true) {
                            callback.onCrossCountry()
                        } else if (domainMapData?.crossRegion == true) {
                            checkRoaming()
                        }
                    } catch (e: Exception) {
                        Timber.d(e)
                    } finally {
                        isHttpDnsChecking = false
                    }
                }, {
                    isHttpDnsChecking = false
                    Timber.d(it)
                })
        } else {
            Timber.d("location is null")
        }
    }

    private fun updateBaseDomains(domains: List<DomainParseData>?) {
        if (domains == null) {
            return
        }
        Timber.i("update base domain: ${domains.size}")
        for (domain in domains) {
            Timber.d("domain: ${domain.domain}")
        }
        // Each entry is matched by rawDomain against the three fixed names. Unmatched entries are
        // ignored, and for repeated rawDomain values the last entry wins.
        for (domain in domains) {
            if (domain.rawDomain == getBaseDomain()) {
                ApiClient.getInstance().token = domain.domain
            }
            if (domain.rawDomain == getMainDomain()) {
                ApiClient.baseUrl = domain.domain
            }
            if (domain.rawDomain == getTaxiDomain()) {
                ApiClient.deviceId = domain.domain
            }
        }
    }

    fun checkRoaming() {
        Timber.d("check roaming")
        // Checks run in order: already checking, logged in, country chosen, consent collected,
        // then the stored crossRegion flag. The first one that fails returns after a log line.
        if (isRoamingChecking) {
            Timber.d("check roaming is running")
            return
        }
        if (!InstanceHolderB.getInstance().loginManager.isLoggedIn) {
            Timber.d("not loggedIn")
            return
        }
        val registerInfo = InstanceHolderB.getInstance().api.riderApi.getRegisterInfo()
        if (registerInfo.needSelectCountry) {
            Timber.d("need select country")
            return
        }
        if (registerInfo.needCollectConsent) {
            Timber.d("need collect consent")
            return
        }
        // domainMapData is set only by checkHttpDns, so before a successful lookup this branch is
        // skipped without a log.
        if (domainMapData?.crossRegion == true) {
            val location = LocationServices.locationProvider.locationStream.getValue()
            if (location != null) {
                requestRoamingCheck(location.latitude, location.longitude)
            } else {
                Timber.d("no valid location")
            }
        }
    }

    /**
     * Needs the taskID left by a successful roaming check. With a task but no location it returns
     * quietly, and without a task it logs an error.
     */
    fun resumeRoaming() {
        checkRoamingData?.let {
            val task = it.taskID
            if (!task.isNullOrEmpty()) {
                val location = LocationServices.locationProvider.locationStream.getValue()
                if (location != null) {
                    startRoaming(location.latitude, location.longitude, task)
                }
                return
            }
        }
        Timber.e("Should do start roaming operation at first")
    }

    private fun requestRoamingCheck(lat: Double, lon: Double) {
        repository.checkRoaming(lat, lon)
            .doOnSubscribe { isRoamingChecking = true }
            .subscribe({ resp ->
                if (resp.code != 0) {
                    checkRoamingData = null
                } else {
                    checkRoamingData = resp.data
                    if (checkRoamingData?.roamingCheck == true) {
                        resumeRoaming()
                    }
                }
                // Cleared only after resumeRoaming has been called, so the flag still reads true
                // while the first roaming-start request is issued.
                isRoamingChecking = false
            }, {
                Timber.d(it)
                isRoamingChecking = false
            })
    }

    private fun startRoaming(lat: Double, lon: Double, taskId: String) {
        callback.onRoamingProgress(taskId, 0)
        repository.startRoaming(lat, lon, taskId)
            .subscribe({ resp ->
                if (resp.code != 0) {
                    onRoamingStartFailed(taskId, resp.code, resp.message)
                } else {
                    onRoamingStarted(taskId, resp.data)
                }
            }, {
                Timber.d(it)
                // Transport errors reach onRoamingFailed with code 0 and an empty message.
                onRoamingStartFailed(taskId, 0, "")
            })
    }

    private fun onRoamingStarted(task: String, data: RoamingStartData) {
        Timber.d("start roaming success, task:$task, progress:${data.progress}, token:${data.newToken}")

        val newToken = data.newToken
        // A null or blank token means the task is still running. The message has no delay, so
        // polling repeats as soon as the Handler processes it and each reply arrives.
        if (newToken.isNullOrBlank()) {
            callback.onRoamingProgress(task, data.progress)
            // no token yet: start roaming again to poll the progress
            handler.obtainMessage(CHECK_ROAMING).sendToTarget()
        } else {
            callback.onRoamingToken(task, newToken)
        }
    }

    private fun onRoamingStartFailed(task: String, code: Int, message: String) {
        Timber.d("start roaming failed, task:$task, code:$code, message:$message")

        callback.onRoamingFailed(task, code)
        // Dropping queued CHECK_ROAMING messages ends any polling cycle for this use case.
        handler.removeMessages(CHECK_ROAMING)
    }

    private fun getBaseDomain() = "app2.bikeshare.example"
    private fun getMainDomain() = "m3.bikeshare.example"
    private fun getTaxiDomain() = "taxi2.bikeshare.example"

    companion object {
        private val CHECK_ROAMING = 1000
    }
}
