/*
 * Shows the server's list of consent terms as one checkbox row per term, with a select-all box and
 * a continue button that is enabled only while every required term is checked. After loading, the
 * rows are added to itemListFrame in list order, so child i always matches termList[i], and the
 * checking, counting and id-joining methods rely on that. On continue, the checked term ids are
 * sent, then the session is restored, the consent preferences are cleared and
 * ConsentConfirmedEvent is posted. The user is then routed by register progress, or by login and
 * I18n state.
 */
package com.zallerex.mobikeapp.passport.activity

import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import com.zallerex.android.app.AppContext
import com.zallerex.android.getAppResources
import com.zallerex.android.getDensity
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.MapBuilder
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.theme.ThemeDrawables
import com.zallerex.mobikeapp.api.ApiHubHolder
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ToolbarConfig
import com.zallerex.mobikeapp.app.blockCompletableWithModal
import com.zallerex.mobikeapp.app.blockSingle
import com.zallerex.mobikeapp.app.noShowTitleToolbarConfig
import com.zallerex.mobikeapp.data.I18nStateResponse
import com.zallerex.mobikeapp.data.LoginInfo
import com.zallerex.mobikeapp.data.TermOfService
import com.zallerex.mobikeapp.data.TermOfServiceInfo
import com.zallerex.mobikeapp.data.TermOfServiceResponse
import com.zallerex.mobikeapp.event.sendButtonClickWithStatus
import com.zallerex.mobikeapp.event.sendPageEvent
import com.zallerex.mobikeapp.model.event.ConsentConfirmedEvent
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.databinding.TermItemBinding
import com.zallerex.mobikeapp.passport.databinding.WalletSelectAllBinding
import com.zallerex.mobikeapp.passport.util.PassportUtils
import com.zallerex.mobikeapp.ui.ErrorHandler.showErrorToast
import com.zallerex.mobikeapp.util.I18nStateSync
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.rxjava.observeMain
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import zallerex.android.common.services.ServiceLocator
import zallerex.android.common.services.route.RouteProvider
import org.greenrobot.eventbus.EventBus
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import timber.log.Timber

class ConsentCollectionActivity : ZallerexActivity(false) {
    companion object {
        /**
         * The flag travels as an intent extra; onCreate reads it back with a default of true when
         * the extra is absent.
         */
        fun createIntent(launchedFromLogin: Boolean): Intent {
            return Intent(AppContext.get(), ConsentCollectionActivity::class.java).apply {
                putExtra("launchedFromLogin", launchedFromLogin)
            }
        }
    }

    override fun getToolbarConfig(): ToolbarConfig = noShowTitleToolbarConfig

    private var launchedFromLogin: Boolean = true

    lateinit var binding: WalletSelectAllBinding

