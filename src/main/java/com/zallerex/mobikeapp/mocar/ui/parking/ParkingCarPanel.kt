/*
 * Drives a bottom card that shows a parking spot and its cars: a pager of car types on top, and a
 * list of single cars that can replace the selected-car row. bindParkingDetail is the entry point.
 * It picks one of three layouts (no detail, a spot with no car types, a spot with cars), fills the
 * type pager and preselects the highest-battery car of each type. Paging to a type calls
 * bindCarType, which refills the car list and shows that type's selection through bindCarInfo.
 * Picking a car from the list updates the per-type choice in selectedCarsByType. The expanded
 * property swaps the list and the selected-car row, and the hidden flag lets a caller that already
 * started a transition suppress the one expanded would start.
 */
package com.zallerex.mobikeapp.mocar.ui.parking

import android.annotation.SuppressLint
import android.content.ContextWrapper
import android.support.constraint.ConstraintLayout
import android.support.transition.ChangeBounds
import android.support.transition.TransitionManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zallerex.android.setEnabledAndClickable
import com.zallerex.infrastructure.basic.BaseTextView
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.mocar.data.MocarParkingCarInfo
import com.zallerex.mobikeapp.mocar.data.MocarParkingCarType
import com.zallerex.mobikeapp.mocar.data.MocarParkingDetail
import com.zallerex.mobikeapp.mocar.widget.MocarTransitionSet
import com.zallerex.mobikeapp.mocar.widget.SwipeConstraintLayout
import com.zallerex.mobikeapp.mocar.widget.formatPriceYuan
import com.zallerex.mobikeapp.ui.setTextWithNumbersInDinRegular
import com.zallerex.mobikeapp.ui.setTextInDinRegular
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import kotlin.properties.Delegates

/**
 * Wraps the view's context so that startActivity in the click handlers and the LinearLayoutManager
 * can use the panel itself as their context.
 */
class ParkingCarPanel(view: View, returenView: View) : ContextWrapper(view.context) {
    /**
     * One-shot flag consumed by the next assignment to expanded. When true, that change skips its
     * ChangeBounds transition. It is reset whether or not the value actually changed.
     */
    private var hidden = false
    /**
     * On a real change, the return view hides while the list is open, the car list takes the place
     * of the selected-car row, and onExpandChange is told. Assigning the same value only clears
     * hidden. The ViewPager is excluded from the bounds animation so its transformed pages are
     * left alone.
     */
    var expanded by Delegates.observable(false) { _, old, new ->
        if (old == new) {
            hidden = false
        } else {

            if (new) {
                returnView.visibility = View.GONE
            } else {
                returnView.visibility = View.VISIBLE
            }
            if (!hidden) {
                val transition = ChangeBounds()
                transition.excludeChildren(ViewPager::class.java, true)
                transition.excludeTarget(ViewPager::class.java, true)
                TransitionManager.beginDelayedTransition(rootView as ViewGroup, transition)
            } else {
                hidden = false
            }
            rootView.findViewById<RecyclerView>(R.id.listViewCars).visibility =
                if (new) View.VISIBLE else View.GONE
            rootView.findViewById<ConstraintLayout>(R.id.viewSelectedCar).visibility = if (new) View.GONE else View.VISIBLE
            // Runs only on a real change, after all visibilities are already set.
            onExpandChange(new)
        }
    }
    var onExpandChange: (isExpanded: Boolean) -> Unit = {}
    val rootView: View = view
    private var parkingDetail: MocarParkingDetail? = null
    private val carTypeAdapter = CarTypeAdapter()
    /**
     * Chosen car per carTypeId. It outlives page swipes, so returning to a type restores its
     * choice until the next bindParkingDetail clears it.
     */
    private val selectedCarsByType = SparseArray<MocarParkingCarInfo>()
    /**
     * When the list adapter reports a car with its type, that car becomes the type's selection and
     * is shown in the selected-car row at once.
     */
    private val carListAdapter = CarListAdapter { carInfo, carType ->
        selectedCarsByType[carType.carTypeId] = carInfo
        bindCarInfo(carInfo, carType)
    }
    val returnView = returenView

