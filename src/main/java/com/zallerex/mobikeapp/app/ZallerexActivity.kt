/*
 * Shared base activity that wires optional login gating, a lifecycle-bound location client,
 * toolbar setup, page statistics and deep-link dispatch for results. preCreateView runs the
 * save-state hook and, when requireLogin is set, the login check. onCreate attaches the location
 * client and switches off two Statistics features for this page's key. onResume and onPause report
 * page view and page disappear only when cid is non-null. dispatchLinkForResult registers
 * callbacks in a lazily created ActivityResultRouter, and onActivityResult hands each result to
 * that router before falling back to the default handling.
 */
package com.zallerex.mobikeapp.app

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import com.meituan.android.common.statistics.Statistics
import com.meituan.android.common.statistics.utils.AppUtil
import com.zallerex.android.app.AppContext
import com.zallerex.android.getAppResources
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.location.ZallerexLocationClient
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.theme.ZallerexThemeActivity
import com.zallerex.mobikeapp.event.SnifferData
import com.zallerex.mobikeapp.event.SnifferReporter
import com.zallerex.mobikeapp.linkdispatch.ActivityResultRouter
import com.zallerex.mobikeapp.linkdispatch.dispatchLink
import com.zallerex.mobikeapp.model.R
import zallerex.android.common.services.ServiceLocator

/**
 *
 * <p>
 * Base activity with some common logic for the app.
 *</br>
 * @param requireLogin true if this page require login , otherwise false.<br>
 * @param handleLocationClient if true, this activity will create an instance of location client.
 * </br>
 */
