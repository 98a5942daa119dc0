/*
 * Builds a multipart form for an occupied-ID complaint and posts it through the shared API hub.
 * Each image becomes a repeated "images" part named by its map key. The ID name, ID number, delta
 * and occupied type are added as text fields, and the user id only when the account service
 * reports a login.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.UploadResponse
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single
import zallerex.android.common.services.ServiceLocator
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object OccupiedIdUploader {

    fun uploadOccupiedId(
            occurType: String,
            idCardName: String,
            idCardNo: String,
            delta: String,
            images: Map<String, ByteArray>
    ): Single<UploadResponse> {

        val multipartBodyBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)

        images.entries.forEach {
            multipartBodyBuilder.addFormDataPart(
                "images",
                it.key,
                RequestBody.create(MediaType.parse("image/*"), it.value)
            )
        }
        multipartBodyBuilder.addFormDataPart("idcard_name", idCardName)
        multipartBodyBuilder.addFormDataPart("idcard_number", idCardNo)
        multipartBodyBuilder.addFormDataPart("delta", delta)
        multipartBodyBuilder.addFormDataPart("occupied_type", occurType)

        // Logged-out uploads leave out the userid field entirely rather than sending an empty
        // value.
        if (ServiceLocator.getInstance().getAccountService().isLoggedIn())
            multipartBodyBuilder.addFormDataPart("userid", ServiceLocator.getInstance().getAccountService().getUserId())

        // cacheSingle wraps the request after observeMainSingle, so results are delivered through
        // the API hub's wrapper on the main thread.
        return ApiHubHolder.getInstance().cacheSingle(ApiHubHolder.getInstance().okHttpClient.a(
                            "/api/user/complaint/occupied-id",
                UploadResponse.Companion,
                multipartBodyBuilder.build()
        ).observeMainSingle()
        )
    }

}