    /**
     * Assigned only by the successful load in onCreate, so the methods that read it directly must
     * not run before that.
     */
    private lateinit var termList: List<TermOfServiceInfo>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launchedFromLogin = intent.getBooleanExtra("launchedFromLogin", true)
        binding = DataBindingUtil.setContentView<WalletSelectAllBinding>(this, R.layout.activity_consent_collection).apply {
            selectAllBox.setOnCheckedChangeListener(selectAllListener)
            continueButton.run {
                // Stays disabled until itemCheckListener or selectAllListener enables it.
                isEnabled = false
                // Converts 20 dp to whole pixels by rounding, e.g. density 3 gives 60.5, which
                // truncates to 60.
                setBackgroundDrawable(ThemeDrawables.getNearBlackDrawable((getDensity() * 20 + 0.5f).toInt()))
                setOnClickListener {
                    submit()
                }
            }
            initToolbarAsActionBar(toolbar)
            title = ""
        }
        // On success the terms are stored, rendered and the header and footer are bound; on
        // failure only an error toast appears, leaving the list empty and continue disabled.
        blockSingle(fetchTerms(), this).subscribe(
                object : Consumer<TermOfServiceResponse> {
                    override fun accept(response: TermOfServiceResponse) = onTermsLoaded(response)
                    private fun onTermsLoaded(response: TermOfServiceResponse) {
                        termList = response.data.userConsentInfoVoList
                        renderTermList(termList)
                        bindHeaderAndFooter(response.data)
                    }
                },
                object : Consumer<Throwable> {
                    override fun accept(e: Throwable) = onLoadFailed(e)
                    private fun onLoadFailed(e: Throwable) { showErrorToast(e) }
                }
        )
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so coming back to this screen reports the page again.
        sendPageEvent(FrontEnd.PageName.SERVICE_TERMS_PAGE_INTL)
    }

    private fun submit() {
        // An unloaded or empty term list makes the button do nothing.
        if (::termList.isInitialized && !termList.isEmpty()) {
            if (!areAllConsentsChecked(true)) {
                showToast(R.string.zallerex_msg_toast_select_all_consent)
                return
            }
            // The status is the count of all checked boxes, required and optional, e.g. 3 of 5
            // checked gives "3".
            sendButtonClickWithStatus(FrontEnd.PageName.SERVICE_TERMS_PAGE_INTL, "SERVICE_CONTINUE", HashMap(), countCheckedConsents().toString())
            // confirmConsent() is called here, so the term ids it sends reflect the checkbox
            // states at the moment of the tap.
            blockCompletableWithModal(confirmConsent(), this, getAppResources().getString(R.string.zallerex_report_detail_status_in_pregress)!!).subscribe(
                    object : Action {
                        override fun run() = doFinishLogin()

                        private fun doFinishLogin() {
                            // The session is restored before the preferences are cleared and the
                            // event is posted, so listeners of the event see the restored session.
                            ApiHubHolder.getInstance().userSession.restoreSession(launchedFromLogin)

                            UserPreferences.getInstance().hasFlag = false
                            UserPreferences.getInstance().setConsent(this@ConsentCollectionActivity, false, -1)
                            EventBus.getDefault().post(ConsentConfirmedEvent())
                            // In this branch only register progress decides where to go, and this
                            // activity is not finished.
                            if (ApiHubHolder.getInstance().isChinaUser()) {
                                val step = UserPreferences.getInstance().getRegisterProgress(this@ConsentCollectionActivity)
                                if (step != 0) {
                                    // Step 1 and any step outside 1 to 5 do nothing, step 2 opens
                                    // customer service and steps 3 to 5 open IDCardVerifyActivity.
                                    when (step) {
                                        1 -> {
                                        }
                                        2 -> PassportUtils.openCustomerService(this@ConsentCollectionActivity)
                                        3, 4, 5 -> {
                                            startActivity(Intent(this@ConsentCollectionActivity, IDCardVerifyActivity::class.java))
                                        }
                                    }
                                }
                            } else {
                                navigateAfterLogin(ApiHubHolder.getInstance().userSession.loginInfo, I18nStateSync.getInstance().getState())
                            }
                        }
                    },
                    Consumer<Throwable> { error -> showErrorToast(error) }
            )
        }
    }

    private fun navigateAfterLogin(loginInfo: LoginInfo?, state: I18nStateResponse.I18nState?) {
        // Goes through the normal flow when the password state is 1, there is no state, or
        // password creation is off; otherwise it opens CreatePwdActivity, e.g. for passwordState 0
        // with pwdCreateEnable true.
        if (loginInfo?.passwordState == 1 || state == null || !state.pwdCreateEnable()) {
            // A null email makes isBlank yield null, so only a present but blank email leads to
            // email binding.
            if (loginInfo?.email?.isBlank() == true && state?.emailCreateEnable() == true) {
                startActivity(Intent(this, FirstBindEmailActivity::class.java))
                finish()
                return
            }

            if (state?.shouldPopupMembershipAcquireOnOB() == true) {
                startActivity(ServiceLocator.getInstance().getRouter().getMembershipSelectIntent(this))
                finish()
                return
            }

            // Reads the state again from I18nStateSync rather than the parameter, and reports only
            // for a newly created login.
            if (I18nStateSync.getInstance().getState()?.shouldReportOBFinish() == true) {
                if (ApiHubHolder.getInstance().userSession.loginInfo?.isNew == true) {
                    ApiHubHolder.getInstance().serverTimeApi.reportObFinish()
                }
            }

            val step = UserPreferences.getInstance().getRegisterProgress(this)
            if (step != 0) {
                when (step) {
                    1 -> {
                    }
                    2 -> PassportUtils.openCustomerService(this)
                    3, 4, 5 -> {
                        startActivity(Intent(this@ConsentCollectionActivity, IDCardVerifyActivity::class.java))
                    }
                }
            }
            // Finishes whatever the register step was, even after starting another activity.
            finish()
        } else {
            startActivity(Intent(this, CreatePwdActivity::class.java))
            finish()
        }
    }

    /**
     * With checkRequired true, optional terms are skipped; with false, every row counts. An empty
     * list returns true. It finds each row's box by child index, which depends on renderTermList
     * adding rows in list order.
     */
    private fun areAllConsentsChecked(checkRequired: Boolean): Boolean {
        for (index in 0 until termList.size) {
            if (checkRequired) {
                if (!termList[index].requiredOrNot) {
                    // 未选择非强制条款时, 不检测其是否被选中
                    continue
                }
            }
            val itemView = binding.itemListFrame.getChildAt(index)
            val checkBox = itemView.findViewById<CheckBox>(R.id.cb_title)
            if (!checkBox.isChecked) return false
        }
        return true
    }

    /**
     * Joins the termIds of checked rows, required ones included, with commas in list order, e.g.
     * ids 4 and 7 give "4,7"; with none checked it returns an empty string.
     */
    fun getSelectedTermIds(): String {
        var indexes = ""
        for (index in 0 until termList.size) {
            val itemView = binding.itemListFrame.getChildAt(index)
            val checkBox = itemView.findViewById<CheckBox>(R.id.cb_title)
            if (checkBox.isChecked) {
                indexes += if (indexes.isEmpty()) "" else ","
                indexes += termList[index].termId
            }
        }
        return indexes
    }

    /**
     * Counts checked rows by child index and logs each row's state as it goes.
     */
    fun countCheckedConsents(): Int {
        var checkedConsents = 0
        for (index in 0 until termList.size) {
            val itemView = binding.itemListFrame.getChildAt(index)
            val checkBox = itemView.findViewById<CheckBox>(R.id.cb_title)
            Timber.i("formatSelectedIndexs:$index -> ${checkBox.isChecked}")
            if (checkBox.isChecked) checkedConsents++
        }
        return checkedConsents
    }

    private fun bindHeaderAndFooter(service: TermOfService) {
        binding.headerTitle.text = service.userConsentTop
        binding.footerTitle.text = service.userConsentBottom
        // The footer gets an indicator and a click handler only when a link is present;
        // setCompoundDrawables uses the drawable's bounds as they are, so they are set first.
        if (!TextUtils.isEmpty(service.userConsentBottomLink)) {
            val indicator = resources.getDrawable(R.drawable.list_item_indicator)
            indicator.setBounds(0, 0, indicator.minimumWidth, indicator.minimumHeight)
            binding.footerTitle.setCompoundDrawables(null, null, indicator, null)
            binding.footerTitle.setOnClickListener {
                val intent = RouteProvider.createWebIntent(ServiceLocator.getInstance().getRouter(), service.userConsentBottomLink, "", false)
                startActivity(intent)
            }
        }
    }

    private fun renderTermList(list: List<TermOfServiceInfo>) {
        // Clears old rows so a re-render cannot leave stale children that break the index match
        // with the list.
        binding.itemListFrame.removeAllViews()
        for (info in list) {
            val termView = layoutInflater.inflate(R.layout.item_terms_of_service, null)
            val itemBinding = DataBindingUtil.bind<TermItemBinding>(termView)
            assert(itemBinding != null, { "ui bind error" })
            // A null binding skips the row setup, but the inflated view is still added below,
            // keeping the index match.
            itemBinding?.run {
                if (!TextUtils.isEmpty(info.link)) {
                    indicatorView.visibility = View.VISIBLE
                    frameItem.setOnClickListener(itemLinkClickListener)
                    // The tag carries the term to itemLinkClickListener, which reads it back on
                    // click.
                    frameItem.tag = info
                } else {
                    indicatorView.visibility = View.INVISIBLE
                }
                // Every row shares one listener, which rechecks all rows rather than using the tag
                // of the box that changed.
                checkBox.setOnCheckedChangeListener(itemCheckListener)
                checkBox.tag = info

                val requirementTag = if (info.requiredOrNot) {
                    getAppResources().getString(R.string.zallerex_tag_consent_required)!!
                } else {
                    getAppResources().getString(R.string.zallerex_tag_consent_optional)!!
                }

                titleText.text = info.term
                subtitleText.text = requirementTag

                setTermOfService(info)
            }
            // Appended in list order, which is what makes child index i match termList[i].
            binding.itemListFrame.addView(termView)
        }
    }

    /**
     * Each box whose state changes fires itemCheckListener, so the continue button is recomputed
     * once per changed row.
     */
    private fun setAllItemsChecked(isChecked: Boolean) {
        val allItemViews = ChildViewIterator(binding.itemListFrame)
        allItemViews.forEach {
            val itemTitleView = it.findViewById<CheckBox>(R.id.cb_title)
            itemTitleView.isChecked = isChecked
        }
    }

    // ========================================== 网络请求 =====================================================

    private fun fetchTerms(): Single<TermOfServiceResponse> {
        // Sends only the user id and parses the reply with TermOfServiceResponse.Companion,
        // wrapped by cacheSingle.
        return ApiHubHolder.getInstance().cacheSingle(
                ApiHubHolder.getInstance().okHttpClient.ioRequest(
                        "/api/intl/OB/globaluserextendinfo/getinfo.do",
                        MapBuilder.buildMap("userid", ApiHubHolder.getInstance().userSession.userId),
                        TermOfServiceResponse.Companion
                ).observeMain()
        )
    }

    private fun confirmConsent(): Completable {
        // agreeToRequired is always true because submit only gets here once every required term is
        // checked; the optional ids string holds all checked ids.
        return ApiHubHolder.getInstance().cacheCompletable(
                ApiHubHolder.getInstance().okHttpClient.ioRequest(
                        "/api/v2/globaluserextendinfo/confirmconsent.do",
                        MapBuilder.buildMap(
                                "agreeToRequired", true,
                                "optionalTermIds", getSelectedTermIds(),
                                "userid", ApiHubHolder.getInstance().userSession.userId),
                        d.d()
                ).observeMain().toCompletable()
        )
    }

    /**
     * Walks a ViewGroup's children by index and rereads childCount on each hasNext, so children
     * added while iterating are also visited.
     */
    class ChildViewIterator(private val group: ViewGroup) : Iterator<View> {
        private var index = 0
        override operator fun next(): View = nextView()
        override fun hasNext(): Boolean = index < group.childCount

        fun nextView(): View {
            return group.getChildAt(index++)
        }
    }

    /**
     * Recomputes the continue button from the required terms and the select-all box from all
     * terms. The select-all listener is detached while its box is set. Without that, unchecking
     * one optional row would set select-all false, which would in turn uncheck every row.
     */
    private val itemCheckListener = CompoundButton.OnCheckedChangeListener { _, _ ->
        binding.continueButton.isEnabled = areAllConsentsChecked(true)
        binding.selectAllBox.let {
            it.setOnCheckedChangeListener(null)
            it.isChecked = areAllConsentsChecked(false)
            it.setOnCheckedChangeListener(selectAllListener)
        }
    }

    /**
     * Checks or unchecks every row, then sets continue from isChecked last, overriding what the
     * per-row listener computed in between.
     */
    private val selectAllListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        setAllItemsChecked(isChecked)
        binding.continueButton.isEnabled = isChecked
    }

    /**
     * Opens the term's link in a web intent; only rows with a non-empty link get this listener and
     * the term tag it casts.
     */
    private val itemLinkClickListener = View.OnClickListener { view ->
        val info = view.tag as TermOfServiceInfo
        val intent = RouteProvider.createWebIntent(ServiceLocator.getInstance().getRouter(), info.link, "", false)
        startActivity(intent)
    }
}
