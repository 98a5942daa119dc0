/*
 * Result screen for a finished car trip, built on hooks supplied by TripResultActivity. Top-view
 * setup creates a CarResultPresenter and loads the trip by order ID. Bottom-view setup asks the
 * presenter for rating tags for the current city, and the presenter hands them back through
 * onTagsLoaded to fill the evaluate view. Submitting stores the choice and forwards it with the
 * order ID.
 */
package com.zallerex.mobikeapp.car.trip.result

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.evaluate.model.DefaultRateDescriptions
import com.evaluate.model.EvaluateRateTags
import com.evaluate.model.EvaluateTag
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.EvaluateSubmitCallback
import com.zallerex.mobikeapp.car.EvaluateTagsCallback
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.util.LocationProviderHolder

class CarResultActivity : TripResultActivity(), EvaluateTagsCallback {

    private var presenter: EvaluateSubmitCallback? = null
    /**
     * Defaults to 5 until onSubmit overwrites it.
     */
    private var rating: Int = 5
    private var evaluateTags: List<EvaluateTag>? = null
    private var comment: String = ""

    companion object {

        /**
         * The keys come from the base class; putExtra accepts LocationPoint only because it is
         * Parcelable or Serializable.
         */
        fun newIntent(parent: Activity, orderId: String, locationA: LocationPoint, locationB: LocationPoint): Intent {
            val intent = Intent(parent, CarResultActivity::class.java)
            intent.putExtra(ARG_ORDER_ID, orderId)
            intent.putExtra(ARG_LOCATION_A, locationA)
            intent.putExtra(ARG_LOCATION_B, locationB)
            return intent
        }
    }

    override fun setupTopViews() {
        // The presenter is created here, so setupBottomViews before setupTopViews does nothing because
        // presenter is still null.
        presenter = CarResultPresenter(this)
        // getStringExtra returns null when the activity is started without this extra, for example
        // not through newIntent.
        val orderId = intent.getStringExtra(ARG_ORDER_ID)
        loadTrip(orderId)
    }

    override fun setupBottomViews() {
        // A null city name makes the presenter skip the request, so no tags are shown.
        presenter?.onText(LocationProviderHolder.getProvider().cityName)
    }

    override fun onDestroy() {
        // Clearing the presenter's view stops a late network reply from calling into a destroyed
        // activity; the cast is needed because the field has the interface type.
        if (presenter is CarResultPresenter) {
            (presenter as CarResultPresenter).view = null
        }
        super.onDestroy()
    }

    /**
     * Makes the tag area visible, then fills it with the loaded tags and the default description
     * list.
     */
    override fun onTagsLoaded(tags: List<EvaluateRateTags>) {
        val content = evaluateView
        content.setTagAreaVisibility(true)
        content.setRateTags(tags)
        content.setRateDescriptions(DefaultRateDescriptions.getRateDescriptionList())
    }

    fun onEvaluateClosed(resId: Int) {
        val layout = findViewById<FrameLayout>(R.id.ridehailing_inprogress_trip_order_evaluate_full)
        layout.visibility = View.GONE
    }

    /**
     * Keeps the latest rating, tags and comment before forwarding them with the order ID from the
     * base class.
     */
    override fun onSubmit(rating: Int, evaluateTags: List<EvaluateTag>?, comment: String) {
        this.rating = rating
        this.evaluateTags = evaluateTags
        this.comment = comment
        presenter?.onEvaluateSubmitted(orderId, rating, evaluateTags, comment)
    }
}
