/*
 * Drives a taxi trip's detail screen, switching among four panels (asking, assigning, in-progress,
 * manual) and three map overlays as the presenter reports trip state. The pickup and destination
 * points, order id and booking options are read in checkOnSaveInstance, from saved state or the
 * launching intent; onCreate then builds the map, registers the overlays in a MapViewStack and
 * loads the trip. Each presenter callback makes one panel visible, stops the timers of the others,
 * and usually makes one overlay current with its own map padding. onResume and onPause forward to
 * the presenter, the map holder and the stack, and the stack activates or pauses only its current
 * overlay. A GLSurfaceView that renders on demand lets the waiting-circle overlay draw over the
 * map.
 */
package com.zallerex.mobikeapp.taxi.trip.detail

import android.app.Activity
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.baidu.mapapi.map.BaiduMap
import com.zallerex.android.density
import com.zallerex.android.appResources
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.car.base.TripStateBaseActivity
import com.zallerex.mobikeapp.car.config.HailingConfigStore
import com.zallerex.mobikeapp.car.map.AbRouteOverlay
import com.zallerex.mobikeapp.car.map.DriverRouteOverlay
import com.zallerex.mobikeapp.car.map.CarMapView
import com.zallerex.mobikeapp.car.map.MapHolder
import com.zallerex.mobikeapp.car.map.MapPresenter
import com.zallerex.mobikeapp.car.map.WaitingCircleOverlay
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.car.trip.base.TripBaseView
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.carpool.index.dialog.MoneyPickerDialog
import com.zallerex.mobikeapp.pay.dialog.MoneySelectListener
import com.zallerex.mobikeapp.taxi.bottomdialog.MessageDialog
import com.zallerex.mobikeapp.taxi.bottomdialog.MessageInputListener
import com.zallerex.mobikeapp.taxi.trip.detail.asking.TaxiAskingView
import com.zallerex.mobikeapp.taxi.trip.detail.assigning.TaxiAssigningView
import com.zallerex.mobikeapp.taxi.trip.detail.inprogress.TaxiInProgressView
import com.zallerex.mobikeapp.taxi.trip.detail.manual.TaxiManualView
import com.zallerex.mobikeapp.taxi.trip.result.TaxiResultActivity
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.widget.LoadingToastView
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Implements TripBaseView and TaxiDetailView; the presenter is built with this activity, and each
 * panel gets it as its control callback.
 */
class TaxiDetailActivity : TripStateBaseActivity(), TripBaseView, TaxiDetailView {

    /**
     * Holds the three map overlays keyed by class; at most one of them is current.
     */
    private val mapViewStack = MapViewStack()

    private var askingView: TaxiAskingView? = null
    private var assigningView: TaxiAssigningView? = null
    private var inProgressView: TaxiInProgressView? = null
    private var manualView: TaxiManualView? = null
    /**
     * Pickup and destination; onCreate throws if either is still null when it runs.
     */
    private var pointA: LocationPoint? = null
    private var pointB: LocationPoint? = null
    private var orderId: String = ""
    private var tripModel: Int = 0
    private var bookingTime: Long = 0
    private var isBooking: Boolean = false
    private lateinit var presenter: TripDetailPresenter
    /**
     * Set by WaitingCircleOverlay through its FrameCallbackSetter; while null, each GL frame only
     * clears to transparent.
     */
    private var mapDrawCallback: BaiduMap.OnMapDrawFrameCallback? = null
    private var firstResume: Boolean = true
    /**
     * These three fields are read back by onCreateOptionsMenu and onPrepareOptionsMenu after
     * setControls invalidates the menu.
     */
    private var menuType: Int = 0
    private var menuItemEnabled: Boolean = false
    private var showMenu: Boolean = false
    /**
     * Built once on first use and reused by every later bottom sheet.
     */
    private var messageDialog: MessageDialog? = null

