/*
 * Shows the payment methods for one purchase and runs the one the user picks, then reports the
 * outcome through a static PayEventCallback. onCreate reads the intent extras and builds the
 * method list. The list comes from the server (a China order query or a global pay config), from a
 * local registry, or from a local fallback when the request fails or returns no data. The buy
 * button goes through submitPaymentAction, which dispatches on the selected type to Alipay,
 * WeChat, a card screen, a balance or stored-card charge, points, or a gateway that opens a
 * browser tab. Browser payments come back through onNewIntent and are polled by
 * requestPaymentStatus using pendingOrder and payInProgress; onDestroy saves an unfinished order
 * to preferences and readIntentExtras loads it again. Callers must go through createIntent or
 * createIntentSimple, because that is where the callback that finishWithResult reports to gets
 * stored.
 */
package com.zallerex.mobikeapp.pay.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.support.customtabs.CustomTabsIntent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import com.alipay.sdk.app.PayTask
import com.google.gson.JsonParser
import com.zallerex.android.getAppResources
import com.zallerex.app.ApiManager
import com.zallerex.android.app.MessageAction
import com.zallerex.common.model.api.CommonResponse
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.JsonUtils
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.theme.TipPopup
import com.zallerex.mobikeapp.adapter.PaymentMethodAdapter
import com.zallerex.mobikeapp.api.SessionState
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ToolbarConfig
import com.zallerex.mobikeapp.app.noShowTitleToolbarConfig
import com.zallerex.mobikeapp.data.AliPayDataInfo
import com.zallerex.mobikeapp.data.AliPayResult
import com.zallerex.mobikeapp.data.CountryEnum
import com.zallerex.mobikeapp.data.GlobalPaymentMethodResponse
import com.zallerex.mobikeapp.data.PaymentMethodItem
import com.zallerex.mobikeapp.data.PaymentMethodResponse
import com.zallerex.mobikeapp.data.WXPrepayDataInfo
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.model.utils.AppPreferences
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.net.network.restClient.RestClient
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase
import com.zallerex.mobikeapp.net.network.restClient.RequestResult
import com.zallerex.mobikeapp.net.old_api.LegacyAccountApi
import com.zallerex.mobikeapp.pay.PayAppResolver
import com.zallerex.mobikeapp.pay.R
import com.zallerex.mobikeapp.pay.callback.PayEventCallback
import com.zallerex.mobikeapp.pay.data.PayStatusResponse
import com.zallerex.mobikeapp.pay.databinding.PayMethodBinding
import com.zallerex.mobikeapp.pay.net.PayApi
import com.zallerex.mobikeapp.pay.service.StripPaymentUpdateStatusService
import com.zallerex.mobikeapp.pay.util.WxPayHelper
import com.zallerex.mobikeapp.pay.widget.NumberPickerFragment
import com.zallerex.mobikeapp.pay.widget.SelectCallback
import com.zallerex.mobikeapp.ui.i18ncopy.formatCurrency
import com.zallerex.mobikeapp.util.AccountManager
import com.zallerex.mobikeapp.util.UserAccountManager
import com.zallerex.mobikeapp.util.I18nStateSync
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.mobikeapp.util.PaymentMethodRegistry
import com.zallerex.mobikeapp.util.SafeUtil
import com.zallerex.rxjava.observeMainSingle
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import zallerex.android.common.services.ServiceLocator
import zallerex.android.common.services.route.Routes
import okhttp3.Headers
import com.zallerex.common.model.asynchttp.StringHttpHandler

class PaymentMethodSelectActivity : ZallerexActivity(), SelectCallback {
    private lateinit var ui: PayMethodBinding
    private var adapter: PaymentMethodAdapter? = null
    /**
     * Bank issuers taken from the "adyen-local" config entry; they feed both pickers and
     * onSelected, and a null list means no issuer choice is offered.
     */
    private var issuers: List<GlobalPaymentMethodResponse.GlobalPaymentMethodIssuer>? = null
    /**
     * Issuer picked in the bank picker; its id is sent by payWithGateway, and while it is null,
     * selecting a type 5 row opens the picker first.
     */
    private var selectedIssuer: GlobalPaymentMethodResponse.GlobalPaymentMethodIssuer? = null
    /**
     * Brand code from the config; when both "adyen-local" and "adyen-offline" entries exist,
     * whichever comes later in the list overwrites it.
     */
    private var brandCode: String? = null
    /**
     * Product type from the intent extra; it filters server entries in buildPaymentItems, and only
     * value 2 makes the gateway calls send the real amount (others send -1).
     */
    private var payType: Int = 0
    private var amount: Long = 0
    private var packageId: String? = null
    /**
     * Filled from the "cardid" extra, which createIntent sets from its orderId parameter; it is
     * empty when the extra is missing.
     */
    private var cardId: String = ""
    private var productType: String? = null
    private var title: String = ""
    /**
     * Set to the selected payment type on every buy press, before any guard;
     * checkAutoRenewalDialog reads it to know which payment to resume, and it is null until the
     * first press.
     */
    private var sourceType: Int? = null
    private var source: String = ""
    /**
     * Name of the juspay config entry, sent by requestPayGateway.
     */
    private var paymentName: String? = null
    /**
     * Starts from the China order query's openUnicom flag and becomes true after a successful
     * openPoints call; it decides between paying with points and offering to open them.
     */
    private var unicomOpened = false
    private var tooltip: TipPopup? = null
    private var wxPayListener: WxPayHelper.PayResultListener? = null
    /**
     * True only while checkPendingOrder is polling; it blocks a second poll, keeps the loading
     * dialog up when the method list arrives, and keeps the buy button disabled.
     */
    private var payInProgress: Boolean = false
    /**
     * Order awaiting a browser or redirect result. Loaded from preferences at start, set from the
     * gateway response, matched against the status reply, and cleared on cancel, on a final status
     * or on a parse failure.
     */
    private var pendingOrder: String? = null
    /**
     * User agent of a WebView created on this screen, passed to the card calls in payWithFlag.
     */
    private var userAgent: String? = null
    /**
     * Created during construction, so it posts onto that thread's looper; it is used only to delay
     * the Alipay start.
     */
    private val handler = Handler()