@Suppress("unused")
@SuppressLint("Registered")
open class ZallerexActivity @JvmOverloads constructor(
    @JvmField val requireLogin: Boolean = false,
    @JvmField val handleLocationClient: Boolean = true
) : ZallerexThemeActivity(), ModalHost {

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    // ----------- START: Statistics ----------------------------------------------------------------
    open val cid: String? = null
    /**
     * Passed unwrapped as the properties of the page view and page disappear events in onResume
     * and onPause, unlike the helpers below, which wrap their map under "custom".
     */
    open val pageMap: Map<String, Any?> = HashMap() //for custom properties
    /**
     * Generated on first access. onCreate touches it, so the key exists from creation and every
     * statistics call of this activity reuses the same value.
     */
    private val pageInfo: String by lazy {
        AppUtil.generatePageInfoKey(this)
    }
    // ----------- END: Statistics ----------------------------------------------------------------

    // ----------- START: Progress indicator using ProgressDialog ----------------------------------------------------------------
    override var isFragmentShow: Boolean = false
    /**
     * Resolved on every read; the !! throws if the resource lookup yields null.
     */
    override val blockingProgressDialogDefaultText: String get() = getAppResources().getString(R.string.zallerex_loading_toast_default_text)!!
    override fun getHostActivity() = this
    // ----------- END: Progress indicator using ProgressDialog ----------------------------------------------------------------


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When handleLocationClient is false, locationClient is never assigned, and reading it
        // throws UninitializedPropertyAccessException.
        if (handleLocationClient) {
            locationClient = ZallerexLocationClient(this)
            lifecycle.addObserver(locationClient)
        }
        // Both switches are keyed by pageInfo, so they apply to this activity instance's page key
        // only.
        Statistics.disableAutoPV(pageInfo)
        Statistics.disableAutoPD(pageInfo)
    }

    /**
     * If the user is not logged in, the login flow is started and this page closes at once.
     * Otherwise the page stays open and closes later if the login observable emits false.
     */
    private fun ifNotLoginFinishSelf() {
        if (!api.userSession.isLoggedIn) {
            ServiceLocator.getInstance().getLoginService().startLogin(this)
            finish()
        } else {
            // The subscription is handed to beforeDestroy rather than kept in a field.
            beforeDestroy(api.userSession.isLoggedInObservable
                .subscribe { isLogged ->
                    if (!isLogged) {
                        finish()
                    }
                })
        }
    }

    fun initToolbarAsActionBarByViewId(): Unit {
        // Unlike initToolbar, this skips getToolbarConfig and mToolbar and calls
        // initToolbarAsActionBar with its defaults.
        findViewById<View>(R.id.toolbar)?.takeIf { it is Toolbar }?.let { (it as Toolbar).apply { initToolbarAsActionBar(this) } }
    }

    /**
     * Returns null when the location stream has no value yet.
     */
    fun currentLocationOrNull(): Location? = LocationServices.locationProvider.locationStream.getValue()

    /**
     * Both setContentView overloads re-run initToolbar, so the toolbar is looked up in the layout
     * that was just set.
     */
    override fun setContentView(view: View?) {
        super.setContentView(view)
        initToolbar()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initToolbar()
    }

    open var mToolbar: Toolbar? = null
    /**
     * Does nothing unless the view with id toolbar is a Toolbar. The !! on supportActionBar relies
     * on initToolbarAsActionBar having installed that toolbar as the action bar.
     */
    protected open fun initToolbar() {
        val toolbar: Toolbar? = findViewById<View>(R.id.toolbar) as? Toolbar
        if (toolbar != null) {
            mToolbar = toolbar
            getToolbarConfig().apply {
                initToolbarAsActionBar(toolbar, showHomeUp = isShowHomeSp, showTitle = isShowTitle)
                supportActionBar!!.setHomeAsUpIndicator(resources)
            }
        }
    }

    /**
     * Subclasses override this to change the home-up and title flags used in initToolbar.
     */
    protected open fun getToolbarConfig(): ToolbarConfig = defaultToolbarConfig

    override fun preCreateView(savedInstanceState: Bundle?) {
        super.preCreateView(savedInstanceState)
        // The hook runs before the login check, so it sees the saved state even when the page is
        // about to finish.
        checkOnSaveInstance(savedInstanceState)
        if (requireLogin) {
            ifNotLoginFinishSelf()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val shotService = ServiceLocator.getInstance().getScreenShotService()
        // Only runs when the service locator returns a screenshot service.
        shotService?.apply { dismiss() }
    }

    // Hook for subclasses; empty by default.
    protected open fun checkOnSaveInstance(bundle: Bundle?) {

    }

    override fun onPause() {
        super.onPause()
        // A null cid skips reporting, so subclasses that never set cid send no page events.
        cid?.let { Statistics.getChannel().writePageDisappear(pageInfo, it, pageMap) }
    }

    override fun onResume() {
        super.onResume()
        cid?.let {
            Statistics.getChannel().writePageView(pageInfo, it, pageMap)
        }
    }

    /**
     * Declared as member extensions, these helpers can only be called where a ZallerexActivity is
     * in scope as dispatch receiver, for example inside this class or its subclasses.
     */
    fun ZallerexActivity.pageView(cid: String, extendsMap: Map<String, Any> = HashMap()) {
        Statistics.getChannel().writePageView(pageInfo, cid, transferActivityMap(extendsMap))
    }

    fun ZallerexActivity.pageDisappear(cid: String, extendsMap: Map<String, Any> = HashMap()) {
        Statistics.getChannel().writePageDisappear(pageInfo, cid, transferActivityMap(extendsMap))
    }

    fun ZallerexActivity.writeModelView(bid: String, cid: String? = null, extendsMap: Map<String, Any> = emptyMap()) {
        // A null cid argument falls back to this page's cid, so a call like writeModelView("b1")
        // reports under the page's own cid.
        Statistics.getChannel().writeModelView(pageInfo, bid, transferActivityMap(extendsMap), cid ?: this.cid)
    }

    fun ZallerexActivity.writeModelClick(bid: String, cid: String? = null, extendsMap: Map<String, Any> = emptyMap()) {
        Statistics.getChannel().writeModelClick(pageInfo, bid, transferActivityMap(extendsMap), cid ?: this.cid)
    }

    /**
     * Nests the caller's map under a single key. For example, mapOf("seat" to 2) becomes {"custom"
     * to {"seat" to 2}}.
     */
    fun transferActivityMap(map: Map<String, Any>): HashMap<String, Any> {
        return hashMapOf("custom" to map)
    }


    private var linkActivityResult: ActivityResultRouter? = null

    /**
     * Nothing happens when registerLink returns null. Otherwise pair.first is the request code
     * used to start the activity and pair.second is the intent, which may be null.
     */
    override fun dispatchLinkForResult(path: String, title: String, requestCode: Int, activityResult: (resultCode: Int, data: Intent?) -> Boolean) {
        if (linkActivityResult == null) {
            linkActivityResult = ActivityResultRouter()
        }
        val it: ActivityResultRouter? = linkActivityResult
        if (it != null) {
            val pair = it.registerLink(path, title, requestCode, activityResult)
            if (pair != null) {
                val intent: Intent? = pair.second
                if (intent != null) {
                    if (intent.resolveActivity(AppContext.getContext().packageManager) != null) {
                        SnifferReporter.reportSnifferDataSimple(SnifferData("zallerex_deeplink_open", "deeplink_open", "success"))
                        startActivityForResult(intent, pair.first)
                    } else {
                        SnifferReporter.reportSnifferData(SnifferData("zallerex_deeplink_open", "deeplink_open", "deeplink_cannot_open", path, "$path  $requestCode"))
                        // Dropping the registered callback on failure keeps the router from
                        // holding a callback that no result will ever reach.
                        linkActivityResult?.removeCallback(pair.first)
                        showToast(R.string.zallerex_deeplink_dispatch_error)
                    }
                } else {
                    SnifferReporter.reportSnifferData(SnifferData("zallerex_deeplink_open", "deeplink_open", "deeplink_cannot_open", path, "$path  $requestCode"))
                    linkActivityResult?.removeCallback(pair.first)
                    showToast(R.string.zallerex_deeplink_dispatch_error)
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A true result means the router consumed it, so super is not called. A null router,
        // meaning no link was dispatched yet, compares as not-true and goes to super.
        if (linkActivityResult?.dispatchResult(requestCode, resultCode, data) == true) {
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun performAction(action: String, h5Title: String): Boolean {
        return dispatchLink(action, h5Title, true, true)
    }

    lateinit var locationClient : ZallerexLocationClient
}
