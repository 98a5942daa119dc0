/*
 * Drives the trip screen of a car order. It reads the two trip points, the order id and the trip
 * model from the launching intent or saved state, builds three map overlays, and switches between
 * three bottom panels (asking, assigning, in progress) as the presenter reports state. Each panel
 * switch also swaps the active overlay through the nested MapViewManager and sets map padding in
 * pixels derived from dp. A transparent GLSurfaceView redraws on demand whatever frame callback
 * the waiting-circle overlay hands over. Lifecycle calls are forwarded in order to the presenter,
 * the map holder and the overlay manager, and results leave the screen by starting a result or web
 * activity and finishing.
 */
package com.zallerex.mobikeapp.car.trip.detail

import android.app.Activity
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.baidu.mapapi.map.BaiduMap
import com.baidu.middleware.map.LatLng
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.car.base.TripStateBaseActivity
import com.zallerex.mobikeapp.car.map.AbRouteOverlay
import com.zallerex.mobikeapp.car.map.CarMapView
import com.zallerex.mobikeapp.car.map.DriverRouteOverlay
import com.zallerex.mobikeapp.car.map.MapHolder
import com.zallerex.mobikeapp.car.map.MapPresenter
import com.zallerex.mobikeapp.car.map.WaitingCircleOverlay
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.car.trip.base.TripBaseView
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.trip.detail.asking.TripAskingView
import com.zallerex.mobikeapp.car.trip.detail.assigning.TripAssigningView
import com.zallerex.mobikeapp.car.trip.detail.inprogress.TripInProgressView
import com.zallerex.mobikeapp.car.trip.result.CarResultActivity
import com.zallerex.mobikeapp.car.utils.LatLngInterpolator
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.widget.LoadingToastView
import kotlinx.android.synthetic.main.trip_detail_activity.*
import timber.log.Timber

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Serves as the view for both TripBaseView and TripDetailView, so presenter and panel callbacks
 * land here and are routed to panels, overlays and the options menu.
 */
class TripDetailActivity : TripStateBaseActivity(), TripBaseView, TripDetailView {

    private lateinit var mapHolder: MapHolder

    private lateinit var presenter: TripDetailPresenter

    /**
     * The two trip endpoints. Only checkOnSaveInstance assigns them, and onCreate requires both to
     * be non-null.
     */
    private var locationA: LocationPoint? = null
    private var locationB: LocationPoint? = null
    /**
     * Passed to every panel in initViews. It falls back to RideTabs.PREMIER when the intent
     * carries no trip model.
     */
    private var tripModel: Int = 0
    /**
     * Set by WaitingCircleOverlay through its FrameCallbackSetter and read on the GL thread in
     * onDrawFrame. While it is null, frames are only cleared.
     */
    private var mapDrawCallback: BaiduMap.OnMapDrawFrameCallback? = null
    
    private val viewManager = MapViewManager()

    private var askingView: TripAskingView? = null
    private var assigningView: TripAssigningView? = null
    private var inProgressView: TripInProgressView? = null

