/*
 * Hosts the login flow as a ViewPager of tab fragments, where every tab switch goes through
 * choseFragmentTab or onBackPressed, a back stack of earlier tabs and a LiveData that moves the
 * pager. Phone login fetches the number through LoginHelper and opens tab 3 carrying it via
 * fragmentSubject, falling back to tab 2 on error or a denied permission. After a successful
 * login, non-China accounts first sync I18N_STATE through SyncService, then navigateAfterLogin
 * picks at most one follow-up screen from the login info and that state. A static LoginListener
 * set by start() is told when the flow succeeds or is left.
 */
package com.zallerex.mobikeapp.passport.activity

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.zallerex.android.app.MessageAction
import com.zallerex.android.appResources
import com.zallerex.android.statusBarHeight
import com.zallerex.android.app.onReadPhoneStateGotWithPermissionCheck
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.extensions.hasReadPhoneStatePermission
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.api.ApiHubHolder
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.defaultToolbarConfig
import com.zallerex.mobikeapp.data.CountryEnum
import com.zallerex.mobikeapp.data.I18nStateResponse
import com.zallerex.mobikeapp.data.LoginInfo
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.net.old_api.LegacyRequestApi
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.adapter.LoginFragmentPagerAdapter
import com.zallerex.mobikeapp.passport.databinding.ActivityLoginBinding
import com.zallerex.mobikeapp.passport.util.LoginHelper
import com.zallerex.mobikeapp.passport.util.PhoneNumberResult
import com.zallerex.mobikeapp.passport.util.launchRealNameFlow
import com.zallerex.mobikeapp.passport.util.PassportUtils
import com.zallerex.mobikeapp.sync.SyncCategory
import com.zallerex.mobikeapp.sync.SyncListener
import com.zallerex.mobikeapp.sync.SyncService
import com.zallerex.mobikeapp.util.I18nStateSync
import com.zallerex.mobikeapp.util.PreLoginStore
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.mobikeapp.widget.LoadingToastView
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList
import java.util.Stack
import zallerex.android.common.services.ServiceLocator

class LoginActivity : ZallerexActivity(), PassportFormView {
    /**
     * These accessors let the anonymous SyncListener built in syncThenLogin unregister and clear
     * itself once it fires.
     */
    fun getSyncListener(): SyncListener? {
        return this.syncListener
    }

    fun setSyncListener(syncListener: SyncListener?) {
        this.syncListener = syncListener
    }

    /**
     * Index of the pager page shown now; tabs are identified by this integer index.
     */
    private var currentTab = 0
    /**
     * Tabs visited before currentTab, pushed on forward moves and popped by back presses or by
     * backTo jumps.
     */
    private val backStack = Stack<Int>()
    /**
     * Tabs on which back leaves the activity instead of popping backStack, and whose toolbar shows
     * a close icon.
     */
    private val closeTabs: MutableList<Int> = ArrayList()
    /**
     * Carries a FragmentTab payload to the adapter's fragments whenever choseFragmentTab is given
     * data.
     */
    private val fragmentSubject: PublishSubject<FragmentTab> = PublishSubject.create()
    /**
     * Set only while an I18N_STATE sync started by syncThenLogin is pending; onDestroy unregisters
     * it.
     */
    private var syncListener: SyncListener? = null
    /**
     * Holds the target page and the smooth-scroll flag; postValue lets callers switch pages from
     * any thread, and the observer applies it only while the activity is active.
     */
    private val tabLiveData: MutableLiveData<Pair<Int, Boolean>> = MutableLiveData()
    private lateinit var databinding: ActivityLoginBinding

    override fun showVoiceVerifyCodeAlert() {
        val title: CharSequence = appResources.getString(R.string.zallerex_alert)!!
        val message: CharSequence = appResources.getString(R.string.zallerex_voice_verify_code_message)!!
        val knownText: CharSequence = appResources.getString(R.string.zallerex_info_known_text)!!
        alert(title = title, message = message, positiveButton = MessageAction(knownText))
    }

