/*
 * Builds the request bodies for the roaming-check, roaming-start and domain-map lookups and hands
 * each to the shared httpClient from InstanceHolderB. It returns the Single that httpClient.a
 * produces, passed through observeMainSingle. The two roaming calls serialise a Gson JsonObject to
 * a JSON string, while the domain lookup sends a plain string map. The class keeps no state, so
 * every call builds a fresh body.
 */
package zallerex.android.mustang.repository

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single
import zallerex.android.mustang.model.CheckRoamingResponse
import zallerex.android.mustang.model.DomainMapLocationResponse
import zallerex.android.mustang.model.RoamingStartResponse
import timber.log.Timber

class RoamingRepository {

    /**
     * Coordinates go in as JSON numbers, e.g. lat 1.3 and lon 103.8 become
     * {"lat":1.3,"lon":103.8}.
     */
    fun checkRoaming(lat: Double, lon: Double): Single<CheckRoamingResponse> {
        val jsonObj = JsonObject().apply {
            addProperty("lat", lat)
            addProperty("lon", lon)
        }
        Timber.d("check roaming: $jsonObj")
        val json = Gson().toJson(jsonObj)
        val apiClient = InstanceHolderB.getInstance().httpClient
        return apiClient.a(
            "/api/mustang/checkroaming",
            json,
            parser = CheckRoamingResponse
        ).observeMainSingle()
    }

    fun startRoaming(lat: Double, lon: Double, taskId: String): Single<RoamingStartResponse> {
        val jsonObj = JsonObject().apply {
            addProperty("lat", lat)
            addProperty("lon", lon)
            // The body key is taskID with a capital ID, unlike the Kotlin parameter name.
            addProperty("taskID", taskId)
        }
        Timber.d("roaming start: $jsonObj")
        val json = Gson().toJson(jsonObj)
        val apiClient = InstanceHolderB.getInstance().httpClient
        return apiClient.a(
            "/api/mustang/roamingstart",
            json,
            parser = RoamingStartResponse
        ).observeMainSingle()
    }

    fun fetchDomainMap(domain: String, lat: Double, lon: Double): Single<DomainMapLocationResponse> {

        // Values are sent as text via Double.toString, so small magnitudes switch to exponent
        // form, e.g. 0.0001 becomes "1.0E-4".
        val params = HashMap<String, String>().apply {
            put("domain", domain)
            put("lat", lat.toString())
            put("lon", lon.toString())
        }
        val apiClient = InstanceHolderB.getInstance().httpClient
        return apiClient.a(
            ApiClient.domainMapUrl,
            params,
            DomainMapLocationResponse
        ).observeMainSingle()
    }

}
