/*
 * Turns a user action into a JSON event and uploads it in the background through InstanceHolderB's
 * api. enqueue builds the payload string right away, so its time and location are those at the
 * call, and passes it to JobIntentService as an intent extra. onHandleWork later reads the string
 * back and uploads it. If enqueuing throws, the same string is uploaded directly on the io
 * scheduler instead.
 */
package com.zallerex.mobikeapp.service

import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.JobIntentService
import com.google.gson.JsonObject
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.util.LocationProviderHolder
import com.zallerex.utils.DeviceIdSource
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class UploadParkAwardDataIntentService : JobIntentService() {

	override fun onHandleWork(intent: Intent) {
		// Intents with any other action are ignored, so only intents built by enqueue lead to an
		// upload.
		if (ACTION_UPLOAD_DATA == intent.action) {
			val info = intent.getStringExtra(EXTRA_INFO)
			uploadData(info)
		}
	}

	private fun uploadData(data: String) {
		// Upload errors are handed to ErrorHandler.ignoreAction, and a successful result needs no
		// handling.
		InstanceHolderB.getInstance().api.uploadEventData(data)
				.subscribe({ }, { ErrorHandler.ignoreAction(it) })
	}

	companion object {
		private const val ACTION_UPLOAD_DATA = "com.zallerex.mobikeapp.service.action.ACTION_UPLOAD_DATA"

		private const val EXTRA_INFO = "com.zallerex.mobikeapp.service.extra.info"

		fun enqueue(context: Context, userAction: Int, extraInfo: JsonObject) {
			val intent = Intent(context, UploadParkAwardDataIntentService::class.java)
			val finalData = buildPayload(userAction, extraInfo)

			intent.action = ACTION_UPLOAD_DATA
			intent.putExtra(EXTRA_INFO, finalData)
			try {
				// Every call uses the same job id, 1001, which JobIntentService uses to group the
				// work for this service.
				JobIntentService.enqueueWork(context, UploadParkAwardDataIntentService::class.java, 1000 + 1, intent)
			} catch (e: Exception) {
				// Fallback path: the result and any error of this direct upload are both
				// discarded.
				Single.just(finalData).subscribeOn(Schedulers.io()).flatMap {
					val instanceB = InstanceHolderB.getInstance()
					instanceB.api.uploadEventData(finalData)
				}.subscribe({

				}, {

				})
			}
		}

		/**
		 * The result has the shape {imei, osVersion, eventData: {eventType: 0, eventId, time,
		 * userLongitude, userLatitude, extraInfo}}, and the two coordinates are left out when no
		 * last location is known.
		 */
		private fun buildPayload(userAction: Int, extraInfo: JsonObject): String {
			val data = JsonObject()
			data.addProperty("imei", DeviceIdSource.getUnionId())
			data.addProperty("osVersion", Build.VERSION.SDK_INT)

			val event = JsonObject()
			event.addProperty("eventType", 0)
			event.addProperty("eventId", userAction)
			event.addProperty("time", System.currentTimeMillis())

			val locationService = LocationProviderHolder.getProvider()
			val location = locationService.lastLatLng
			if (location != null) {
				event.addProperty("userLongitude", location.longitude)
				event.addProperty("userLatitude", location.latitude)
			}

			event.add("extraInfo", extraInfo)
			data.add("eventData", event)
			return data.toString()
		}
	}
}