    override fun requestPhoneLogin() {
        // Without READ_PHONE_STATE the permission helper is asked first; a grant continues in
        // onReadPhoneStateGot, while denial or never-ask-again leads to tab 2.
        if (hasReadPhoneStatePermission) {
            performPhoneLogin()
        } else {
            onReadPhoneStateGotWithPermissionCheck(2)
        }
    }

    override fun onLoginSuccess(loginInfo: LoginInfo) {
        // The callback runs only if the i18n sync fails, which reports the login as failed.
        routeLogin(loginInfo, object : ActionCallback {
            override fun perform() {
                onLoginError()
            }
        })
    }

    override fun getToolbarConfig() = defaultToolbarConfig

    /**
     * Hides the progress view, clears the user session and tells the user the login failed.
     */
    private fun onLoginError() {
        this.showProgress(false)
        ApiHubHolder.getInstance().userSession.clearSession()
        showToast(R.string.zallerex_login_fail)
    }

    /**
     * Protocol text plus a space, then the separate text, each tinted by its own span; e.g.
     * "Agree" and "Terms" give "Agree Terms" with spans over 0..5 and 6..11.
     */
    override fun buildAgreementText(loginPage: Boolean): SpannableStringBuilder {
        val protocolStr: String
        val separateStr: String
        if (loginPage) {
            protocolStr = getString(R.string.zallerex_login_agree_protocol)
            separateStr = getString(R.string.zallerex_disclaimer_title_new)
        } else {
            protocolStr = getString(R.string.zallerex_agree_protocol)
            separateStr = getString(R.string.zallerex_disclaimer_title)
        }
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.apply {
            val protocolColor = resources.getColor(R.color.protocol_light_color)
            val separateColor = resources.getColor(R.color.protocol_light_color)

            append("$protocolStr ")
            setSpan(
                ForegroundColorSpan(protocolColor),
                0,
                protocolStr.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            append(separateStr)
            setSpan(
                ForegroundColorSpan(separateColor),
                length - separateStr.length,
                length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableStringBuilder
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // delegate activityResult to fragment
        val adapter = databinding.pagerAdapter

        if (adapter != null) {
            // Resolves the fragment for the current page so that only it, and only if it is an
            // ISsoBaseFragment, receives the result.
            val fragment = adapter.instantiateItem(databinding.modeLogin, currentTab)
            if (fragment is ISsoBaseFragment) {
                fragment.dispatchActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun addCloseTab(pos: Int) {
        closeTabs.add(pos)
    }

    override fun removeCloseTab(pos: Int) {
        // With an Int argument on MutableList<Int>, remove takes out the first element equal to
        // pos, not the element at index pos.
        closeTabs.remove(pos)
    }

    override fun showProgress(show: Boolean, text: String?) {
        val loadingToast: LoadingToastView = databinding.loadingToast
        // A null text falls back to the default blocking-progress text.
        loadingToast.setLoadingText(text ?: blockingProgressDialogDefaultText)
        loadingToast.setVisible(show)
    }

    override fun preCreateView(savedInstanceState: Bundle?) {
        super.preCreateView(savedInstanceState)
        window.decorView.apply {
            // ORs the flag into the existing bits so flags set elsewhere stay in place.
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        databinding = DataBindingUtil.setContentView(this, R.layout.activity_login)
        databinding.apply {
            // The adapter gets fragmentSubject so its pages can receive payloads sent by
            // choseFragmentTab.
            pagerAdapter = LoginFragmentPagerAdapter(
                    this@LoginActivity.supportFragmentManager,
                    lifecycleProvider,
                    fragmentSubject)

            // Keeps up to 4 pages on each side of the current one alive, so their fragments keep
            // state while tabs change.
            modeLogin.offscreenPageLimit = 4
            // Only on API 19 and 20 is the root padded down by the status bar height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                rootLayout.setPadding(0, statusBarHeight, 0, 0)
            }
        }
        // Page changes are applied here instead of directly, so posts from choseFragmentTab and
        // onBackPressed reach the pager through the lifecycle-aware observer.
        tabLiveData.observe(this, object : Observer<Pair<Int, Boolean>> {
            override fun onChanged(input: Pair<Int, Boolean>?) {
                input?.let {
                    databinding.modeLogin.setCurrentItem(it.first, it.second)
                }
            }
        })
        // Runs on every create; CountryListCallback then updates or restores the operational
        // country cache.
        loadCountryList()
    }

    /**
     * Refreshes the cached list of operational countries.
     */
    private fun loadCountryList() {
        LegacyRequestApi.b(CountryListCallback())
    }

    override fun onReadPhoneStateGot(requestType: Int) {
        performPhoneLogin()
    }

    override fun onReadPhoneStatePermissionDenied() {
        choseFragmentTab(2)
    }

    override fun onReadPhoneStatePermissionNeverAskAgain() {
        choseFragmentTab(2)
    }

    /**
     * Choosing the current tab does nothing. A forward move pushes the old tab; a backTo move to a
     * stacked tab pops entries up to and including it, e.g. stack [0,1,2] with tabId 1 leaves [0];
     * a backTo move to an unstacked tab leaves the stack as is. Any data is emitted after the page
     * change is posted.
     */
    override fun choseFragmentTab(tabId: Int, backTo: Boolean, data: FragmentTab?) {
        if (tabId != currentTab) {
            updateToolbarIcon(tabId)

            if (!backTo) {
                this.backStack.push(this.currentTab)
            } else if (this.backStack.contains(tabId)) {
                // The empty body is intended: the pop in the condition does the work.
                while (this.backStack.pop() != tabId) {
                }
            }
            this.currentTab = tabId
            tabLiveData.postValue(Pair(tabId, false))
            data?.also {
                fragmentSubject.onNext(it)
            }
        }
    }

    private fun updateToolbarIcon(tabId: Int) {
        this.supportActionBar?.apply {
            // Close icon for tabs registered through addCloseTab, back arrow for all others.
            setHomeAsUpIndicator(if (closeTabs.contains(tabId)) {
                R.drawable.common_ab_close_black
            } else {
                R.drawable.common_ab_back_black
            })
        }
    }

    /**
     * Returns the stored pre-login country and number only when a number is stored, its country is
     * known and equals countryEnum. China numbers are returned as stored; other numbers must start
     * with the country's phoneCode, which is stripped, e.g. phoneCode "44" and "44123" give "123",
     * and otherwise the result is null.
     */
    override fun getCountryCodePair(countryEnum: CountryEnum?): Pair<CountryEnum, String>? {
        val preLoginStore = PreLoginStore.instance
        val usedNumber = preLoginStore.getPreLoginMobileNo(this)
        val preLoginCountryId = CountryEnum.fromId(preLoginStore.getPreLoginCountryId(this))
        if (usedNumber.isNotEmpty() && preLoginCountryId != CountryEnum.Unknown && countryEnum == preLoginCountryId) {
            return if (preLoginCountryId == CountryEnum.China) {
                Pair(preLoginCountryId, usedNumber)
            } else {
                val phoneCode = preLoginCountryId.phoneCode
                if (usedNumber.startsWith(phoneCode)) {
                    val numberWithoutPrefix = usedNumber.removePrefix(preLoginCountryId.phoneCode)
                    Pair(preLoginCountryId, numberWithoutPrefix)
                } else {
                    null
                }

            }
        }
        return null
    }

    private fun performPhoneLogin() {
        // The result is observed on the main thread with progress shown from subscription until it
        // ends; success opens tab 3 carrying the number, any error opens tab 2.
        requireHelper().fetchPhoneNumber()
                .observeMainSingle()
                .showProgress()
                .subscribe(
                        Consumer<PhoneNumberResult> {
                            choseFragmentTab(
                                    3,
                                    data = PhoneNumberHolder(it.phoneNumber))
                        },
                        Consumer<Throwable> { choseFragmentTab(2) })
    }

    override fun getHelper(): LoginHelper {
        return requireHelper()
    }

    override fun onBackPressed() {
        // Leaving tab 4 reports a close-button event before any navigation happens.
        if (currentTab == 4) {
            EventReporter.trackPageEvent(
                    entityName = "CLOSE_BUTTON",
                    pageName = FrontEnd.PageName.PHONE_LOGIN_PAGE_INTL,
                    entityType = FrontEnd.EntityType.BUTTON)
        }
        // Pops back to the previous tab with smooth scrolling unless the current tab is a close
        // tab or nothing was stacked; otherwise the static listener is told the flow ended,
        // cleared so it fires once, and the activity closes normally.
        if (!closeTabs.contains(currentTab) && backStack.size > 0) {
            currentTab = backStack.pop()
            updateToolbarIcon(currentTab)
            tabLiveData.postValue(Pair(currentTab, true))
        } else {
            loginListener?.onLoginFinished()
            loginListener = null
            super.onBackPressed()
        }
    }

    private var helper: LoginHelper? = null

    /**
     * Creates one LoginHelper lazily per activity and reuses it for getHelper and
     * performPhoneLogin.
     */
    private fun requireHelper(): LoginHelper {
        if (helper == null) {
            helper = LoginHelper(this)
        }
        return helper!!
    }

    /**
     * Shows the progress view on subscribe and hides it in doFinally, which runs after success,
     * error or disposal.
     */
    fun <T : Any> Single<T>.showProgress(): Single<T> {
        return this.doOnSubscribe {
            showProgress(true)
        }.doFinally {
            showProgress(false)
        }
    }

    private fun routeLogin(loginInfo: LoginInfo, callback: ActionCallback?) {
        // Non-China accounts need the I18N_STATE sync before navigating; China accounts navigate
        // at once with no state.
        if (loginInfo.country != CountryEnum.China.id) {
            syncThenLogin(loginInfo, callback)
        } else {
            navigateAfterLogin(loginInfo, null)
        }
    }

    /**
     * Reuses a pending listener if one exists, registers it for I18N_STATE and starts the sync. On
     * success it navigates with the synced state, on failure it runs callback; either way it
     * unregisters itself and clears syncListener so the next login builds a fresh one.
     */
    private fun syncThenLogin(loginInfo: LoginInfo, callback: ActionCallback?) {
        if (syncListener == null) {
            syncListener = object : SyncListener {
                override fun onSuccess(category: SyncCategory) {
                    showProgress(false)
                    val i18nState = I18nStateSync.getInstance().state
                    navigateAfterLogin(loginInfo, i18nState)
                    if (getSyncListener() != null) {
                        SyncService.removeListener(getSyncListener())
                        setSyncListener(null)
                    }
                }

                override fun onFailure(category: SyncCategory) {
                    showProgress(false)
                    callback?.perform()
                    if (getSyncListener() != null) {
                        SyncService.removeListener(getSyncListener())
                        setSyncListener(null)
                    }
                }

                override fun onStart(category: SyncCategory) {
                    // do nothing
                }
            }
        }
        SyncService.addListener(SyncCategory.I18N_STATE, syncListener)
        SyncService.startSync(SyncCategory.I18N_STATE)
    }

    private fun navigateAfterLogin(
            loginInfo: LoginInfo,
            i18nState: I18nStateResponse.I18nState?) {
        showProgress(false)
        // When showIfNeeded returns false the method stops here, leaving this activity open and
        // the listener uncalled.
        if (!I18nYandexDenyDlg.showIfNeeded(activity)) {
            return
        }

        // Each redirect below starts one screen, finishes this activity and returns, so
        // onLoginSucceeded runs only when none applies.
        if (loginInfo.countrySelect) {
            startActivity(Intent(this, CountrySelectActivity::class.java))
            activity.finish()
            return
        }

        if (loginInfo.needCollectConsent) {
            startActivity(ConsentCollectionActivity.createIntent(true))
            activity.finish()
            return
        }

        // Restored only after the country-select and consent redirects have been ruled out.
        ApiHubHolder.getInstance().userSession.restoreSession(false)
        val pwdState = loginInfo.passwordState
        // Password creation is offered unless passwordState is 1 and only when the synced state
        // enables it; China logins pass null state, so every state-based step is skipped for them.
        if (pwdState != 1 && i18nState != null && i18nState.pwdCreateEnable()) {
            val intent = Intent(this, CreatePwdActivity::class.java)
            startActivity(intent)
            activity.finish()
            return
        }

        if (TextUtils.isEmpty(loginInfo.email) && i18nState != null && i18nState.emailCreateEnable()) {
            val intent = Intent(this, FirstBindEmailActivity::class.java)
            startActivity(intent)
            activity.finish()
            return
        }

        //国际用户登录后弹出权益领取引导页
        if (loginInfo.country != CountryEnum.China.id && i18nState != null && i18nState.shouldPopupMembershipAcquireOnOB()) {
            startActivity(ServiceLocator.getInstance().membershipService.createAcquireIntent(this))
            finish()
            return
        }

        //移动Android(国际)_账号注册成功、登录成功
        val profile = ApiHubHolder.getInstance().userSession.loginInfo
        // The finish report is sent only for new profiles and does not stop the flow.
        if (i18nState != null && i18nState.shouldReportOBFinish() && profile != null && profile.isNew) {
            ApiHubHolder.getInstance().serverTimeApi.reportObFinish()
        }

        // Progress 2 shows progress and starts the real-name flow; 3, 4 and 5 open face
        // verification when userState is -1 and ID-card verification otherwise; any other value
        // opens nothing, and the activity still finishes.
        when (UserPreferences.getInstance().getRegisterProgress(this)) {
            2 -> {
                showProgress(true)
                launchRealNameFlow(activity)
            }
            3, 4, 5 -> {
                if (loginInfo.userState == -1) {
                    startActivity(BikeFaceIdActivity.buildIntent(this))
                } else {
                    startActivity(Intent(this, IDCardVerifyActivity::class.java))
                }
            }
        }
        // The listener is notified before this activity finishes.
        loginListener?.onLoginSucceeded(loginInfo)
        finish()
    }

    override fun showCustomerServiceMenu(show: Boolean) {
        // Rebuilding the menu makes onCreateOptionsMenu re-check visibility.
        customerServiceVisible = show
        invalidateOptionsMenu()
    }

    /**
     * Starts true, so the customer-service item shows whenever the remote switch allows it.
     */
    private var customerServiceVisible = true

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.clear()
        try {
            // Any exception from the switch check or inflation is logged and the item is left out.
            if (customerServiceVisible && isImRobotEnabled(0)) {
                menuInflater.inflate(R.menu.menu_customer_service, menu)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.menu_item_action_customer_service -> {
                PassportUtils.openCustomerService(this)
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Unregisters a still-pending sync listener so SyncService does not call back into a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (syncListener != null) {
            SyncService.removeListener(syncListener)
            syncListener = null
        }
    }

    /**
     * Caller-supplied hook kept statically in the companion, so it outlives one activity instance
     * until cleared.
     */
    interface LoginListener {
        fun onLoginFinished()
        fun onLoginSucceeded(loginInfo: LoginInfo)
    }

    companion object {
        /**
         * Static, so one listener is shared by all instances; a later start() replaces it and
         * onBackPressed clears it after onLoginFinished.
         */
        private var loginListener: LoginListener? = null

        /**
         * Reads the character at enabledIdx of imRobotSwitch; the robot counts as enabled only if
         * it is "1" and location services are available. E.g. "10" gives true at index 0 and false
         * at 1; a missing config, an out-of-range index or any other exception gives false.
         */
        fun isImRobotEnabled(enabledIdx: Int): Boolean {
            val operationConfig = ApiHubHolder.getInstance().operationConfigApi.getValue()
            if (operationConfig != null) {
                try {
                    val flag = operationConfig.imRobotSwitch

                    val valueIdx = flag.substring(enabledIdx, enabledIdx + 1)
                    return "1" == valueIdx && LocationServices.isAvailable
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            return false
        }

        fun setListener(listener: LoginListener?) {
            loginListener = listener
        }

        /**
         * The listener is set before launching so the new activity reports to it.
         */
        fun start(activity: Activity, loginListener: LoginListener) {
            setListener(loginListener)
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }
}