    /**
     * Set only from the WeChat and Alipay order responses; every other path reports success with
     * its initial empty value.
     */
    private var orderId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding is cast to PayMethodBinding because ui is read everywhere below; a layout
        // whose binding has a different class would throw here.
        ui = DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.activity_payment_method_select) as PayMethodBinding

        // Must run before submitText, because the adapter is built with payType and shows amount.
        readIntentExtras()

        submitText()
        // Runs after the UI exists, because it disables ui.btnBuy; it resumes polling for an order
        // that a previous instance saved in onDestroy.
        checkPendingOrder()
    }

    override fun getToolbarConfig(): ToolbarConfig = noShowTitleToolbarConfig

    override fun onStart() {
        super.onStart()
        // Page-open tracking runs only outside China; the reported type is 2 when payType is 2 and
        // 5 for any other value, the same rule the buy-button event uses.
        if (UserPreferences.getInstance().country !== CountryEnum.China) {
            val type = if (payType != 2) 5 else 2
            val properties = mutableMapOf<String, String>()
            properties["Fee"] = amount.toString()
            properties["currency"] = api.riderApi.getValue().currency.code
            val et = EventReporter.buildEntityInfo(
                    "PAYMENT_DETAIL", null,
                    null, null, type.toString(),
                    null, null, null, properties, null
            )

            EventReporter.trackPageOpen(
                    null, FrontEnd.PageName.PAYMENT_PAGE_INTL, et)

        }
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only intents that carry data are handled; the authResult query parameter chooses the
        // branch, and an intent without data does nothing.
        val data = intent.data
        if (data != null) {
            val result = data.getQueryParameter("authResult")
            if (result != null) {
                when (result) {
                    "CANCELLED" -> {
                        // A cancel drops the pending order so no polling starts, and the user sees
                        // a failure toast.
                        pendingOrder = null
                        EventReporter.trackThirdPaymentResponse(adapter?.getSelectedType() ?: 0, payType, "PENDING")
                        showPayError(false, getString(R.string.zallerex_pay_failed))
                        return
                    }
                    "PENDING" -> {
                        // Both PENDING and AUTHORISED poll the server instead of trusting the
                        // redirect; checkPendingOrder does nothing if pendingOrder is empty or a
                        // poll is already running.
                        checkPendingOrder()
                        return
                    }
                    "AUTHORISED" -> {
                        EventReporter.trackThirdPaymentResponse(adapter?.getSelectedType() ?: 0, payType, "AUTHORISED")
                        checkPendingOrder()
                        return
                    }
                }
            }
            // Reached when authResult is missing or holds any other value, for example "REFUSED"
            // or "ERROR"; both count as a failure.
            EventReporter.trackThirdPaymentResponse(adapter?.getSelectedType() ?: 0, payType, "REFUSED")
            showPayError(false, getString(R.string.zallerex_pay_failed))
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The pending order is saved only while a poll is running, so readIntentExtras of the next
        // instance can resume it.
        if (payInProgress) {
            AppPreferences.getInstance().putString("com.zallerex.pref.pay.pending.order", pendingOrder).apply()
        }
        RestClient.a(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 111 is handled here, and only the extra under the "com.moibke" key
        // prefix is read.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                adapter?.let {
                    // A card result for selected type 6 goes to payWithOrder; any other selected
                    // type goes to payWithFlag together with the shortcut flag.
                    if (it.getSelectedType() == 6) {
                        payWithOrder(data?.getStringExtra("com.moibke.mobikeapp.extra.creditcard.result"))
                    } else {
                        payWithFlag(data?.getBooleanExtra("com.moibke.mobikeapp.extra.creditcard.shortcut", false),
                                data?.getStringExtra("com.moibke.mobikeapp.extra.creditcard.result"))
                    }
                }
            } else {
                // RESULT_CANCELED passes showFailure true, so no toast is shown; any other non-OK
                // code shows the default failure toast.
                showPayError(resultCode == Activity.RESULT_CANCELED, null)
            }
        }
    }

    private fun submitText() {
        // Stays disabled until a method list is loaded, or in the local-registry China case until
        // a row is selected.
        ui.btnBuy.isEnabled = false
        adapter = PaymentMethodAdapter(payType)
        adapter?.isFirstOnly(true)
        adapter?.openLoadAnimation()
        // Only a type 65 item makes showBalanceTip do anything.
        adapter?.setOnPaymentClickListener(object : PaymentMethodAdapter.OnPaymentMethodClickListener {
            override fun onItemClick(a: Int, v: View) {
                this@PaymentMethodSelectActivity.showBalanceTip(a, v)
            }
        })
        // Tapping a row goes through the selection rules in onItemSelectedAction; tapping a child
        // view opens the issuer picker, which only reacts on type 5 rows.
        adapter?.setOnItemClickListener { _, _, i -> onItemSelectedAction(i) }
        adapter?.setOnItemChildClickListener { _, v, i -> showIssuerPicker(v, i) }
        adapter?.setFooterView(LayoutInflater.from(this).inflate(R.layout.item_payment_method_fold, null, false))
        ui.rvPaymentMethodSelect.layoutManager = LinearLayoutManager(this)
        ui.rvPaymentMethodSelect.setHasFixedSize(true)
        ui.rvPaymentMethodSelect.adapter = adapter
        adapter?.setPayAmount(amount)
        ui.btnBuy.setOnClickListener {
            // The event reports amount, currency and the last selected type; sourceType is still
            // null on the first press because submitPaymentAction sets it afterwards.
            val properties = mutableMapOf<String, String>()
            properties["Fee"] = amount.toString()
            properties["currency"] = api.riderApi.getValue().currency.code
            properties["souce"] = sourceType.toString()
            EventReporter.trackPageEvent("PAY_BUTTON", FrontEnd.PageName.PAYMENT_PAGE_INTL,
                    null, null, null, properties, null, null,
                    null, null, if (payType != 2) "5" else "2"
            )
            submitPaymentAction()
        }
        ui.tvPaymentMethodAmount.text = formatCurrency(UserPreferences.getInstance().currency, amount)
        // A WebView is created only to read its default user agent.
        userAgent = WebView(this).settings?.userAgentString
        // In China the provider decides between the local registry list and the order query; every
        // other country uses the global pay config.
        if (UserPreferences.getInstance().country === CountryEnum.China) {
            if (ServiceLocator.provider.get().payment().useLocalPaymentMethods()) {
                adapter?.addData(PaymentMethodRegistry.getSinglePaymentMethods())
            } else {
                loadChinaPaymentMethods()
            }
        } else {
            loadGlobalPaymentMethods()
        }
        ui.tvPayTitle.text = title
    }

    private fun readIntentExtras() {
        payType = intent.getIntExtra("com.zallerex.mobikeapp.pay.extra.type", 0)
        amount = intent.getLongExtra("com.zallerex.mobikeapp.pay.extra.amount", 0)
        packageId = intent.getStringExtra("com.zallerex.mobikeapp.pay.extra.package")
        cardId = intent.getStringExtra("com.zallerex.mobikeapp.pay.extra.cardid") ?: ""
        // Reads a pending order that a previous instance saved; the empty-string default is
        // treated as no pending order by checkPendingOrder.
        pendingOrder = AppPreferences.getInstance().getString("com.zallerex.pref.pay.pending.order", "")
        productType = intent.getStringExtra("com.zallerex.mobikeapp.pay.extra.product.type")
        title = intent.getStringExtra("com.zallerex.mobikeapp.pay.extra.title") ?: (getString(R.string.zallerex_title_payment_method))
        // A missing source extra becomes an empty string.
        source = intent?.getStringExtra("com.zallerex.mobikeapp.pay.extra.source") ?: ""
    }

    private fun checkPendingOrder() {
        // The guard makes this a no-op when there is no order or a poll is already running, so
        // repeated deep links do not start parallel polls.
        if (!TextUtils.isEmpty(pendingOrder) && !payInProgress) {
            payInProgress = true
            ui.btnBuy.isEnabled = false
            // This dialog can be cancelled, and cancelling it closes the screen; the list loaders
            // leave it open while payInProgress is true.
            cancellableProgressDialog(getString(R.string.zallerex_pay_in_progress), false) { finish() }
            val task: Disposable = requestPaymentStatus(pendingOrder)
            beforeDestroy(task)
        }
    }

    /**
     * Wraps the callback-style status request in a Single. Only a reply whose first entry matches
     * pendingOrder and has a status other than 7 succeeds; status 7, a mismatch, an empty list or
     * a nonzero code all become errors that reach retryWhen(DelayRetryFunction).
     */
    private fun requestPaymentStatus(orderNo: String?): Disposable {
        return Single.create(object : SingleOnSubscribe<Int> {
            override fun subscribe(completableEmitter: SingleEmitter<Int>) {
                LegacyAccountApi.a(this@PaymentMethodSelectActivity, orderNo, object : StringHttpHandler() {
                    override fun onFailure(i: Int, headers: Headers?, responseString: String, throwable: Throwable) {
                        completableEmitter.onError(throwable)
                    }

                    override fun onSuccess(i: Int, headers: Headers?, responseString: String) {
                        val response = JsonUtils.fromJson(responseString, PayStatusResponse::class.java)
                        // The match is against the current pendingOrder, so if a cancel cleared it
                        // while the request was running, the reply counts as unknown instead of
                        // being applied.
                        if (response != null && response.code == 0 && response.data != null && response.data.size > 0 && pendingOrder == response.data[0].orderId) {
                            val status = response.data[0].status
                            if (status == 7) {
                                completableEmitter.onError(ApiStatusCodeException(status, "Pending"))
                            } else {
                                completableEmitter.onSuccess(status)
                            }
                        } else {
                            completableEmitter.onError(ApiStatusCodeException(-1, "Unkown"))
                        }
                    }
                })
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .retryWhen(DelayRetryFunction)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(Consumer<Int> { onStatusResult(it) })
                .subscribe()
    }

    private fun onStatusResult(integer: Int?) {
        // Pending state is cleared in memory and in preferences before branching, so a failed
        // order is not polled again on the next launch.
        pendingOrder = null
        payInProgress = false
        AppPreferences.getInstance().putString("com.zallerex.pref.pay.pending.order", "").apply()
        // Only status 0 counts as paid; any other final status, for example 3, shows a failure
        // toast that uses the in-progress text.
        if (integer == null || integer != 0) {
            showPayError(false, getString(R.string.zallerex_pay_in_progress))
        } else {
            finishWithResult(orderId)
        }
    }

    private fun loadGlobalPaymentMethods() {
        cancellableProgressDialog(getString(R.string.zallerex_loading_toast_default_text), false) { finish() }
        PayApi.fetchPayConfig(this, object : StringHttpHandler() {
            override fun onSuccess(i: Int, headers: Headers?, responseString: String) {
                // The loading dialog is shared with checkPendingOrder, so it stays open while a
                // poll is running.
                if (!payInProgress) {
                    dismissProgressDialog()
                }
                val response = JsonUtils.fromJson(responseString, GlobalPaymentMethodResponse::class.java)
                // A reply that cannot be parsed or has no data falls back to the local list, just
                // as a network failure does.
                if (response != null && response.data != null) {
                    buildPaymentItems(response.data!!)
                } else {
                    loadLocalPaymentMethods()
                }
            }

            override fun onFailure(i: Int, headers: Headers?, responseString: String, throwable: Throwable) {
                if (!payInProgress) {
                    dismissProgressDialog()
                }
                loadLocalPaymentMethods()
            }
        })
    }

    private fun loadChinaPaymentMethods() {
        cancellableProgressDialog(getString(R.string.zallerex_loading_toast_default_text), false) { finish() }
        PayApi.queryOrder(this, payType, object : StringHttpHandler() {
            override fun onFailure(i: Int, headers: Headers?, responseString: String, throwable: Throwable) {
                if (!payInProgress) {
                    dismissProgressDialog()
                }
                loadLocalPaymentMethods()
            }

            override fun onSuccess(i: Int, headers: Headers?, responseString: String) {
                if (!payInProgress) {
                    dismissProgressDialog()
                }
                val response = JsonUtils.fromJson(responseString, PaymentMethodResponse::class.java)
                val data = response?.data
                if (data != null) {
                    // The unicom flag is taken only when data is present; setSubtitleEnabled is
                    // called in every case, with the previous value if data is missing.
                    unicomOpened = data.openUnicom
                }
                adapter?.setSubtitleEnabled(unicomOpened)
                val order = data?.order
                // With an order section, the adapter gets the methods, red packet value, account
                // balance and coupon count from here, and nothing is added locally.
                if (data != null && order != null) {
                    adapter?.setPaymentMethods(order)
                    adapter?.setRedPacketAmount(data.redPacketValue)
                    adapter?.setThirdPartyBalance(AccountManager.getInstance().getBalance())
                    // without an adapter the local fallback list is loaded instead
                    adapter?.let {
                        it.setCouponAmount(UserAccountManager.getInstance().getPollCount())
                        return
                    }
                }
                loadLocalPaymentMethods()
            }
        })
    }

    /**
     * Turns global config entries into adapter items. Entries are filtered by availability and
     * payType, then mapped by type string to registry items whose title, source and icons are
     * overwritten from the config. Unknown type strings add nothing.
     */
    private fun buildPaymentItems(list: List<GlobalPaymentMethodResponse.GlobalPaymentMethodData>) {
        val items = mutableListOf<PaymentMethodItem>()
        loop@ for (data in list) {
            // Availability filter: "pass" entries survive only for payType 5, "deposit" only for
            // payType 2, and "balance" only for payType 1; any other availability always passes.
            // For example, with payType 2 a "pass" entry is dropped and a "deposit" entry is kept.
            if (data.avail != "pass" || payType == 5) {
                if (data.avail != "deposit" || payType == 2) {
                    if (data.avail != "balance" || payType == 1) {
                        // An entry without a type is skipped, and so is an adyen-local or
                        // adyen-offline entry without detail data.
                        val type = data.type ?: continue@loop
                        when (type) {
                            "adyen-local" -> {
                                val detailData = data.data
                                        ?: continue@loop
                                val ideal = PaymentMethodRegistry.getPaymentMethod(5)
                                ideal.source = data.source
                                // The icon list is replaced by a single entry, which can be null
                                // if the logos are missing.
                                ideal.icons = listOf(detailData.logos?.normal)
                                data.title?.let { ideal.title = it }
                                // Both the brand code and the issuer list come from this entry;
                                // with no "adyen-local" entry, issuers stays null and no bank
                                // picker is shown.
                                brandCode = detailData.brandcode
                                issuers = detailData.issuers
                                items.add(ideal)
                            }
                            "adyen-offline" -> {
                                val detailData = data.data
                                        ?: continue@loop
                                val offline = PaymentMethodRegistry.getPaymentMethod(70)
                                offline.source = data.source
                                offline.icons = listOf(detailData.logos?.normal)
                                data.title?.let { offline.title = it }
                                brandCode = detailData.brandcode
                                items.add(offline)
                            }
                            "adyen-card" -> {
                                val adyen = PaymentMethodRegistry.getPaymentMethod(66)
                                data.title?.let { adyen.title = it }
                                items.add(adyen)
                            }
                            "juspay" -> {
                                val juspay = PaymentMethodRegistry.getPaymentMethod(68)
                                juspay.source = data.source
                                val detailData = data.data
                                // The description wins over the title, so the title stays whatever
                                // data.title is only when there is no detail data or its
                                // description is null.
                                juspay.title = detailData?.description
                                        ?: data.title
                                if (detailData != null) {
                                    detailData.isRecommend?.let { juspay.isRecommend = it }
                                }
                                // Unlike the adyen branches, the logo is appended to the item's
                                // existing icons instead of replacing them.
                                detailData?.logos?.normal?.let { juspay.icons.add(it) }
                                paymentName = data.name
                                items.add(juspay)
                            }
                            "stripe" -> {
                                val stripe = PaymentMethodRegistry.getPaymentMethod(6)
                                data.title?.let { stripe.title = it }
                                items.add(stripe)
                            }
                        }
                    }
                }
            }
        }
        // For payType 5 or 67, the type 65 item is appended after the server items, and the
        // adapter gets the coupon count.
        if (payType == 5 || payType == 67) {
            val item = PaymentMethodRegistry.getPaymentMethod(65)
            items.add(item)
            adapter?.setCouponAmount(UserAccountManager.getInstance().getPollCount())
        }
        adapter?.setPayAmount(amount)
        adapter?.addData(items)
        // Enabled as soon as items are shown, even if none is selected; submitPaymentAction
        // returns early when the selected type is 0.
        ui.btnBuy.isEnabled = true
    }

    private fun loadLocalPaymentMethods() {
        // The registry list is copied into a new ArrayList, so adding the type 65 item does not
        // change the list the registry returned.
        val list = ArrayList(if (UserPreferences.getInstance().country === CountryEnum.China)
            PaymentMethodRegistry.getPrimaryPaymentMethods()
        else
            PaymentMethodRegistry.getAvailablePaymentMethods())
        // Outside China, only payType 5 gets the type 65 item here, while buildPaymentItems also
        // adds it for payType 67.
        if (UserPreferences.getInstance().country !== CountryEnum.China && payType == 5) {
            list.add(PaymentMethodRegistry.getPaymentMethod(65))
        }

        adapter?.setPayAmount(amount)
        adapter?.addData(list)

        ui.btnBuy.isEnabled = true
    }

    private fun payWithBalance() {
        blockingProgressDialog(getString(R.string.zallerex_pay_in_progress))
        // Charges the balance for the purchase; a zero code finishes the screen.
        LegacyAccountApi.a(this, amount, packageId, payType, source, object : StringHttpHandler() {
            override fun onFailure(i: Int, headers: Headers?, responseString: String, throwable: Throwable) {
                dismissProgressDialog()
                showPayError(false, getString(R.string.service_unavailable))
            }

            override fun onSuccess(i: Int, headers: Headers?, responseString: String) {
                dismissProgressDialog()
                val response = JsonUtils.fromJson(responseString, CommonResponse::class.java)
                if (response != null && response.code == 0) {
                    finishWithResult(orderId)
                } else {
                    // A missing message becomes an empty string, and showPayError replaces that
                    // with the default failure toast.
                    showPayError(false, response?.message ?: "")
                }
            }
        })
    }

    private fun onItemSelectedAction(i: Int) {
        val currentAdapter = adapter
        if (currentAdapter != null) {
            // Choosing the row that is already selected does nothing; so does a null item.
            val data = currentAdapter.getItem(i) as PaymentMethodItem?
            if (currentAdapter.getSelectedIndex() != i && data != null) {
                // For a type 5 row with no issuer yet, the selection is deferred to onSelected.
                // One issuer is picked automatically; with more, a picker opens and its callback
                // finishes the selection. An empty issuer list falls through to normal selection.
                if (data.type == 5 && selectedIssuer == null && issuers != null) {
                    if (!issuers!!.isEmpty()) {
                        if (issuers!!.size == 1) {
                            onSelected(0)
                        } else {
                            val names = arrayOfNulls<String>(issuers!!.size)
                            for (x in issuers!!.indices) {
                                names[x] = issuers!![x].name
                            }
                            NumberPickerFragment.newInstance(names).show(supportFragmentManager, "bankpicker")
                        }
                        return
                    }
                }
                // Type 98 rows cannot be selected once points are opened if the item's amount is
                // below the price; before opening they stay selectable so the button can offer to
                // open them.
                if (data.type == 98 && unicomOpened && data.amount < amount) {
                    return
                }
                // Type 65 rows cannot be selected while SessionState.getMaxCount() is below
                // amount, for example 500 against a price of 800.
                if (data.type == 65 && SessionState.getMaxCount() < amount) {
                    return
                }
                if (data.type == 98 && !unicomOpened) {
                    ui.btnBuy.text = getAppResources().getString(R.string.zallerex_open)!!
                } else {
                    ui.btnBuy.text = getAppResources().getString(R.string.zallerex_payment_continue)!!
                }
                currentAdapter.setSelectedIndex(i)
                // Stays disabled while a pending order is being polled, or if the adapter reports
                // type 0 for the new index.
                ui.btnBuy.isEnabled = currentAdapter.getSelectedType() != 0 && !payInProgress
            }
        } else {
            ui.btnBuy.isEnabled = false
        }
    }

    /**
     * Picker callback; i indexes issuers, which is the list the picker names were built from.
     */
    override fun onSelected(i: Int) {
        selectedIssuer = if (issuers != null) issuers!![i] else null
        adapter?.setIssuer(selectedIssuer)
        val data = adapter?.data
        if (data != null) {
            // Every type 5 row gets selected in turn, so with more than one the last one stays
            // selected.
            for (x in data.indices) {
                if ((data[x] as PaymentMethodItem).type == 5) {
                    adapter?.setSelectedIndex(x)
                }
            }
        }
        // This path enables the button based on amount and polling state, without checking the
        // selected type.
        ui.btnBuy.isEnabled = amount > 0 && !payInProgress
    }

    private fun showBalanceTip(type: Int, view: View) {
        if (type == 65) {
            tooltip?.dismiss()
            // Any earlier tooltip is dismissed first, so at most one stays open; onPause also
            // closes it.
            tooltip = TipPopup(this, view, getString(R.string.zallerex_pay_balance_msg), 0)
            tooltip?.show()
        }
    }

    private fun showIssuerPicker(view: View, i: Int) {
        val data = adapter?.getItem(i) as PaymentMethodItem?
        if (data == null || data.type != 5 || issuers == null) return
        // The picker opens with the current issuer checked, found by id; with no issuer chosen, or
        // an id that no longer matches, index 0 is checked.
        var checked = 0
        val names = arrayOfNulls<String>(issuers!!.size)
        for (x in 0 until issuers!!.size) {
            names[x] = issuers!![x].name
            if (selectedIssuer != null) {
                if (issuers!![x].id == selectedIssuer!!.id) {
                    checked = x
                }
            }
        }
        NumberPickerFragment.newInstance(names, checked).show(supportFragmentManager, "bankpicker")
    }

    private fun submitPaymentAction() {
        // A missing adapter counts as no selection, which returns at the guard below.
        val paymentType = if (adapter == null) 0 else adapter!!.getSelectedType()
        val paymentSource = if (adapter == null) 0 else adapter!!.getSelectedSource()
        sourceType = paymentType
        // Invalid amount, no selection or no network ends the press silently, without a toast.
        if (amount <= 0 || paymentType <= 0 || !NetworkUtils.isNetworkAvailable(this)) {
            return
        }
        when (paymentType) {
            1 -> startAliPayOrder()
            2 -> startWeChatPay()
            // Types 5 and 70 first check for the auto-renewal dialog; when it is shown, its OK
            // button continues the payment based on sourceType.
            5 -> if (!checkAutoRenewalDialog()) payWithGateway(paymentSource)
            // Types 6 and 66 open a card screen, whose result comes back in onActivityResult.
            6 -> startActivityForResult(ServiceLocator.provider.get().payment().buildCardIntent(this, Routes.stripeCard(), payType, false), Routes.requestCode())
            65 -> {
                // Asks for confirmation before charging the balance; cancelling goes through
                // showPayError with showFailure true, which only tracks the outcome and re-enables
                // the button.
                val dialog = AlertDialog.Builder(this)
                        .setMessage(getString(R.string.zallerex_month_pay_by_balance_msg,
                                formatCurrency(api.riderApi.getValue().currency, amount)))
                        .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                            showPayError(true, null);
                            dialog.dismiss()
                        }
                        .setPositiveButton(R.string.zallerex_pay_confirm) { dialog, _ ->
                            payWithBalance();
                            dialog.dismiss()
                        }
                        .setTitle(R.string.zallerex_title_month_card_buy)
                        .create()
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
            66 -> startActivityForResult(ServiceLocator.provider.get().payment().buildCardIntent(this, Routes.adyenCard(), payType, false), Routes.requestCode())
            68 -> requestPayGateway(paymentSource)
            70 -> if (!checkAutoRenewalDialog()) requestOrderPayment(paymentSource)
            80 -> payWithStoredCard()
            // If points are already opened, the points are spent; otherwise the user is first
            // asked to open them.
            98 -> if (unicomOpened) {
                activatePoints()
            } else {
                showUnicomDialog()
            }
        }
    }

    private fun showUnicomDialog() {
        alert(getAppResources().getString(R.string.zallerex_unicom_points_open_title)!!,
                getAppResources().getString(R.string.zallerex_unicom_points_open_content,
                        NetworkUtils.formatPhoneNumber(ServiceLocator.provider.get().account().mobile()))!!,
                MessageAction(getAppResources().getString(R.string.zallerex_ok)!!, Runnable {
                    cancellableProgressDialog(getString(R.string.zallerex_loading_toast_default_text), false) { finish() }
                    // After opening succeeds, the flag and subtitles are updated. If the adapter
                    // reports isUnicomEnough, the list is only refreshed; otherwise the first row
                    // is selected.
                    ApiManager.getRepositories().unicomApi().openPoints().observeMainSingle().subscribe({
                        dismissProgressDialog()
                        ui.btnBuy.text = getAppResources().getString(R.string.zallerex_payment_continue)!!
                        unicomOpened = true
                        adapter?.setSubtitleEnabled(unicomOpened)
                        if (adapter != null && adapter!!.isUnicomEnough) {
                            adapter?.notifyDataSetChanged()
                        } else {
                            adapter?.setSelectedIndex(0)
                        }
                    }, {
                        dismissProgressDialog()
                        showToast(it.message)
                        timber.log.Timber.i(it)
                    })
                }),
                MessageAction(getAppResources().getString(R.string.zallerex_cancel)!!) { })
    }

    private fun activatePoints() {
        cancellableProgressDialog(getString(R.string.zallerex_loading_toast_default_text), false) { finish() }
        // An unsuccessful reply only closes the dialog, with no toast and no button change; only
        // thrown errors show a message.
        ApiManager.getRepositories().unicomApi().payWithPoints(payType, amount, cardId).observeMainSingle().subscribe({
            dismissProgressDialog()
            if (it.isSuccessful()) finishWithResult(orderId)
        }, {
            dismissProgressDialog()
            showToast(it.message)
            timber.log.Timber.i(it)
        })
    }

    override fun onPause() {
        super.onPause()
        tooltip?.dismiss()
    }

    private fun finishWithResult(orderId: String) {
        // Success is tracked only outside China, and the callback gets the current orderId before
        // the screen closes; a null callback is skipped.
        if (UserPreferences.getInstance().country !== CountryEnum.China) {
            trackPaymentOutcome(true)
        }
        paymentCallback?.onEvent(orderId, Activity.RESULT_OK)
        finish()
    }

    private fun trackPaymentOutcome(success: Boolean) {
        val properties = mutableMapOf<String, String>()
        properties["Fee"] = amount.toString()
        properties["currency"] = api.riderApi.getValue().currency.code
        properties["Type"] = payType.toString()
        // An unset sourceType is sent as the text "null".
        properties["souce"] = sourceType.toString()

        EventReporter.trackPaymentResponse(success.toString(), properties, FrontEnd.PageName.PAYMENT_PAGE_INTL)
    }

    /**
     * Common failure path. It tracks a failed payment outside China and closes any loading dialog.
     * Unless showFailure is true it shows the message, or the default failure text when the
     * message is null or empty. It always re-enables the buy button.
     */
    private fun showPayError(showFailure: Boolean, failureMessage: String?) {
        if (UserPreferences.getInstance().country !== CountryEnum.China) {
            trackPaymentOutcome(false)
        }

        dismissProgressDialog()
        if (!showFailure) {
            if (TextUtils.isEmpty(failureMessage)) {
                showToast(R.string.zallerex_pay_failed)
            } else {
                showToast(failureMessage!!)
            }
        }
        ui.btnBuy.isEnabled = true
    }

    private fun payWithFlag(flag: Boolean?, s: String?) {
        blockingProgressDialog(getString(R.string.zallerex_loading_toast_default_text))
        // The shortcut flag picks between two calls that take the same arguments; a null flag
        // counts as false. Both send the amount only for payType 2 and -1 otherwise, and both use
        // the type 66 callback.
        if (flag == true) {
            LegacyAccountApi.submitReportD(payType, if (payType == 2) amount else -1, getPackageIndex(), userAgent,
                    s, "zallerex://home/paymentmethod", createPayCallback(66))
        } else {
            LegacyAccountApi.deleteAccountRecord(payType, if (payType == 2) amount else -1, getPackageIndex(),
                    userAgent, s, "zallerex://home/paymentmethod", createPayCallback(66))
        }
    }

    /**
     * Parses packageId as an int, so "3" gives 3; null or non-numeric text such as "abc" gives -1,
     * and the parse error is only logged.
     */
    private fun getPackageIndex(): Int {
        var index = -1
        try {
            val id = packageId
            if (id != null) {
                index = Integer.parseInt(id)
            }
        } catch (e: Exception) {
            timber.log.Timber.i(e)
        }
        return index
    }

    private fun payWithOrder(s: String?) {
        blockingProgressDialog(getString(R.string.zallerex_pay_in_progress))
        LegacyAccountApi.a(payType, amount, s, getPackageIndex(), object : StringHttpHandler() {
            override fun onFailure(i: Int, headers: Headers?, responseString: String, throwable: Throwable) {
                // showPayError also closes the blocking dialog, so this path does not close it
                // separately.
                showPayError(false, getString(R.string.service_unavailable))
            }

            override fun onSuccess(i: Int, headers: Headers?, responseString: String) {
                val response = JsonUtils.fromJson(responseString, CommonResponse::class.java)
                if (response != null && response.code == 0) {
                    // Execution goes on after finish, so the subscription service still starts for
                    // payType 5 when there is no pass subscription and subscriptionSWState is 1.
                    finishWithResult(orderId)
                    if (payType == 5 && !api.hasPassSubscription()) {
                        val holder = I18nStateSync.getInstance()
                        if (holder.state.subscriptionSWState == 1) {
                            startService(Intent(applicationContext, StripPaymentUpdateStatusService::class.java))
                        }
                    }
                } else {
                    showPayError(false, response?.message)
                    // Code 250 shows the server message and then closes the screen.
                    if (response != null && 250 == response.code) {
                        finish()
                    }
                }
            }
        })
    }

    private fun payWithGateway(paymentSource: Int) {
        blockingProgressDialog(getString(R.string.zallerex_pay_in_progress))

        // The issuer id is null when none was chosen; the type 5 callback handles the redirect.
        LegacyAccountApi.a(paymentSource, payType, if (payType == 2) amount else -1, getPackageIndex(),
                brandCode, selectedIssuer?.id, "zallerex://home/paymentmethod", createPayCallback(5))
    }

    private fun requestPayGateway(paymentSource: Int) {
        blockingProgressDialog(getString(R.string.zallerex_pay_in_progress))
        LegacyAccountApi.a(paymentSource, payType, if (payType == 2) amount else -1, paymentName, getPackageIndex(),
                "zallerex://home/paymentmethod", createPayCallback(68))
    }

    /**
     * Returns true when the dialog is shown, so the caller skips its direct payment call. Only
     * payType 5 with subscriptionSWState 1 and shouldPopupCannotAutoRenwal() shows it.
     */
    private fun checkAutoRenewalDialog(): Boolean {
        var isDialog = false
        if (payType == 5) {
            val state = I18nStateSync.getInstance().state
            isDialog = state != null && state.subscriptionSWState == 1 && state.shouldPopupCannotAutoRenwal()
        }
        if (isDialog) {
            val dialog = AlertDialog.Builder(this)
                    .setMessage(getAppResources().getString(R.string.zallerex_cannot_buy_auto_renewal_pass)!!)
                    .setPositiveButton(R.string.zallerex_ok) { dialog1, _ ->
                        dialog1.dismiss();
                        EventReporter.trackPageEvent("CONFIRM_OK_BUTTON", FrontEnd.PageName.PAYMENT_PAGE_INTL)
                        // The source is read again when OK is clicked, and sourceType (set on the
                        // buy press) decides between the type 70 and type 5 requests; any other
                        // value does nothing.
                        val paymentSource = if (adapter == null) 0 else adapter!!.getSelectedSource();
                        when (this.sourceType) {
                            70 -> requestOrderPayment(paymentSource)
                            5 -> payWithGateway(paymentSource)
                        }
                    }
                    .create()
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
        return isDialog
    }

    private fun requestOrderPayment(paymentSource: Int) {
        blockingProgressDialog()
        LegacyAccountApi.a(paymentSource, payType, if (payType == 2) amount else -1, getPackageIndex(),
                brandCode, "zallerex://home/paymentmethod", createPayCallback(70))
    }

    /**
     * Builds the response handler shared by the card and gateway calls. Type 66 finishes on code
     * 0. Other types on code 0, and type 66 on code 551, open the returned endpoint in a browser
     * tab; the outcome comes back through onNewIntent.
     */
    private fun createPayCallback(type: Int): StringHttpHandler {
        return object : StringHttpHandler() {
            override fun onFailure(i: Int, headers: Headers?, responseString: String, throwable: Throwable) {
                showPayError(false, getString(R.string.service_unavailable))
            }

            override fun onSuccess(i: Int, headers: Headers?, responseString: String) {
                val response = JsonUtils.fromJson(responseString, CommonResponse::class.java)
                if (response == null) {
                    showPayError(false, getString(R.string.zallerex_pay_failed))
                } else if (type == 66 && response.code == 0) {
                    finishWithResult(orderId)
                } else if (type != 66 && response.code == 0 || type == 66 && response.code == 551) {
                    try {
                        val json = JsonParser().parse(responseString)
                        val o = json.asJsonObject.get("object").asJsonObject
                        val endpoint = o.remove("endpoint").asString
                        if (type != 66 && type != 70) {
                            // Only types 5 and 68 record a pending order, read from a key
                            // literally named "metadata.orderId"; it is what onNewIntent later
                            // polls.
                            pendingOrder = o.get("metadata.orderId").asString
                        }
                        // An endpoint that is not an http or https URL counts as a failed payment.
                        if (URLUtil.isNetworkUrl(endpoint)) {
                            val url = Uri.parse(endpoint)
                            val paramBuilder = url.buildUpon()
                            for (element in o.entrySet()) {
                                // asString throws for nested objects or arrays; the catch below
                                // then clears pendingOrder and shows a failure.
                                paramBuilder.appendQueryParameter(element.key, element.value.asString)
                            }
                            val customTabsIntent = CustomTabsIntent.Builder().build()
                            val payPackage = PayAppResolver.resolve(this@PaymentMethodSelectActivity)
                            // When PayAppResolver returns a non-blank package, the tab is bound to
                            // that app; otherwise the default custom-tab handler is used.
                            if (payPackage != null && !payPackage.isBlank()) {
                                customTabsIntent.intent.setPackage(payPackage)
                            }
                            ui.btnBuy.isEnabled = true
                            dismissProgressDialog()
                            EventReporter.trackThirdPaymentPage(type, payType)
                            customTabsIntent.launchUrl(this@PaymentMethodSelectActivity, Uri.parse(paramBuilder.toString()))
                        } else {
                            showPayError(false, getString(R.string.zallerex_pay_failed))
                        }
                    } catch (e: Exception) {
                        pendingOrder = null
                        showPayError(false, getString(R.string.zallerex_pay_failed))
                    }
                } else {
                    // Any other code shows the server message, and code 250 also closes the
                    // screen.
                    showPayError(false, response.message)
                    if (250 == response.code) {
                        finish()
                    }
                }
            }
        }
    }

    private fun startWeChatPay() {
        // Without the WeChat app installed, the user gets a toast and no order is requested.
        val msgApi = WXAPIFactory.createWXAPI(activity, SafeUtil.getWXID(), false)
        if (!msgApi.isWXAppInstalled) {
            showToast(getString(R.string.zallerex_wechat_not_install))
            return
        }
        // The listener is registered before the order request, so it is in place when the WeChat
        // result arrives.
        wxPayListener = object : WxPayHelper.PayResultListener {
            override fun onResult(status: Int) {
                WxPayHelper.setPayInProgress(this@PaymentMethodSelectActivity, false)
                // -4 and -2 show the default failure toast, 0 finishes, and any other status
                // leaves the screen as it is.
                when (status) {
                    -4, -2 -> showPayError(false, "")
                    0 -> finishWithResult(orderId)
                }
            }
        }
        blockingProgressDialog(getString(R.string.zallerex_pay_in_progress))
        WxPayHelper.getInstance(this).setListener(wxPayListener)
        PayApi.requestPayment(this, payType, 2, amount, getPackageIndex(), cardId, productType,
                0, source, object : StringHttpHandler() {
            override fun onFailure(i: Int, headers: Headers?, responseString: String, throwable: Throwable) {
                dismissProgressDialog()
                showPayError(false, getAppResources().getString(R.string.service_unavailable)!!)
            }

            override fun onSuccess(i: Int, headers: Headers?, responseString: String) {
                dismissProgressDialog()
                val wxDataInfo = JsonUtils.fromJson(responseString, WXPrepayDataInfo::class.java)
                // orderId is stored before the code is checked, so a failed order still sets it,
                // to an empty string when the reply cannot be parsed.
                orderId = wxDataInfo?.orderId ?: ""
                if (wxDataInfo == null) {
                    showPayError(false, getAppResources().getString(R.string.service_unavailable)!!)
                } else if (wxDataInfo.code == 0) {
                    val prepayInfo = wxDataInfo.prepayInfo
                    val req = WxPayHelper.getInstance(this@PaymentMethodSelectActivity).buildPayReq(prepayInfo)
                    blockingProgressDialog(getString(R.string.zallerex_pay_in_progress))
                    // The in-progress flag is set before the request is sent, and the listener
                    // clears it once a result arrives.
                    WxPayHelper.setPayInProgress(this@PaymentMethodSelectActivity, true)
                    WxPayHelper.getInstance(this@PaymentMethodSelectActivity).sendPayReq(req)
                } else {
                    showPayError(false, wxDataInfo.message)
                }
            }
        })
    }

    private fun startAliPayOrder() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return
        }
        blockingProgressDialog(getString(R.string.zallerex_loading_toast_default_text))
        // The request is the same as for WeChat, but with method 1 and no product type.
        PayApi.requestPayment(activity, payType, 1, amount, getPackageIndex(), cardId, null, 0,
                source, object : StringHttpHandler() {
            override fun onFailure(i: Int, headers: Headers?, responseString: String, throwable: Throwable) {
                dismissProgressDialog()
                showPayError(false, getAppResources().getString(R.string.service_unavailable)!!)
            }

            override fun onSuccess(i: Int, headers: Headers?, responseString: String) {
                dismissProgressDialog()
                val r = JsonUtils.fromJson(responseString, AliPayDataInfo::class.java)
                if (r == null) {
                    showPayError(false, getAppResources().getString(R.string.service_unavailable)!!)
                } else {
                    orderId = r.orderId ?: ""
                    if (r.code == 0) {
                        blockingProgressDialog(getString(R.string.zallerex_pay_in_progress))
                        // The SDK call starts one second later through handler, while the blocking
                        // dialog stays up and the in-progress flag is set right away.
                        handler.postDelayed({
                            runAlipayTask(r.payInfo)
                        }, 1000)
                        WxPayHelper.setPayInProgress(activity, true)
                    } else {
                        showPayError(false, r.message)
                    }
                }
            }
        })
    }

    /**
     * Runs the Alipay SDK call off the main thread, and its result comes back on the main thread
     * in onPayResult.
     */
    private fun runAlipayTask(s: String) {
        AlipayPayTask().execute(s)
    }

    private fun payWithStoredCard() {
        blockingProgressDialog(getString(R.string.zallerex_pay_in_progress))
        // Charges the stored card identified by cardId; the reply text is read from res.result.key
        // and parsed as a CommonResponse.
        LegacyAccountApi.a(cardId, object : RestClientBase() {
            override fun a(res: RequestResult?) {
                dismissProgressDialog()
                val result = res?.result?.key
                // A missing result gives a null response, which falls through to showPayError with
                // a null message and the default failure toast.
                val response = JsonUtils.fromJson(result, CommonResponse::class.java)
                if (response != null && response.code == 0) {
                    finishWithResult(orderId)
                } else {
                    showPayError(false, response?.message)
                }
            }

            override fun b(res: RequestResult?) {
                dismissProgressDialog()
                showPayError(false, getString(R.string.service_unavailable))
            }
        })
    }

    private inner class AlipayPayTask : AsyncTask<String, Void, String>() {
        /**
         * The pay call blocks, so it runs on the AsyncTask background thread.
         */
        override fun doInBackground(vararg payInfo: String): String {
            return runPayTask(*payInfo)
        }

        override fun onPostExecute(result: String) {
            onPayResult(result)
        }

        protected fun runPayTask(vararg payInfo: String): String {
            val alipayTask = PayTask(activity)
            // Only the first payInfo string is used; the call returns the raw result text that
            // onPayResult parses.
            return alipayTask.pay(payInfo[0], true)
        }

        protected fun onPayResult(result: String) {
            // The dialog and the in-progress flag are cleared before the result is read; an empty
            // result leaves no message and no button change.
            dismissProgressDialog()
            WxPayHelper.setPayInProgress(activity, false)
            if (!TextUtils.isEmpty(result)) {
                val aliPayResult = AliPayResult(result)
                aliPayResult.result
                val aliPayResultInfo = aliPayResult.resultStatus
                // Status "9000" finishes with success, and "8000" only shows a toast without
                // closing the screen or re-enabling the button.
                if (TextUtils.equals(aliPayResultInfo, "9000")) {
                    finishWithResult(orderId)
                } else if (TextUtils.equals(aliPayResultInfo, "8000")) {
                    // 支付结果确认中
                    showToast(R.string.zallerex_pay_in_progress)
                } else {
                    // 支付失败
                    showPayError(false, "")
                }
            }
        }
    }

    companion object {
        /**
         * Shared by every instance and replaced on each createIntent call, even with null, so the
         * last caller to build an intent gets the result.
         */
        private var paymentCallback: PayEventCallback? = null

        fun setPayCallback(payCallback: PayEventCallback?) {
            paymentCallback = payCallback
        }

        /**
         * Calls createIntent with utmSource left at its empty default.
         */
        fun createIntentSimple(context: Context, type: Int, amount: Long, packageIndex: String, orderId: String, productType: String, title: String?,
                               paymentCallback: PayEventCallback?): Intent {
            return createIntent(context, type, amount, packageIndex, orderId, productType, title, paymentCallback)
        }

        /**
         * Stores the callback as a side effect before building the intent. The orderId argument is
         * placed under the cardid extra, which readIntentExtras reads into cardId.
         */
        fun createIntent(ctx: Context, type: Int, amount: Long, packageIndex: String, orderId: String, productType: String, title: String? = null,
                         paymentCallback: PayEventCallback? = null, utmSource: String = ""): Intent {
            setPayCallback(paymentCallback)
            val intent = Intent(ctx, PaymentMethodSelectActivity::class.java)
            intent.putExtra("com.zallerex.mobikeapp.pay.extra.type", type)
            intent.putExtra("com.zallerex.mobikeapp.pay.extra.amount", amount)
            intent.putExtra("com.zallerex.mobikeapp.pay.extra.package", packageIndex)
            intent.putExtra("com.zallerex.mobikeapp.pay.extra.cardid", orderId)
            intent.putExtra("com.zallerex.mobikeapp.pay.extra.product.type", productType)
            intent.putExtra("com.zallerex.mobikeapp.pay.extra.title", title)
            intent.putExtra("com.zallerex.mobikeapp.pay.extra.source", utmSource)
            return intent
        }
    }
}
