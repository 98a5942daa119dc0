/*
 * Loads a bitmap through Picasso and passes each non-null result to the subclass's onBitmapLoaded.
 * A request with a remote URL starts on target and is parked in pendingRequest. When onPrepareLoad
 * fires, the parked request is cleared and the local resource starts loading on localTarget. A
 * remote bitmap that arrives cancels the local load, so the subclass may get the local image first
 * and the remote one after it.
 */
package com.zallerex.glide

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.squareup.picasso.Target

abstract class BitmapLoader {
    /**
     * The two targets are fields so the loader keeps them referenced for its whole life while
     * Picasso loads into them.
     */
    private val target : Target = BitmapTarget()
    private val localTarget : Target = BitmapTarget()
    private var picasso : Picasso? = null
    private var pendingRequest: BitmapRequestData? = null

    inner class BitmapTarget : Target {
        override fun onBitmapFailed(errorDrawable: Drawable?) = Unit

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            if (bitmap != null) {
                // The remote bitmap ends a local load still running, so it cannot be replaced by it.
                if (this === target) {
                    picasso?.cancelRequest(localTarget)
                }
                this@BitmapLoader.onBitmapLoaded(bitmap)
            }
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            // Both targets run this code. Because pendingRequest is cleared first, only the first
            // onPrepareLoad starts the local load, and any later call finds null.
            pendingRequest?.run {
                pendingRequest = null
                loadRequest(this)
            }
        }
    }

    private fun loadRequest(bmpReq : BitmapRequestData) {
        // Without a Picasso instance nothing loads and no callback ever fires.
        val a = picasso ?: return
        a.load(bmpReq.local)
                .run { applyTransformations(bmpReq, this).into(localTarget) }
    }

    private fun applyTransformations(reqData: BitmapRequestData, reqCreator: RequestCreator): RequestCreator {
        // Skipping the memory cache means the result is neither read from it nor stored in it.
        if (reqData.skipMemoryCache) {
            reqCreator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
        }
        if (reqData.transformations.isEmpty()) {
            return reqCreator
        }

        return reqCreator.transform(reqData.transformations)
    }

    abstract fun onBitmapLoaded(bitmap: Bitmap)

    /**
     * With a remote URL, the remote image loads first and the local one follows through
     * onPrepareLoad. Without one, the local resource loads directly. Local loads use their own target.
     */
    fun loadBitmap(request : BitmapRequestData, picassoInstance: Picasso?) {
        this.picasso = picassoInstance

        if (request.remote != null) {
            pendingRequest = request
            this.picasso?.load(request.remote)
                    ?.run { applyTransformations(request, this).into(target) }

            return
        }


        loadRequest(request)
    }

    /**
     * Cancels both targets. A parked pendingRequest is not cleared here.
     */
    fun cancel() {
        picasso?.cancelRequest(target)
        picasso?.cancelRequest(localTarget)
    }
}