    /**
     * Only read in initViews. When true, the debug view is shown and its five child buttons get
     * click handlers.
     */
    private var debugMode: Boolean = false
    /**
     * Set together by setControls and read when the options menu is rebuilt: menuVisible decides
     * whether to inflate, menuType picks the menu, and menuEnabled enables its first item.
     */
    private var menuVisible: Boolean = false
    private var menuEnabled: Boolean = false
    private var menuType: Int = 0
    //订单id
    private var orderId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trip_detail_activity)

        // Creation order matters here. The map holder must own a map view before overlays are
        // built on it, and initViews must run before onOrderCreated, which dereferences the panel
        // views with !!.
        presenter = TripDetailPresenter(this)
        mapHolder = MapHolder(this)
        mapHolder.createMapView(findViewById(R.id.mapview_container), findViewById(R.id.search_center_overlay))

        val aPoint = locationA
        val bPoint = locationB
        // Throws on missing endpoints instead of building overlays without them.
        if (aPoint == null || bPoint == null) throw IllegalStateException("must have non-null aPoint and bPoint!")

        viewManager.addView(AbRouteOverlay(mapHolder, aPoint, bPoint))
        viewManager.addView(DriverRouteOverlay(mapHolder, aPoint, bPoint))
        // This overlay does not draw through the map itself. It hands a frame callback back here,
        // which is stored and triggers one redraw of the GL surface.
        viewManager.addView(WaitingCircleOverlay(mapHolder, aPoint, bPoint, glsurfaceview,
                object : WaitingCircleOverlay.FrameCallbackSetter {
                    override fun setFrameCallback(frameCallback: BaiduMap.OnMapDrawFrameCallback?) {
                        mapDrawCallback = frameCallback
                        glsurfaceview.requestRender()
                    }
                }))

        initViews()
        // Pushes the current order id to the assigning and in-progress panels before the first
        // load. The id is empty when the screen was started with the trip-model createIntent.
        onOrderCreated(orderId)
        presenter.loadTrip(orderId)

        // Configures an RGBA surface with a 16-bit depth buffer and no stencil, layered as a media
        // overlay, so cleared pixels stay transparent over whatever lies beneath.
        glsurfaceview.setZOrderMediaOverlay(true)
        glsurfaceview.setEGLContextClientVersion(2)
        glsurfaceview.setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        glsurfaceview.holder.setFormat(PixelFormat.RGBA_8888)
        glsurfaceview.setRenderer(object : GLSurfaceView.Renderer {
            override fun onDrawFrame(gl: GL10?) {
                // Clears to fully transparent on each frame, then lets the current overlay
                // callback draw. With no callback, the surface stays empty.
                GLES20.glClearColor(0f, 0f, 0f, 0f)
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                mapDrawCallback?.onMapDrawFrame(gl, null)
            }

            override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
            }

            override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
            }
        })
        // Frames are drawn only when requestRender is called, which happens each time a new frame
        // callback is set.
        glsurfaceview.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
    }

    /**
     * Dials only when a number was given; a null phone just logs. ACTION_DIAL opens the dialer
     * with the number filled in rather than placing the call.
     */
    override fun onOrderFailed(phone: String?) {
        Timber.d("make call: $phone")
        if (phone != null) {
            val intent = Intent(Intent.ACTION_DIAL)
                    .setData(Uri.parse("tel:$phone"))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // The presenter attaches first, then the map resumes before the overlay manager activates
        // the current overlay on it.
        presenter.attach()
        mapHolder.resume()
        viewManager.resume()
        if (firstResume) {
            firstResume = false
        }
    }

    override fun onPause() {
        super.onPause()
        presenter.detach()
        // stop runs before pause, so the current overlay is destroyed and dropped from the created
        // set. This makes it receive onCreated again on the next resume.
        viewManager.stop()
        viewManager.pause()
        mapHolder.pause()
    }

    private var firstResume = true

    /**
     * Binds the three panels, registers this activity as their control callback and passes each
     * one the trip model. Only the asking panel receives the endpoints.
     */
    private fun initViews() {
        askingView = findViewById<TripAskingView>(R.id.preview_init)
        assigningView = findViewById<TripAssigningView>(R.id.preview_wait)
        inProgressView = findViewById<TripInProgressView>(R.id.preview_detail)

        askingView?.setControlCallBack(this)
        assigningView?.setControlCallBack(this)
        inProgressView?.setControlCallBack(this)

        askingView?.setTripModel(tripModel)
        assigningView?.setTripModel(tripModel)
        inProgressView?.setTripModel(tripModel)

        askingView?.setLocations(locationA, locationB)

        mapHolder.setContainerVisible(false)

        if (debugMode) {
            val interpolator = LatLngInterpolator()
            var fraction = 0f
            // Fixed test points, used only by the debug buttons below.
            val start = LatLng(39.983744, 116.344478)
            val end = LatLng(39.945089, 116.572575)
            debugView?.visibility = View.VISIBLE
            // The first three debug buttons switch directly to each overlay type.
            debugView.getChildAt(0)?.setOnClickListener {
                viewManager.showView(AbRouteOverlay::class.java)
            }
            debugView.getChildAt(1)?.setOnClickListener {
                viewManager.showView(WaitingCircleOverlay::class.java)
            }
            debugView.getChildAt(2)?.setOnClickListener {
                viewManager.showView(DriverRouteOverlay::class.java)
            }
            debugView.getChildAt(3)?.setOnClickListener {
                val currentView = viewManager.currentView
                if (currentView is DriverRouteOverlay) {
                    // show a random string resource as the title text
                    val fields = R.string::class.java.declaredFields
                    // Picks a random field of R.string by reflection, reads its static int value
                    // and uses that as the resource id for the driver overlay's title.
                    val selectedStringField = fields[(Math.random() * fields.size).toInt()]
                    selectedStringField.isAccessible = true
                    val string = selectedStringField.get(null)
                    currentView.showDriverPosition(end)
                    currentView.setTitleText(SpannableStringBuilder(resources.getText(string as Int)))
                } else {
                    Snackbar.make(debugView, "mapViewManager is not accept view", Snackbar.LENGTH_LONG).show()
                }
            }
            debugView.getChildAt(4)?.setOnClickListener {
                val currentView = viewManager.currentView
                // Steps through 0.2, 0.4 and so on, and a step that passes 1.0 resets the fraction
                // to 0.2.
                fraction += 0.2f
                if (fraction > 1.0f) fraction = 0.2f
                // The interpolated point is shown as the driver position and as the start of a
                // route to the fixed start point.
                val point: LatLng = interpolator.interpolate(fraction, end, start)
                if (currentView is DriverRouteOverlay) {
                    currentView.showDriverPosition(point)
                    currentView.showRoute(point, start, true)
                }
            }
        }
    }

    /**
     * Sets the order id to empty through onOrderCreated, which also hands the empty id to both
     * panels, then loads the trip with that empty id.
     */
    fun retryLoad(message: String) {
        onOrderCreated("")
        presenter.loadTrip(orderId)
    }

    /**
     * An error triggers a reload rather than a visible error state.
     */
    override fun showError() {
        retryLoad("")
    }

    /**
     * With both endpoints known, this opens the result screen first. A non-null detail then also
     * opens a web page built from its cancel reason URL with the status appended; for example,
     * status 2 gives "…&tripStatus=2". The activity finishes in every case.
     */
    override fun showDetail(detail: TripDetailBean?, status: Int?) {
        val orderId = orderId
        if (locationA != null && locationB != null) {
            startActivity(CarResultActivity.newIntent(this, orderId, locationA!!, locationB!!))
        }
        if (null != detail) {
            val stringBuffer = StringBuffer()
            val buildUpon = stringBuffer.append(detail.cancelReasonUrl)
            val url = buildUpon
                    .append("&tripStatus=")
                    .append(status)
                    .toString()
            startActivity(BaseWebViewActivity.createIntent("", url))
        }
        finish()
    }

    /**
     * Works like showDetail without the web page: it opens the result screen when both endpoints
     * exist and then finishes.
     */
    override fun showRetry() {
        val orderId = orderId
        if (locationA != null && locationB != null) {
            startActivity(CarResultActivity.newIntent(this, orderId, locationA!!, locationB!!))
        }
        finish()

    }


    /**
     * Shows the in-progress panel with the driver route overlay. It returns early when that panel
     * is already visible, so the trip is not restarted.
     */
    override fun showEmpty() {
        if (inProgressView?.visibility == View.VISIBLE) {
            return
        }

        askingView?.visibility = View.GONE
        assigningView?.visibility = View.GONE
        inProgressView?.visibility = View.VISIBLE

        //           bottomPadding：beforePadding 48dp
        //                  afterPadding  93dp
        assigningView?.stopTimer()
        // pauseTrip before startTrip restarts the in-progress panel from a stopped state, and the
        // assigning panel's timer is stopped because that panel is being hidden.
        inProgressView?.pauseTrip()
        inProgressView?.startTrip()

        val currentView = viewManager.showView(DriverRouteOverlay::class.java)
        // Converts dp to px with rounding. At density 2.0, 48dp gives 96.5, which becomes 96, and
        // 93dp gives 186.5, which becomes 186.
        currentView.setMapPadding((getDensity() * 48 + 0.5f).toInt(), (getDensity() * 93 + 0.5f).toInt())

    }

    /**
     * Shows the assigning panel with the waiting-circle overlay. The early return keeps
     * showAssigning from running again while the panel is already visible.
     */
    override fun hideLoading() {
        if (assigningView?.visibility == View.VISIBLE) {
            return
        }

        askingView?.visibility = View.GONE
        assigningView?.visibility = View.VISIBLE
        inProgressView?.visibility = View.GONE

        //  bottomPadding：beforePadding 48dp
        //                 afterPadding  55dp
        assigningView?.stopTimer()
        inProgressView?.pauseTrip()
        assigningView?.showAssigning()

        val currentView = viewManager.showView(WaitingCircleOverlay::class.java)
        // At density 3.0, 48dp becomes 144 px and 55dp becomes 165 px.
        currentView.setMapPadding((getDensity() * 48 + 0.5f).toInt(), (getDensity() * 55 + 0.5f).toInt())

    }

    /**
     * Shows the asking panel with the A-to-B route overlay and reloads its estimate. This is
     * skipped when the panel is already visible.
     */
    override fun showLoading() {
        if (askingView?.visibility == View.VISIBLE) {
            return
        }

        askingView?.visibility = View.VISIBLE
        assigningView?.visibility = View.GONE
        inProgressView?.visibility = View.GONE

        //           bottomPadding：beforePadding 0dp
        //                  afterPadding  176dp
        assigningView?.stopTimer()
        inProgressView?.pauseTrip()
        askingView?.loadEstimate()

        val currentView = viewManager.showView(AbRouteOverlay::class.java)
        // The first padding value is zero; 176dp becomes 352 px at density 2.0.
        currentView.setMapPadding(0, (getDensity() * 176 + 0.5f).toInt())
    }

    override fun showTitle(title: String?) {
        this@TripDetailActivity.title = title
    }

    /**
     * A null or empty message falls back to the default loading text. The show flag then toggles
     * the toast on or off.
     */
    override fun showMessage(show: Boolean, message: String?) {
        val loadingToastView = findViewById<LoadingToastView>(com.synovia.yi.R.id.loading_toast_view)
        if (!TextUtils.isEmpty(message)) {
            loadingToastView.setLoadingText(message!!)
        } else {
            loadingToastView.setLoadingText(R.string.zallerex_loading_toast_default_text)
        }
        if (show) {
            loadingToastView.show()
        } else {
            loadingToastView.hide()
        }
    }

    /**
     * Stores the menu state and invalidates the options menu, so onCreateOptionsMenu and
     * onPrepareOptionsMenu run again with the new values.
     */
    override fun setControls(show: Boolean, enable: Boolean, type: Int) {
        menuVisible = show
        menuType = type
        menuEnabled = enable
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menuVisible) {
            // Type 1 inflates the customer menu; 0 and any other value inflate the cancel-trip
            // menu.
            when (menuType) {
                0 -> menuInflater.inflate(R.menu.menu_cancel_trip, menu)
                1 -> menuInflater.inflate(R.menu.menu_customer, menu)
                else -> menuInflater.inflate(R.menu.menu_cancel_trip, menu)
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menuVisible) {
            if (menu != null) {
                // Enables or disables only the first item, then returns true so the menu is shown.
                val item = menu.getItem(0)
                item.isEnabled = menuEnabled
                return true
            } else {
                return super.onPrepareOptionsMenu(menu)
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Stops the panel timers before destroying the map holder.
     */
    override fun onDestroy() {
        super.onDestroy()
        assigningView?.stopTimer()
        inProgressView?.pauseTrip()
        Timber.i("TripDetailActivity onDestroy() calling")
        mapHolder.destroy()
        Timber.i("TripDetailActivity onDestroy() called")
    }

    /**
     * Throws on a null id. It also requires initViews to have bound both panels, since both are
     * dereferenced with !!.
     */
    override fun onOrderCreated(orderId: String?) {
        this.orderId = orderId!!
        assigningView!!.setOrderId(orderId)
        inProgressView!!.setOrderId(orderId)
    }

    companion object {
        /**
         * Keys shared by createIntent, onSaveInstanceState and checkOnSaveInstance.
         */
        private val ARG_ORDER_ID = "ARG_ORDER_ID"
        private val KEY_LOCATION_A = "ARG_LOCATION_A"
        private val KEY_LOCATION_B = "ARG_LOCATION_b"
        private val KEY_TRIP_MODEL = "ARG_TRIP_MODEL"

        /**
         * Starts the screen for an existing order. No trip model is put here, so
         * checkOnSaveInstance falls back to RideTabs.PREMIER.
         */
        fun createIntent(parent: Activity, orderId: String, locationA: LocationPoint, locationB: LocationPoint): Intent {
            return Intent(parent, TripDetailActivity::class.java)
                    .putExtra(ARG_ORDER_ID, orderId)
                    .putExtra(KEY_LOCATION_A, locationA)
                    .putExtra(KEY_LOCATION_B, locationB)
        }

        /**
         * Starts the screen for a new trip with an empty order id and the chosen trip model.
         */
        fun createIntent(parent: Activity, pointA: LocationPoint, pointB: LocationPoint, tripsModel: Int): Intent {
            return Intent(parent, TripDetailActivity::class.java)
                    .putExtra(KEY_LOCATION_A, pointA)
                    .putExtra(KEY_LOCATION_B, pointB)
                    .putExtra(ARG_ORDER_ID, "")
                    .putExtra(KEY_TRIP_MODEL,tripsModel)
        }
    }

    override fun updateTime(color: Int, duration: Long) {
        animateToolbarColor(color, duration)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Choosing cancel trip resumes the in-progress panel's trip before the default handling
        // runs.
        if (item.itemId == R.id.action_cancel_trip) {
            inProgressView?.resumeTrip()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getCarMapView(): CarMapView {
        // Returns the driver route overlay registered in onCreate, cast to CarMapView.
        return viewManager.views.get(DriverRouteOverlay::class.java) as CarMapView
    }

    override fun getLocation(isA: Boolean): LocationPoint? {
        if (isA) return locationA
        return locationB
    }

    /**
     * Switches to the driver overlay and passes both values, in this order, as its map padding.
     */
    override fun showProgress(bottomPadding: Int, rightPadding: Int) {
        viewManager.showView(DriverRouteOverlay::class.java).setMapPadding(bottomPadding, rightPadding)
    }

    /**
     * Cycles the overlay manager. The current overlay is paused and then only flushes pending ops,
     * since it is still in the created set.
     */
    override fun onLocateClick() {
        viewManager.pause()
        viewManager.resume()
    }

    /**
     * Endpoints are saved only when present; the order id and trip model are always saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (locationA != null)
            outState.putParcelable(KEY_LOCATION_A, locationA)
        if (locationB != null)
            outState.putParcelable(KEY_LOCATION_B, locationB)
        outState.putString(ARG_ORDER_ID, orderId)
        outState.putInt(KEY_TRIP_MODEL, tripModel)
    }

    /**
     * Restored values take priority. A missing endpoint or id keeps the current field, while a
     * missing trip model reads as 0. Without saved state, every value comes from the intent.
     */
    override fun checkOnSaveInstance(savedInstanceState: Bundle?) {
        super.checkOnSaveInstance(savedInstanceState)
        if (savedInstanceState != null) {
            this.locationA = savedInstanceState.getParcelable<LocationPoint>(KEY_LOCATION_A) ?: locationA
            this.locationB = savedInstanceState.getParcelable<LocationPoint>(KEY_LOCATION_B) ?: locationB
            this.orderId = savedInstanceState.getString(ARG_ORDER_ID) ?: orderId
            this.tripModel = savedInstanceState.getInt(KEY_TRIP_MODEL)
        } else {
            this.orderId = intent.getStringExtra(ARG_ORDER_ID)
            this.locationA = intent?.getParcelableExtra<LocationPoint>(KEY_LOCATION_A)
            this.locationB = intent?.getParcelableExtra<LocationPoint>(KEY_LOCATION_B)
            this.tripModel = intent.getIntExtra(KEY_TRIP_MODEL, RideTabs.PREMIER)
        }
    }


    // Keeps one map overlay per class and switches which one is active
    class MapViewManager {
        /**
         * The active overlay, or null before the first showView. Only this overlay receives pause,
         * activation and stop.
         */
        var currentView : MapPresenter? = null
        /**
         * Keyed by the presenter's runtime class, so calling addView with a second instance of the
         * same class replaces the first.
         */
        val views = HashMap<Class<*>, MapPresenter>()
        private var resumed: Boolean = false
        /**
         * Holds the overlays that have received onCreated and have not been stopped since.
         */
        private val createdViews = HashSet<MapPresenter>()

        /**
         * Switching to the overlay that is already current does nothing. While resumed, the old
         * overlay is paused and the new one is activated at once; while paused, only the reference
         * changes and activation waits for resume. Returns the overlay registered for key, cast to
         * T.
         */
        fun<T> showView(key: Class<T>) : T{
            Timber.d("showing view $key, current View is ${currentView?.javaClass}")

            val mapView = views[key]
            if (mapView != currentView) {
                if (resumed) {
                    currentView?.pause()
                }
                currentView = mapView
                if (resumed) {
                    activateCurrentView()
                }
            }
            return currentView as T
        }

        fun addView(mapView: MapPresenter) {
            views[mapView.javaClass] = mapView
        }

        fun resume() {
            Timber.d("onResume current View is ${currentView?.javaClass}")
            resumed = true
            activateCurrentView()
        }

        private fun activateCurrentView() {
            currentView?.let {
                // Each overlay gets onCreated the first time it is activated, and again after it
                // has been stopped; otherwise it only gets flushPendingOps.
                if (createdViews.add(it)) {
                    it.onCreated()
                }
                it.flushPendingOps()
            }
        }

        fun pause() {
            Timber.d("onPause current View is ${currentView?.javaClass}")
            resumed = false
            currentView?.pause()
        }

        /**
         * Destroys only the current overlay; the others keep their created state.
         */
        fun stop() {
            currentView?.onDestroyed()
            currentView?.let { createdViews.remove(it) }
        }

    }
}