    /**
     * The arrow is visible only when the current type has more than one car (see bindCarInfo), so
     * this also gates the upward fling that expands the list.
     */
    val isArrowVisible: Boolean
        get() = rootView.findViewById<View>(R.id.viewSelectedCarArrow).visibility == View.VISIBLE


    init {
        rootView.findViewById<TextView>(R.id.textViewPriceDetailLink).setEnabledAndClickable(true)

        // A downward fling (positive vY) collapses an open list. An upward fling expands it only
        // when the arrow shows. Returning true marks the fling as handled; every other fling
        // returns false.
        rootView.findViewById<SwipeConstraintLayout>(R.id.layoutSwiper).onFlingHandler = { _, _, vX, vY ->
            when {
                expanded && vY > 0 -> {
                    expanded = false
                    true
                }
                vY < 0 && isArrowVisible -> {
                    expanded = true
                    true
                }
                else -> false
            }
        }

        // The tag is the carTypeId set by bindCarType. Before any type is bound it is not an Int,
        // so the general car pricing page opens instead.
        rootView.findViewById<TextView>(R.id.textViewPriceDetailLink).setOnClickListener{
            val tag = it.tag;
            if (tag is Int) {
                startActivity(BaseWebViewActivity.createIntent("", H5UrlBuilder.buildPricingRulesUrl(tag)))
            }else{
                startActivity(BaseWebViewActivity.createIntent("", H5UrlBuilder.buildCarPricingRulesUrl()))
            }
        }
        rootView.findViewById<TextView>(R.id.textViewInsuranceDescription).setOnClickListener{
            startActivity(BaseWebViewActivity.createIntent("不计免赔", H5UrlBuilder.buildCarHelpsUrl()))
        }

        rootView.findViewById<ViewPager>(R.id.viewPagerCars).run {
            adapter = carTypeAdapter
            offscreenPageLimit = 2

            // shrink and fade pages by their distance from the padded center page
            setPageTransformer(false) { page, position ->
                val positionOffset = position - paddingLeft.toFloat() / (width - paddingLeft - paddingRight)
                // With padding, the centred page reports a position of paddingLeft divided by the
                // content width rather than 0, so the offset above subtracts that first. Scale
                // drops by 0.2 and alpha by 0.7 per page of offset. At offset 0.5, scale is 0.9
                // and alpha 0.65; one page away they are 0.8 and 0.3.
                page.scaleX = 1 - (1 - 0.8f) * Math.abs(positionOffset)
                page.scaleY = 1 - (1 - 0.8f) * Math.abs(positionOffset)
                page.alpha = 1 - (1 - 0.3f) * Math.abs(positionOffset)
            }

            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // The position indexes straight into the adapter's car type list.
                override fun onPageSelected(position: Int) {
                    carTypeAdapter.getCarTypes()[position].let {
                        bindCarType(it)
                    }
                }
            })
        }

        rootView.findViewById<RecyclerView>(R.id.listViewCars).run {
            adapter = carListAdapter
        }
        rootView.findViewById<RecyclerView>(R.id.listViewCars).run {
            layoutManager = LinearLayoutManager(this@ParkingCarPanel, LinearLayoutManager.VERTICAL, false)
        }
        // Tapping the row opens the list. bindCarInfo turns off its clickability when a type has a
        // single car.
        rootView.findViewById<ConstraintLayout>(R.id.viewSelectedCar).setOnClickListener { expanded = true }
    }


    /**
     * Stores the detail and starts a MocarTransitionSet over the root, excluding the pager. Every
     * branch sets hidden before expanded = false, so the collapse rides on this transition instead
     * of starting its own ChangeBounds.
     */
    fun bindParkingDetail(parkingDetail: MocarParkingDetail?) {
        this.parkingDetail = parkingDetail

        val transition = MocarTransitionSet()
        transition.excludeChildren(ViewPager::class.java, true)
        transition.excludeTarget(ViewPager::class.java, true)
        TransitionManager.beginDelayedTransition(rootView as ViewGroup, transition)
        if (null == parkingDetail) {

            rootView.findViewById<View>(R.id.bottom_card).visibility = View.GONE;
            this.hidden = true
            this.expanded = false
            // Set after collapsing, because collapsing from an open list makes the return view
            // visible; this order leaves it gone.
            returnView.visibility = View.GONE
            carTypeAdapter.clear()
            // Assigning the adapter again makes the pager rebuild its pages from the now empty
            // list.
            rootView.findViewById<ViewPager>(R.id.viewPagerCars).adapter = carTypeAdapter
            carListAdapter.clear()
            carListAdapter.notifyDataSetChanged()

        } else if (parkingDetail.carTypes.isEmpty()) {
            // A spot without car types still shows the card, with its name and address and a
            // no-car message. The divider and the navigate view are hidden but keep their space.
            rootView.findViewById<View>(R.id.bottom_card).visibility = View.VISIBLE
            rootView.findViewById<View>(R.id.viewParkEmptyContainer).visibility = View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.viewParkNotEmptyContainer).visibility = View.GONE
            this.hidden = true
            this.expanded = false
            returnView.visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.textViewParkingName).text = parkingDetail.parkingName
            rootView.findViewById<TextView>(R.id.textViewAddress).text = parkingDetail.parkingAddress

            rootView.findViewById<TextView>(R.id.textViewNoCar).visibility = View.VISIBLE
            rootView.findViewById<View>(R.id.viewDivider).visibility = View.INVISIBLE
            rootView.findViewById<TextView>(R.id.viewNavigate).visibility = View.INVISIBLE

        } else {
            rootView.findViewById<View>(R.id.bottom_card).visibility = View.VISIBLE
            rootView.findViewById<View>(R.id.viewParkEmptyContainer).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.viewParkNotEmptyContainer).visibility = View.VISIBLE
            this.hidden = true
            this.expanded = false
            returnView.visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.textViewParkName).text = parkingDetail.parkingName

            // getCarTypes exposes the adapter's own mutable list, so the list is refilled in
            // place. The adapter is then assigned again so the pager rebuilds its pages.
            carTypeAdapter.getCarTypes().run {
                clear()
                addAll(parkingDetail.carTypes)

            }
            rootView.findViewById<ViewPager>(R.id.viewPagerCars).adapter = carTypeAdapter
            selectedCarsByType.clear()
            // Preselects, for each type, the car with the highest bmsRemainingEnergy; a type with
            // no cars gets no entry. sortedWith is stable, so cars with equal energy keep their
            // input order.
            parkingDetail.carTypes.forEach {
                it.cars.sortedWith(BatteryDescComparator()).firstOrNull()?.run {
                    selectedCarsByType[it.carTypeId] = this
                }
            }
            if (parkingDetail.carTypes.isNotEmpty()) {
                // Binding the first type here keeps the details in step with the pager after the
                // adapter was reassigned.
                bindCarType(parkingDetail.carTypes[0])
            }
        }
    }

    /**
     * Binds the selected car only when selectedCarsByType has an entry for this type. An entry
     * exists whenever the type has at least one car.
     */
    private fun bindCarType(carType: MocarParkingCarType) {
        rootView.findViewById<TextView>(R.id.textViewCarModel).text = "${carType.carBrand}${carType.vehicleType} · ${carType.colorName} · ${carType.seating}座"
        rootView.findViewById<TextView>(R.id.textViewPriceDescription).text = "${carType.distanceCharge.formatPriceYuan()}/公里 + ${carType.timeCharge.formatPriceYuan()}/分钟"
        rootView.findViewById<TextView>(R.id.textViewInsuranceDescription).text = "${carType.insuranceFee.formatPriceYuan()}/单 不计免赔"
        rootView.findViewById<TextView>(R.id.textViewPriceDetailLink).tag = carType.carTypeId;

        carType.cars.let { cars ->
            val sortedCars = cars.sortedWith(BatteryDescSortComparator())
            carListAdapter.data.clear()
            if (sortedCars.isNotEmpty()) {
                carListAdapter.data.addAll(sortedCars)

                carListAdapter.selectedType = carType
                carListAdapter.notifyDataSetChanged()
                // Fills only a missing selection; a car chosen earlier for this type is kept.
                if (null == selectedCarsByType.get(carType.carTypeId)) {
                    selectedCarsByType[carType.carTypeId] = carListAdapter.data[0]
                }
            } else {
                // With no cars the list is emptied and nothing new is bound to the selected-car
                // row.
                carListAdapter.notifyDataSetChanged()
            }
        }
        selectedCarsByType.get(carType.carTypeId)?.let { selectedCar ->
            bindCarInfo(selectedCar, carType)
        }
    }

    /**
     * Switches the row between multi-car mode (arrow, the "共N辆" count button, clickable row) and
     * single-car mode, then fills plate, range and battery. The battery background's drawable
     * level is set straight from bmsRemainingEnergy, and the list adapter gets this car as
     * selectedCar before it refreshes.
     */
    private fun bindCarInfo(carInfo: MocarParkingCarInfo, carType: MocarParkingCarType) {
        if (carType.cars.size > 1) {
            rootView.findViewById<View>(R.id.viewSelectedCarArrow).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.buttonShowAll).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.buttonShowAll).setText("共" + carType.cars.size + "辆")
            rootView.findViewById<ConstraintLayout>(R.id.viewSelectedCar).isClickable = true
        } else {
            rootView.findViewById<View>(R.id.viewSelectedCarArrow).visibility = View.INVISIBLE
            rootView.findViewById<TextView>(R.id.buttonShowAll).visibility = View.INVISIBLE
            rootView.findViewById<ConstraintLayout>(R.id.viewSelectedCar).isClickable = false
        }
        rootView.findViewById<TextView>(R.id.textViewPlateNum).setTextInDinRegular(carInfo.plateNumber)
        rootView.findViewById<TextView>(R.id.textViewMileRemain).setTextWithNumbersInDinRegular("${carInfo.bmsEnduranceMileage} 公里")

        rootView.findViewById<View>(R.id.viewBatteryRemain).background.level = carInfo.bmsRemainingEnergy

        carListAdapter.selectedCar = carInfo
        carListAdapter.notifyDataSetChanged()
    }

    fun setUseCarListener(l: View.OnClickListener) {
        rootView.findViewById<BaseTextView>(R.id.buttonUseCar).setOnClickListener(l)
    }

    fun setUnlockListener(l: View.OnClickListener) {

        rootView.findViewById<BaseTextView>(R.id.bottom_card_unlock).setOnClickListener(l)
    }

    /**
     * Maps the current pager page to its type and returns that type's chosen car. Any exception,
     * such as an index out of range when there are no types, yields null, as does a type with no
     * selection.
     */
    fun getSelectedCarInfo(): MocarParkingCarInfo? {
        return try {
            selectedCarsByType.get(carTypeAdapter.getCarTypes()[rootView.findViewById<ViewPager>(R.id.viewPagerCars).currentItem].carTypeId)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns null until bindParkingDetail has received a detail.
     */
    fun getParkingId(): String? {
        return parkingDetail?.parkingId?.toString()
    }

    fun getParkingLocation(): Location? {
        // Reads lat and lng from parkingDetail and tags them as GCJ02.
        return parkingDetail?.run { Location(lat, lng, CoordinateType.GCJ02) }
    }


    /**
     * Sorts by bmsRemainingEnergy, highest first, because o2 is compared to o1. For energies 30
     * and 80, compareValues(80, 30) is positive, so 80 sorts first. Elements are cast to
     * MocarParkingCarInfo, so any other type throws ClassCastException.
     */
    class BatteryDescComparator<T> : Comparator<T> {
        @SuppressLint("NewApi")
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o2 as MocarParkingCarInfo).bmsRemainingEnergy, (o1 as MocarParkingCarInfo).bmsRemainingEnergy)
        }
    }
    /**
     * Same ordering as BatteryDescComparator. bindCarType uses this one, and bindParkingDetail
     * uses the other.
     */
    class BatteryDescSortComparator<T> : Comparator<T> {
        @SuppressLint("NewApi")
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o2 as MocarParkingCarInfo).bmsRemainingEnergy, (o1 as MocarParkingCarInfo).bmsRemainingEnergy)
        }
    }
}
