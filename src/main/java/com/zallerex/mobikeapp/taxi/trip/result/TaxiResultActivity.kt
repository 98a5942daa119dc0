/*
 * Shows a finished taxi trip with driver details and a rating panel, filling the hooks of
 * TripResultActivity. setupTopViews creates the presenter and loads the trip. setupBottomViews
 * asks the presenter for rating tags, and the presenter answers through the TaxiResultView
 * callbacks. When the user submits a rating, the values are kept on the activity so the success
 * callback can show them as submitted. onDestroy detaches the view, so replies that arrive
 * afterwards are dropped.
 */
package com.zallerex.mobikeapp.taxi.trip.result

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evaluate.model.DefaultRateDescriptions
import com.evaluate.model.EvaluateRateTags
import com.evaluate.model.EvaluateTag
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.api.response.DriverInfo
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.trip.result.TripResultActivity
import com.zallerex.mobikeapp.model.utils.CropCircleTransformation
import com.zallerex.mobikeapp.util.LocationProviderHolder
import com.squareup.picasso.Picasso

class TaxiResultActivity : TripResultActivity(), TaxiResultView {

    private var presenter: TaxiResultPresenter? = null

    /**
     * Together with comment and tags, this holds the last submitted rating; onEvaluateSuccess
     * carries no data, so these fields supply what is displayed.
     */
    private var rating: Int = 5

    private var comment = ""

    private var tags: List<EvaluateTag>? = null

    override fun setupTopViews() {
        // setupBottomViews reaches the presenter through a nullable reference, so if it ran before
        // this line its calls would be skipped silently.
        presenter = TaxiResultPresenterImpl(this)
        val orderId = intent.getStringExtra("ARG_ORDER_ID")
        loadTrip(orderId)
    }

    override fun setupBottomViews() {
        presenter?.skipEvaluate(orderId)
        // The current city name from the location provider is the value handed to the tag request.
        presenter?.fetchEvaluateTags(LocationProviderHolder.getProvider().cityName)
    }

    override fun onDestroy() {
        val presenter = this.presenter
        // Clearing the view turns the presenter's view?. calls into no-ops, so network replies
        // after destruction do not touch this activity.
        if (presenter != null && presenter is TaxiResultPresenterImpl) {
            presenter.view = null
        }
        super.onDestroy()
    }

    override fun showRateTags(tags: List<EvaluateRateTags>) {
        evaluateView.setTagAreaVisibility(true)
        evaluateView.setRateTags(tags)
        evaluateView.setRateDescriptions(DefaultRateDescriptions.getRateDescriptionList())
    }


    override fun showDriverInfo(driverInfo: DriverInfo?) {
        bindDriverInfo(driverInfo)
        if (driverInfo != null) {
            findViewById<TextView>(R.id.ridehailing_inprogress_driver_name).setText(driverInfo.name)
            // The provider label is hidden when vendorDriverLogo is empty or null; otherwise it
            // shows in brackets, e.g. "abc" becomes "(abc)".
            findViewById<TextView>(R.id.ridehailing_inprogress_driver_provider).visibility =
                    if (TextUtils.isEmpty(driverInfo.vendorDriverLogo)) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.ridehailing_inprogress_driver_provider).setText("(" + driverInfo.vendorDriverLogo + ")")
            findViewById<TextView>(R.id.ridehailing_inprogress_driver_car).setText(driverInfo.company)
            findViewById<TextView>(R.id.ridehailing_inprogress_driver_plate).setText(driverInfo.licenseNo)
            findViewById<TextView>(R.id.ridehailing_inprogress_driver_level).setText(driverInfo.driverRate)
            // The avatar is cropped to a circle and sized to the ImageView by fit(), with the
            // default avatar shown while loading.
            Picasso.with(applicationContext)
                    .load(driverInfo.driverIcon)
                    .placeholder(R.drawable.avatar_default_login)
                    .noFade()
                    .transform(CropCircleTransformation(this, -1))
                    .fit()
                    .into(findViewById<ImageView>(R.id.ridehailing_inprogress_driver_avatar))
        }
    }

    override fun onSubmit(score: Int, tags: List<EvaluateTag>?, comment: String) {
        this.rating = score
        this.tags = tags
        this.comment = comment
        presenter?.submitEvaluate(orderId, score, tags, comment)
    }

    override fun onEvaluateSuccess() {
        showSubmittedEvaluate(rating, tags, comment)
        showToast(R.string.taxi_evaluate_msg_success)
    }

    override fun onEvaluateFailure() {
    }

    companion object {
        /**
         * The extra keys must match those read back, such as ARG_ORDER_ID in setupTopViews;
         * putExtra only accepts LocationPoint if it is Parcelable or Serializable.
         */
        fun newIntent(parent: Activity, orderId: String, locationA: LocationPoint, locationB: LocationPoint): Intent {
            val it = Intent(parent, TaxiResultActivity::class.java)
            it.putExtra("ARG_ORDER_ID", orderId)
            it.putExtra("ARG_LOCATION_A", locationA)
            it.putExtra("ARG_LOCATION_B", locationB)
            return it
        }
    }

}