    private lateinit var mapHolder: MapHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.taxi_detail_activity)

        presenter = TripDetailPresenter(this)

        mapHolder = MapHolder(this)
        mapHolder.createMapView(findViewById(R.id.mapview_container), findViewById(R.id.search_center_overlay))

        // Local copies let the compiler smart-cast both points to non-null after the check;
        // error() throws IllegalStateException with this message.
        val pointA = this.pointA
        val pointB = this.pointB
        when {
            pointA == null || pointB == null -> error("must have non-null aPoint and bPoint!")
            else -> Unit

        }

        // 1. 等待中 abRoute
        val abRoute = AbRouteOverlay(mapHolder, pointA, pointB)
        // Overlays are keyed by their runtime class, so registering a second overlay of the same
        // class would replace the first.
        mapViewStack.registerView(abRoute)
        // 2. 行程中 驾驶员路线
        val driverRoute = DriverRouteOverlay(mapHolder, pointA, pointB)
        mapViewStack.registerView(driverRoute)
        // 3.等待中 等待的动画
        val glSurfaceView = findViewById<GLSurfaceView>(R.id.glsurfaceview)
        // After storing the new frame callback the surface asks for a frame, because in when-dirty
        // mode nothing is drawn until requestRender.
        val waitingCircle = WaitingCircleOverlay(mapHolder, pointA, pointB, glSurfaceView, object : WaitingCircleOverlay.FrameCallbackSetter {
            override fun setFrameCallback(callback: BaiduMap.OnMapDrawFrameCallback?) {
                this@TaxiDetailActivity.mapDrawCallback = callback
                glSurfaceView.requestRender()
            }
        })
        mapViewStack.registerView(waitingCircle)

        // The panels must be bound before onOrderCreated, which pushes the order id into them.
        initViews()
        onOrderCreated(orderId)
        presenter.loadTrip(orderId)
        // Puts the GL surface above the map's surface; with the 8-bit alpha channel and the
        // RGBA_8888 format, transparent pixels let the map show through.
        glSurfaceView.setZOrderMediaOverlay(true)
        glSurfaceView.setEGLContextClientVersion(2)
        // GLSurfaceView requires the client version and config chooser to be set before
        // setRenderer and throws IllegalStateException otherwise.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888)
        glSurfaceView.setRenderer(object : GLSurfaceView.Renderer {
            override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {

            }

            override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {

            }

            // Each frame is cleared to fully transparent first, so only what the overlay's
            // callback draws covers the map.
            override fun onDrawFrame(gl: GL10?) {
                GLES20.glClearColor(0f, 0f, 0f, 0f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

                mapDrawCallback?.onMapDrawFrame(gl, null)
            }
        })
        // Render mode may only be set after setRenderer; from here on frames are drawn only when
        // requestRender is called.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY)
    }

    /**
     * Opens the dialer with the contact number filled in rather than placing the call; a null
     * contact does nothing apart from the log line.
     */
    override fun onOrderFailed(contact: String?) {
        timber.log.Timber.d("make call: $contact")
        if (contact != null) {
            Intent(Intent.ACTION_DIAL)
                    .apply {
                        data = Uri.parse("tel:" + contact)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    .let { this.startActivity(it) }
        }
    }

    /**
     * onPause runs the same steps in reverse order, so the current overlay is paused before the
     * map holder.
     */
    override fun onResume() {
        super.onResume()
        presenter.startObserving()
        mapHolder.resume()
        mapViewStack.resume()

        if (firstResume) {
            firstResume = false
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.stopObserving()
        mapViewStack.pause()
        mapHolder.pause()
    }

    /**
     * All four panels get the activity as callback and the trip model, but only the asking panel
     * receives the two points; the map container starts hidden.
     */
    private fun initViews() {
        askingView = findViewById(R.id.preview_init)
        assigningView = findViewById(R.id.preview_wait)
        inProgressView = findViewById(R.id.preview_detail)
        manualView = findViewById(R.id.preview_manual)
        askingView?.setControlCallBack(this)
        assigningView?.setControlCallBack(this)
        inProgressView?.setControlCallBack(this)
        manualView?.setControlCallBack(this)

        askingView?.setTripModel(tripModel)
        assigningView?.setTripModel(tripModel)
        manualView?.setTripModel(tripModel)
        inProgressView?.setTripModel(tripModel)
        askingView?.setLocation(pointA, pointB)
        mapHolder.setContainerVisible(false)
    }

    fun showMessage(message: String) {
        onOrderCreated("")
        presenter.loadTrip(orderId)
    }

    override fun setPayButtonVisible(visible: Boolean) {
        showMessage("")
        if (visible) {
            showToast(R.string.ridehailing_assign_cancel_msg)
        }
    }

    /**
     * The result screen opens only when both points are set, but the activity finishes in either
     * case.
     */
    override fun showTripEnd(ticket: TripDetailBean?, users: Int?) {
        val orderId = this.orderId
        val pointA = this.pointA
        val pointB = this.pointB
        if (pointA != null && pointB != null) {
            startActivity(TaxiResultActivity.newIntent(this, orderId, pointA, pointB))
        }
        finish()
    }

    /**
     * Same path as showTripEnd: open the result screen when both points exist, then finish.
     */
    override fun showSupport() {
        val orderId = this.orderId
        val pointA = this.pointA
        val pointB = this.pointB
        if (pointA != null && pointB != null) {
            startActivity(TaxiResultActivity.newIntent(this, orderId, pointA, pointB))
        }
        finish()
    }

    /**
     * The early return keeps repeated presenter updates from restarting an already visible panel.
     * Padding example: at density 2.75, 48 dp gives (132 + 0.5).toInt() = 132 px and 93 dp gives
     * (255.75 + 0.5).toInt() = 256 px.
     */
    override fun showPayDialog() {
        if (inProgressView?.visibility == View.VISIBLE) return

        askingView?.visibility = View.GONE
        assigningView?.visibility = View.GONE
        manualView?.visibility = View.GONE
        inProgressView?.visibility = View.VISIBLE

        assigningView?.stopTimer()
        inProgressView?.stop()
        manualView?.release()

        inProgressView?.begin()
        mapViewStack.showView(DriverRouteOverlay::class.java)
                .setMapPadding((density * 48 + 0.5f).toInt(), (density * 93 + 0.5f).toInt())
    }

    /**
     * Switches to the asking panel with the booking option and time, and shows the A-to-B route
     * overlay with no top padding and 176 dp at the bottom.
     */
    override fun showCancelDialog() {
        if (askingView?.visibility == View.VISIBLE) return

        askingView?.visibility = View.VISIBLE
        assigningView?.visibility = View.GONE
        inProgressView?.visibility = View.GONE
        manualView?.visibility = View.GONE

        assigningView?.stopTimer()
        manualView?.release()
        inProgressView?.stop()
        askingView?.setOptionAndTime(isBooking, bookingTime)
        askingView?.refreshOrder()

        mapViewStack.showView(AbRouteOverlay::class.java)
                .setMapPadding(0, (density * 176 + 0.5f).toInt())
    }

    /**
     * When the assigning panel is already visible, only its amount is refreshed, with a null token
     * count shown as 0; otherwise the panel is switched in, its premier state reset and the
     * waiting-circle overlay made current.
     */
    override fun showTripStatus(tokens: Int?, waitForOnWheel: Boolean, meter: Boolean) {
        timber.log.Timber.d("thx $tokens meter: $waitForOnWheel booking: $meter")
        val assigning = assigningView
        if (assigning != null && assigning.visibility == View.VISIBLE) {
            if (tokens != null) {
                assigning.showMoney(tokens, waitForOnWheel, meter)
            } else {
                assigning.showMoney(0, waitForOnWheel, meter)
            }
            return
        }

        askingView?.visibility = View.GONE
        assigningView?.visibility = View.VISIBLE
        manualView?.visibility = View.GONE
        inProgressView?.visibility = View.GONE

        assigningView?.stopTimer()
        manualView?.release()
        inProgressView?.stop()
        if (tokens != null) {
            assigningView?.showMoney(tokens, waitForOnWheel, meter)
        } else {
            assigningView?.showMoney(0, waitForOnWheel, meter)
        }
        assigningView?.resetPremier()
        mapViewStack.showView(WaitingCircleOverlay::class.java)
                .setMapPadding((density * 48 + 0.5f).toInt(), (density * 55 + 0.5f).toInt())
    }

    override fun showTitle(titileRes: String?) {
        setTitle(titileRes)
    }

    /**
     * Shows the loading toast with the paying text rather than an invoice view.
     */
    override fun showInvoice() {
        showMessage(true, getString(R.string.ridehailing_inprogress_paying))
    }

    /**
     * Switches to the manual panel; the map overlay is not changed, so whichever overlay was
     * current stays shown.
     */
    override fun showRating() {
        if (manualView?.visibility == View.VISIBLE) return

        askingView?.visibility = View.GONE
        assigningView?.visibility = View.GONE
        manualView?.visibility = View.VISIBLE
        inProgressView?.visibility = View.GONE

        assigningView?.stopTimer()
        inProgressView?.stop()

        askingView?.onReset()
        manualView?.showArrived()
    }

    /**
     * A null or empty text falls back to the default loading string; isLoading alone decides
     * whether the toast is shown or hidden.
     */
    override fun showMessage(isLoading: Boolean, text: String?) {
        val loadingToastView: LoadingToastView = findViewById<LoadingToastView>(R.id.loading_toast_view)
        if (!TextUtils.isEmpty(text)) {
            loadingToastView.setLoadingText(text!!)
        } else {
            loadingToastView.setLoadingText(R.string.zallerex_loading_toast_default_text)
        }
        if (isLoading) {
            loadingToastView.show()
        } else {
            loadingToastView.hide()
        }
    }

    /**
     * Unlike showPayDialog, the padding here comes from the caller in pixels.
     */
    override fun showProgress(paddingTop: Int, paddingBottom: Int) {
        mapViewStack.showView(DriverRouteOverlay::class.java)
                .setMapPadding(paddingTop, paddingBottom)
    }

    /**
     * Pausing and then resuming the stack runs activateCurrent again, so the current overlay
     * flushes its pending operations; onCreated is not repeated.
     */
    override fun onLocateClick() {
        mapViewStack.pause()
        mapViewStack.resume()
    }

    /**
     * invalidateOptionsMenu makes the framework call onCreateOptionsMenu and onPrepareOptionsMenu
     * again, which read the three stored values.
     */
    override fun setControls(showMenu: Boolean, enableMenu: Boolean, menuType: Int) {
        this.showMenu = showMenu
        this.menuItemEnabled = enableMenu
        this.menuType = menuType
        invalidateOptionsMenu()
    }

    /**
     * The !! throws NullPointerException on a null id; the id goes to three panels, and the asking
     * panel does not receive it.
     */
    override fun onOrderCreated(orderId: String?) {
        this.orderId = orderId!!
        assigningView?.setOrderId(orderId)
        inProgressView?.setOrderId(orderId)
        manualView?.orderId = orderId
    }

    /**
     * menuType 1 inflates the customer menu; 0 and any other value inflate the cancel-trip menu.
     * Nothing is inflated while showMenu is false.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (showMenu) {
            when (this.menuType) {
                0 -> menuInflater.inflate(R.menu.menu_cancel_trip, menu)
                1 -> menuInflater.inflate(R.menu.menu_customer, menu)
                else -> menuInflater.inflate(R.menu.menu_cancel_trip, menu)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * When shown, the first menu item is enabled or disabled from menuItemEnabled, and returning
     * true keeps the menu displayed.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (showMenu) {
            menu?.let {
                val item: MenuItem = it.getItem(0)
                item.isEnabled = menuItemEnabled
                return true
            }
            return super.onPrepareOptionsMenu(menu)
        } else {
            return super.onPrepareOptionsMenu(menu)
        }
    }

    /**
     * Stops panel timers and animations before tearing down the current overlay and then the map
     * holder.
     */
    override fun onDestroy() {
        super.onDestroy()
        assigningView?.stopTimer()
        inProgressView?.stop()
        manualView?.release()
        mapViewStack.destroy()
        mapHolder.destroy()
    }

    /**
     * The customer item opens a web page only when the presenter has a non-empty trip number; both
     * branches still fall through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_cancel_trip) {
            inProgressView?.resume()
        }
        if (item.itemId == R.id.action_customer) {
            if (!TextUtils.isEmpty(presenter.getCurrentTripNo())) {
                startActivity(BaseWebViewActivity.createIntent("", presenter.getCurrentTripNo()))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getCarMapView(): CarMapView {
        // Throws ClassCastException if the registered DriverRouteOverlay is not a CarMapView.
        return mapViewStack.viewMap[DriverRouteOverlay::class.java] as CarMapView
    }

    override fun getLocation(isAPoint: Boolean): LocationPoint? {
        if (isAPoint) {
            return pointA
        }
        return pointB
    }

    /**
     * Writes the same keys that checkOnSaveInstance reads back; null points are simply left out.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (pointA != null) {
            outState.putParcelable(EXTRA_LOCATION_A, pointA)
        }
        if (pointB != null) {
            outState.putParcelable(EXTRA_LOCATION_B, pointB)
        }
        if (orderId != null) {
            outState.putString(ARG_ORDER_ID, orderId)
        }
        outState.putInt(EXTRA_TRIP_MODEL, tripModel)
        outState.putLong(EXTRA_BOOKING_TIME, bookingTime)
        outState.putBoolean(EXTRA_BOOKING, isBooking)
    }

    /**
     * Saved state takes precedence over the intent. In the saved branch a missing point or order
     * id keeps the current value, while the intent branch falls back to RideTabs.TAXI, 0 and false
     * for the options.
     */
    override fun checkOnSaveInstance(savedInstanceState: Bundle?) {
        super.checkOnSaveInstance(savedInstanceState)
        if (savedInstanceState != null) {
            // After a restore, the points, order id, trip model, bookingTime and isBooking come
            // back.
            val aPoint = savedInstanceState.getParcelable<LocationPoint>(EXTRA_LOCATION_A)
            if (aPoint != null) {
                pointA = aPoint
            }
            val bPoint = savedInstanceState.getParcelable<LocationPoint>(EXTRA_LOCATION_B)
            if (bPoint != null) {
                pointB = bPoint
            }
            val orderId = savedInstanceState.getString(ARG_ORDER_ID)
            if (orderId != null) {
                this@TaxiDetailActivity.orderId = orderId
            }
            tripModel = savedInstanceState.getInt(EXTRA_TRIP_MODEL)
            bookingTime = savedInstanceState.getLong(EXTRA_BOOKING_TIME, 0)
            isBooking = savedInstanceState.getBoolean(EXTRA_BOOKING, false)
        } else {
            // An intent from createOrderIntent carries no trip model, booking time or booking
            // flag, so the defaults on the lines below apply.
            orderId = intent.getStringExtra(ARG_ORDER_ID)
            pointA = intent?.getParcelableExtra(EXTRA_LOCATION_A)
            pointB = intent?.getParcelableExtra(EXTRA_LOCATION_B)
            tripModel = intent.getIntExtra(EXTRA_TRIP_MODEL, RideTabs.TAXI)
            bookingTime = intent.getLongExtra(EXTRA_BOOKING_TIME, 0)
            isBooking = intent.getBooleanExtra(EXTRA_BOOKING, false)
        }
    }


    /**
     * Forwards the alpha and status-bar values to the base class's toolbar color animation.
     */
    override fun updateTime(alpha: Int, statusBar: Long) {
        animateToolbarColor(alpha, statusBar)
    }

    /**
     * Builds the list of selectable amounts, all at or above minThx, and opens the money picker
     * with it.
     */
    fun showPricePicker(select: MoneySelectListener, minThx: Int) {
        val prices = ArrayList<Int>()
        val config = HailingConfigStore.getCachedIntegers(getApplicationContext())

        // With cached values, 0 is listed first when minThx is 0, followed by every cached value
        // that is at least minThx, in cached order.
        if (config != null && config.size > 0) {
            if (minThx == 0) {
                prices.add(0)
            }
            for (price in config) {
                if (price >= minThx) {
                    prices .add(price)
                }
            }
        } else {
            // Built-in list: minThx 1000 gives [1000, 1500, 2000], and minThx 0 gives [0, 500,
            // 1000, 1500, 2000].
            if (minThx == 0) prices.add(0)
            if (500 >= minThx) prices.add(500)
            if (1000 >= minThx) prices.add(1000)
            if (1500 >= minThx) prices.add(1500)
            if (2000 >= minThx) prices.add(2000)
        }


        // A single option leaves nothing to choose: with the built-in list, minThx 2000 yields
        // only [2000], so a toast is shown and no dialog opens.
        if (prices.size == 1) {
            showToast(R.string.ridehailing_assign_cancel_maxthx)
            return
        }
        MoneyPickerDialog(this, object : MoneyPickerDialog.OnMoneySelectListener {
            override fun onMoneySelected(price: Int) {
                // The picked amount is integer-divided by 100 before it is passed on, so 1500
                // becomes 15 and 550 becomes 5.
                select.onSelect(price / 100)
            }
        }).show(minThx, prices)
    }

    /**
     * Shows the shared message dialog inside a fresh bottom sheet and routes its result to the
     * given listener.
     */
    fun showMessageDialog(select: MessageInputListener) {
        if (messageDialog == null) {
            messageDialog = MessageDialog(this)
            var config = HailingConfigStore.getCachedStrings(applicationContext)
            // When there are no cached strings, the items come from the taxi_msg_array resource.
            if (config == null || config!!.size <= 0) {
                config = ArrayList<String>()
                for (op in appResources .getStringArray(R.array.taxi_msg_array)) {
                    config.add(op)
                }
            }
            messageDialog?.showItems(config)
        }
        if (messageDialog != null) {
            // A View can have only one parent, and adding one that still has a parent throws
            // IllegalStateException, so the dialog is detached from the previous sheet first.
            val parent = messageDialog!!.parent
            if (parent is ViewGroup) {
                parent.removeAllViewsInLayout()
            }
            val bottomSheet = bottomSheet(messageDialog!!)
            // The listener is replaced on every call, so each choice goes to the latest caller and
            // dismisses the sheet created in this call.
            messageDialog!!.messeageListener = object : MessageInputListener {
                override fun onMessageSelected(msg: String) {
                    select.onMessageSelected(msg)
                    bottomSheet.dismiss()
                }

                override fun onMessageCancelled() {
                    select.onMessageCancelled()
                    bottomSheet.dismiss()
                }
            }
        }
    }

    /**
     * These keys are shared by the two intent builders, onSaveInstanceState and
     * checkOnSaveInstance.
     */
    companion object launcher {
        private val EXTRA_BOOKING = "ARG_BOOKING"
        private val ARG_ORDER_ID = "ARG_ORDER_ID"
        private val EXTRA_LOCATION_A = "ARG_LOCATION_A"
        private val EXTRA_LOCATION_B = "ARG_LOCATION_b"
        private val EXTRA_TRIP_MODEL = "ARG_TRIP_MODEL"
        private val EXTRA_BOOKING_TIME = "ARG_BOOKING_TIME"

        /**
         * Carries every key the activity reads, with an empty order id.
         */
        fun createBookingIntent(parent: Activity,
                                pointA: LocationPoint, pointB: LocationPoint,
                                bookingTime: Long, isBooking: Boolean,
                                tripModel: Int): Intent {
            val intent = Intent(parent, TaxiDetailActivity::class.java)
            intent.putExtra(EXTRA_LOCATION_A, pointA)
            intent.putExtra(EXTRA_LOCATION_B, pointB)
            intent.putExtra(ARG_ORDER_ID, "")
            intent.putExtra(EXTRA_TRIP_MODEL, tripModel)
            intent.putExtra(EXTRA_BOOKING_TIME, bookingTime)
            intent.putExtra(EXTRA_BOOKING, isBooking)
            return intent
        }

        /**
         * Sets only the order id and the two points, so the trip model, booking time and booking
         * flag take their defaults.
         */
        fun createOrderIntent(parent: Activity, orderId: String,
                              locationA: LocationPoint, locationB: LocationPoint): Intent {
            val intent = Intent(parent, TaxiDetailActivity::class.java)
            intent.putExtra(ARG_ORDER_ID, orderId)
            intent.putExtra(EXTRA_LOCATION_A, locationA)
            intent.putExtra(EXTRA_LOCATION_B, locationB)
            return intent
        }
    }

    /**
     * Keeps one current overlay and mirrors the activity lifecycle onto it; switching overlays
     * while paused only records the choice until resume.
     */
    class MapViewStack {
        val viewMap = HashMap<Class<*>, MapPresenter>()
        private var currentView: MapPresenter? = null
        private var resumed: Boolean = false
        private val createdViews = HashSet<MapPresenter>()

        /**
         * If the requested overlay differs from the current one, the old overlay is paused and the
         * new one activated only while resumed. The result is cast unchecked to T, and the key
         * must be the exact registered class.
         */
        fun <T> showView(viewClass: Class<T>): T {
            timber.log.Timber.d("showing view $viewClass, current View is ${currentView?.javaClass}")
            val view = viewMap[viewClass]
            if (view != currentView) {
                if (resumed) currentView?.pause()

                currentView = view
                if (resumed) {
                    activateCurrent()
                }
            }
            return currentView as T
        }

        fun registerView(mapView: MapPresenter) {
            viewMap[mapView.javaClass] = mapView
        }

        /**
         * Sets resumed first so that later showView calls activate their overlay immediately.
         */
        fun resume() {
            timber.log.Timber.d("onResume current View is ${currentView?.javaClass}")
            resumed = true
            activateCurrent()
        }

        /**
         * createdViews.add returns false for an overlay already in the set, which keeps onCreated
         * to the first activation.
         */
        private fun activateCurrent() {
            val current = currentView
            // onCreated runs once for each overlay, the first time it is activated.
            // flushPendingOps runs on every activation.
            if (current != null && createdViews.add(current)) {
                current.onCreated()
            }
            current?.flushPendingOps()
        }

        /**
         * Clearing resumed makes showView only swap the reference until the next resume.
         */
        fun pause() {
            timber.log.Timber.d("onPause current View is ${currentView?.javaClass}")
            resumed = false
            currentView?.pause()
        }

        /**
         * Calls onDestroyed on whichever overlay is current at that moment.
         */
        fun destroy() {
            currentView?.onDestroyed()
        }
    }
}
