/*
 * Runs the wallet screen: balance, deposit footer, month cards, red packets, loan, insurance,
 * coupon sale and other entries, each drawn from one WalletViewModel LiveData. onCreate sends
 * non-domestic users to another wallet screen. Otherwise it binds the layout, registers the
 * observers, refreshes the model and wires the click handlers. onStart and onResume reload wallet
 * data so the observers redraw each section. Most clicks open web or payment screens. The
 * password-free payment toggle runs its own chain: fetch an auth URL, hand it to wxApi, re-query
 * the state when the activity restarts, then post the result back into viewModel.accountStatus.
 * The nested MonthCardAdapter binds card pages for a PagerAdapter host.
 */
package com.zallerex.mobikeapp.wallet

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.zallerex.android.getScreenDensity
import com.zallerex.android.getScreenWidth
import com.zallerex.common.model.api.CommonResponse
import com.zallerex.common.model.asynchttp.StringHttpHandler
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.JsonUtils
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.activity.pay.InternationalWalletActivity
import com.zallerex.mobikeapp.activity.pay.RechargeHistoryWebViewActivity
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.data.UserCards
import com.zallerex.mobikeapp.data.WalletLoanData
import com.zallerex.mobikeapp.data.WxExemptPWD
import com.zallerex.mobikeapp.data.WxNoAuthPayState
import com.zallerex.mobikeapp.databinding.WalletBinding
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.event.sendButtonClick
import com.zallerex.mobikeapp.mocar.api.MocarApiHolder
import com.zallerex.mobikeapp.mocar.model.PayViewController
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.net.old_api.LegacyRequestApi
import com.zallerex.mobikeapp.ui.i18ncopy.format
import com.zallerex.mobikeapp.ui.i18ncopy.formatForUser
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithOptions
import com.zallerex.mobikeapp.ui.wallet.BalanceActivity
import com.zallerex.mobikeapp.ui.wallet.MyRedPacketActivity
import com.zallerex.mobikeapp.util.UserAccountManager
import com.zallerex.mobikeapp.util.CommonUtils
import com.zallerex.mobikeapp.util.SafeUtil
import com.zallerex.mobikeapp.util.WebViewConfig
import com.zallerex.mobikeapp.web.AndroidWebActivity
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.FaceIdActivity
import com.zallerex.mobikeapp.web.ZhongAnActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelbiz.OpenWebview
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.disposables.Disposable

import okhttp3.Headers

import timber.log.Timber

class ZallerexWalletActivity : ZallerexActivity() {
    private lateinit var viewModel: WalletViewModel
    private lateinit var ui: WalletBinding

    /**
     * Created with the activity on the main thread. It carries the 3-second delayed state
     * re-query, and onDestroy clears it.
     */
    val handler: Handler = Handler()
    /**
     * Created lazily on the first openWxWebview call, reused after that, and detached and dropped
     * in onDestroy.
     */
    private var wxApi: IWXAPI? = null
    /**
     * Set only after a request went to an installed WX app. onRestart consumes it once to re-query
     * the password-free state.
     */
    private var waitingForWxReturn: Boolean = false

    /**
     * Payment helper for the deposit flow. Its setLoading override only logs, so this screen's
     * spinner is driven by showLoading instead. It is stopped in onStop and dropped in onDestroy.
     */
    private var mocarHelper: PayViewController? = null
    /**
     * Holds the current deposit-creation subscription, so a new tap can dispose the previous one
     * before starting another.
     */
    private var depositDisposable: Disposable? = null

    /**
     * Link for the coupon-sale button, written by the couponSale observer and read when the button
     * is tapped.
     */
    private var saleActionLink: String? = null



     /**
      * Backs walletCardViews. It is created in setupCardRecycler and read by that method's scroll
      * listener and by updateMonthCards.
      */
     lateinit private var pagerAdapter: CardWalletAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""
        // The binding is set before the domestic check because onDestroy still runs after finish()
        // here and reads ui.
        ui = DataBindingUtil.setContentView(this, R.layout.activity_zallerex_wallet)
        // Non-domestic users get the international wallet instead. Returning skips every later
        // step, including viewModel setup. After finish() in onCreate the system goes straight to
        // onDestroy without onStart or onResume, and those two would read viewModel.
        if (!InstanceHolderB.getInstance().isDomestic()) {
            startActivity(Intent(this, InternationalWalletActivity::class.java))
            this.finish()
            return
        }
        // The override keeps the helper's loading callback away from this screen's UI; it only
        // writes a log line.
        mocarHelper = object : PayViewController(this) {
            override fun setLoading(loading: Boolean) {
                Timber.i("showdialog: " + loading)
            }
        }

        viewModel = ViewModelProviders.of(this).get(WalletViewModel::class.java)

        // Observers are registered before refresh, but LiveData delivers to them only once the
        // activity is started, so the first values arrive after the steps below.
        observeViewModel()

        viewModel.refresh()

        // Runs before any observer delivery. Listeners that observers set later, such as the one
        // on walletCardConvert, therefore replace the defaults set here.
        setupClickListeners()
        setupCardRecycler()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes a pending delayed requestNoAuthState, so it cannot run against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null)
        // Stops a rotate animation that showLoading may have left running.
        ui.ivWalletLoading.clearAnimation()
        wxApi?.detach()
        wxApi = null
        mocarHelper = null
    }

    override fun onStart() {
        super.onStart()
        EventReporter.trackSubPage(FrontEnd.PageName.MY_WALLET_PAGE)
        // Reloads on every start, and onResume reloads again, so returning from payment or web
        // screens refreshes every section.
        viewModel.loadWalletData()
    }

    override fun onStop() {
        super.onStop()
        mocarHelper?.stop()
    }

    override fun onRestart() {
        super.onRestart()
        // True only after openWxWebview handed off to an installed WX app. Coming back triggers
        // one state query, and the flag is cleared so later restarts don't repeat it.
        if (waitingForWxReturn) {
            waitingForWxReturn = false
            requestNoAuthState()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_detail, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow closes the wallet; the detail item below opens the recharge
            // history screen.
            android.R.id.home -> {
                this.finish()
                return true
            }
            R.id.menu_item_action_detail -> {
                startActivity(Intent(this, RechargeHistoryWebViewActivity::class.java))
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Each observer is bound to this activity's lifecycle, so it gets values only while started
     * and is removed on destroy. Each one maps a single LiveData onto the visibility and text of
     * one wallet section.
     */
    private fun observeViewModel() {
        val activity = this
        viewModel.isLoading.observe(activity, Observer<Boolean> {
            // A null loading value counts as not loading.
            showLoading(it == true)
        })
        viewModel.footerData.observe(activity, Observer<FooterData?> {
            if (it != null) {
                // Only non-null footer data redraws the footer; a null value leaves the previous
                // footer state on screen.
                updateDepositState(it.state, it.phone)
            }
        })
        viewModel.balance.observe(activity, Observer<Long?> {
            if (it != null) {
                ui.walletBalance.text = formatWithOptions(it, true)
            }
        })
        viewModel.loadStatus.observe(activity, Observer<Int?> {
            // A null status is treated as 0, which hides the error message; any non-zero status
            // shows it.
            if ((it ?: 0) == 0) {
                ui.tvErrorMsg.visibility = View.GONE
            } else {
                ui.tvErrorMsg.visibility = View.VISIBLE
            }
        })

        viewModel.isMopedSupported.observe(activity, Observer<Boolean> {
            ui.mopedBikeView.visibility = if (it == true) View.VISIBLE else View.GONE
        })
        viewModel.loanData.observe(activity, Observer<WalletLoanData?> {
            // Null is passed through as well, and updateWalletLoan hides the entry for it.
            updateWalletLoan(it)
        })
        viewModel.isInsuranceEnabled.observe(activity, Observer {
            ui.walletInsuranceView.visibility = if (it == true) View.VISIBLE else View.GONE
        })
        viewModel.redPacketInfo.observe(activity, Observer<RedPackEntranceData?> {
            // The entry needs both data and its visible flag; anything else hides it.
            if (it != null && it.visible) {
                ui.tvRedPacketBalance.text = getString(R.string.zallerex_month_card_money, format(it.amount))
                ui.walletRedPacketView.visibility = View.VISIBLE
            } else {
                ui.walletRedPacketView.visibility = View.GONE
            }
        })
        viewModel.accountStatus.observe(activity, Observer {
            updateWxPasswordView(it)
        })
        viewModel.userInfo.observe(activity, Observer {
            if (it != null && it.visible) {
                // created picks the button label, recharge or create account. The click handler
                // makes the same choice between paying and opening the creation page.
                ui.btnWalletRechargeThird.text = getString(if (it.created) R.string.zallerex_recharge else R.string.zallerex_bt_create_third_account)
                ui.tvWalletBalanceThird.text = formatForUser(it.balance.toLong())
                ui.thirdBalanceView.visibility = View.VISIBLE
            } else {
                ui.thirdBalanceView.visibility = View.GONE
            }
        })

        viewModel.depositInfo.observe(activity, Observer {
            updateMocarDeposit(it)
        })

        viewModel.userCards.observe(activity, Observer<List<UserCards>?> {
            if (it != null && it.size > 0) {
                // walletCardViewGroup is a nullable binding field, hence the ?. calls. A null or
                // empty list hides the whole card area.
                ui.walletCardViewGroup?.visibility = View.VISIBLE
                ui.walletCardItem.visibility = View.VISIBLE
                updateMonthCards(it)
            } else {
                ui.walletCardViewGroup?.visibility = View.GONE
                ui.walletCardItem.visibility = View.GONE
            }
        })

        viewModel.walletStatus.observe(activity, Observer<MonthCardData?> {
            // Null status values are ignored.
            if (it == null) return@Observer
            handleWalletEvent(it)
        })

        viewModel.isCarTripEnabled.observe(activity, Observer<Boolean> {
            updateFapiaoVisible(it == true)
        })

        viewModel.convertData.observe(activity, Observer<CardConvertData> {
            if (it != null) {
                // The redeem entry shows only when isShowConvert is exactly true; false and null
                // both hide it.
                if (it.isShowConvert == true) {
                    ui.walletCardConvert.visibility = View.VISIBLE
                    ui.tvConvertHint.text = it.redeemCardIndication
                    val url = it.redeemCardUrl.orEmpty()
                    // A non-empty URL replaces the default walletCardConvert listener from
                    // setupClickListeners with one that opens the redeem page. With an empty URL
                    // the default listener stays.
                    if (url.isNotEmpty()) {
                        ui.walletCardConvert.setOnClickListener {
                            startActivity(
                                    BaseWebViewActivity.createIntent("", H5UrlBuilder.instance.buildRedeemCardUrl(url))
                            )
                        }
                    }
                } else {
                    ui.walletCardConvert.visibility = View.GONE
                }
            } else {
                ui.walletCardConvert.visibility = View.GONE
            }
        })

        viewModel.couponSale.observe(activity, Observer {
            // A null sale hides the item. saleActionLink keeps its last value, but a GONE button
            // receives no taps.
            if (it == null) {
                ui.walletEbikeItem.visibility = View.GONE
                return@Observer
            }
            ui.walletEbikeItem.visibility = View.VISIBLE
            ui.ebikeItemTitle.text = it.saleTitle
            ui.ebikeItemSubtitle.text = it.salePromotion
            ui.btnEbikeItem.text = it.saleAction
            saleActionLink = it.saleActionLink
        })

    }

    override fun onResume() {
        // This reload adds to the one in onStart, so a normal launch or return calls
        // loadWalletData twice.
        viewModel.loadWalletData()
        super.onResume()
    }

    /**
     * Makes walletCardViews a horizontal list that snaps each card to the start edge. After
     * scrolling stops, it copies the first fully visible card's texts and action into the header
     * views below the list.
     */
    private fun setupCardRecycler() {
        val context = this
        pagerAdapter = CardWalletAdapter(context)
        ui.walletCardViews?.also {
            it.adapter = pagerAdapter
        }
        ui.walletCardViews?.also {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        // Aligns the settled card's left edge with the list start, so the first completely visible
        // item is the card the user landed on.
        val gravitySnapHelper = GravitySnapHelper(Gravity.START)
        gravitySnapHelper.attachToRecyclerView(ui.walletCardViews)
        ui.walletCardViews?.also {
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val layoutManager = (recyclerView.layoutManager as LinearLayoutManager)
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            // This returns -1 when no card is fully visible. The range check below
                            // skips that case and leaves the header on the previous card.
                            val firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()
                            layoutManager.findFirstVisibleItemPosition()
                            if (firstVisibleItem in 0..(pagerAdapter.itemCount - 1)) {
                                val data = pagerAdapter.cards[firstVisibleItem]
                                ui.walletCardTitle.text = data.walletCardTitle
                                ui.walletCardSubtitle.text = data.walletCardPromotion
                                ui.walletCardHint.text = data.monthCardHint
                                ui.walletCardAction.text = data.walletCardAction
                                // The action button is shown only when both its label and its link
                                // are non-blank.
                                if (!data.walletCardAction.isBlank() && !data.walletCardActionLink.isBlank()) {
                                    ui.walletCardAction.visibility = View.VISIBLE
                                } else {
                                    ui.walletCardAction.visibility = View.GONE
                                }
                                // The listener is replaced on every settle so that it captures the
                                // card now shown.
                                ui.walletCardAction.setOnClickListener {
                                    sendButtonClick("MONTHCARD_RENEWAL_BUTTON", FrontEnd.PageName.MY_WALLET_PAGE)
                                    if (!data.walletCardActionLink.isBlank()) {
                                        performAction(data.walletCardActionLink, "")
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }

    }

    /**
     * Sizes the list, swaps in the new cards, scrolls back to the first one and fills the header
     * from it. The scroll listener only updates the header after a scroll ends, so a fresh list
     * needs this direct fill.
     */
    private fun updateMonthCards(cards: List<UserCards>) {
        // 32dp of horizontal margin, rounded to pixels
        val margin = (getScreenDensity() * 32 + 0.5f).toInt()
        val screenWidth = getScreenWidth()
        // The height keeps a fixed ratio of width minus margin: 200/355 when the first card is a
        // real card, 132/394 otherwise. Example: density 3 and width 1080 give margin 96, so
        // 984*200/355 = 554 px, or 984*132/394 = 329 px, by integer division.
        val height = if (cards.size > 0 && cards[0].hasCard) {
            (screenWidth - margin) * 200 / 355
        } else {
            (screenWidth - margin) * 132 / 394
        }

        val params: ViewGroup.LayoutParams? = ui.walletCardViews?.layoutParams
        // The width is the full screen width, not width minus margin.
        params?.width = getScreenWidth()
        params?.height = height
        ui.walletCardViews?.layoutParams = params
        ui.walletCardViews?.requestLayout()

        pagerAdapter.cards = cards
        // Rebinds every item for the new list.
        pagerAdapter.notifyDataSetChanged()
        ui.walletCardViews?.also {
            // Resets to the first card so the list matches the header written below.
            it.scrollToPosition(0)
        }
        // Uses the same header fill as the idle-scroll branch in setupCardRecycler; change the two
        // together.
        if (cards.size > 0) {
            val data = pagerAdapter.cards[0]
            ui.walletCardTitle.text = data.walletCardTitle
            ui.walletCardSubtitle.text = data.walletCardPromotion
            ui.walletCardHint.text = data.monthCardHint
            ui.walletCardAction.text = data.walletCardAction
            if (!data.walletCardAction.isBlank() && !data.walletCardActionLink.isBlank()) {
                ui.walletCardAction.visibility = View.VISIBLE
            } else {
                ui.walletCardAction.visibility = View.GONE
            }
            ui.walletCardAction.setOnClickListener {
                sendButtonClick("MONTHCARD_RENEWAL_BUTTON", FrontEnd.PageName.MY_WALLET_PAGE)
                if (!data.walletCardActionLink.isBlank()) {
                    performAction(data.walletCardActionLink, "")
                }
            }
        }
    }

    /**
     * Wires the screen's fixed entries. Handlers read the ViewModel's current values at tap time,
     * so a tap before data has loaded does nothing or takes the not-set branch.
     */
    private fun setupClickListeners() {
        ui.footerTencentCredit.setOnClickListener { openAccountUrl() }
        ui.footerDepositRefunded.setOnClickListener { openRechargePage() }
        ui.footerDepositNotPaid.setOnClickListener { openRechargePage() }
        // The recharge, upgrade and shared footer states all share footerDepositPaid, which opens
        // deposit refund with its flag set to true.
        ui.footerDepositPaid.setOnClickListener { openPageFlagged() }
        ui.mocarDepositView.setOnClickListener { handleDepositAction() }
        ui.mocarFapiaoView.setOnClickListener { openSupportPage() }
        ui.wxPasswordView.setOnClickListener{
            sendButtonClick("WX_NOAUTH_BUTTON", FrontEnd.PageName.MY_WALLET_PAGE)
            // The current status picks the flow: a confirm-and-close dialog when open, otherwise a
            // request for an auth URL. A null status counts as closed.
            val entranceData = viewModel.accountStatus.value
            if (entranceData != null && entranceData.open) {
                showCloseNoAuthDialog()
            } else {
                requestWxExemptPwd()
            }
        }
        ui.walletLoanView.setOnClickListener{
            // Does nothing until loan data has loaded. Only then does the tap open the link, hide
            // the red dot and write flag 20.
            viewModel.loanData.value?.also {
                val link = it.menuLink
                if (!TextUtils.isEmpty(link)) {
                    startActivity(FaceIdActivity.createIntent(this, "", link))
                }
                ui.redDotWalletLoan.visibility = View.GONE
                // This is the same flag 20 that updateWalletLoan reads to decide the red dot.
                InstanceHolderB.getInstance().flagStore.setFlag(20, true)
            }
        }
        ui.btnWalletRechargeThird.setOnClickListener{
            val entranceData = viewModel.userInfo.value
            // A created account goes to the pay screen with 10. Otherwise the creation page opens
            // with token, title bar and refresh.
            if (entranceData != null && entranceData.created) {
                CommonUtils.startPayActivity(this, 10)
            } else {
                val intent = WebViewConfig.builderForUrl(
                        H5UrlBuilder.instance.buildThreeAccountUrl()
                        )
                        .withToken()
                        .showTitleBar()
                        .enableRefresh()
                        .build()
                startActivity(intent)
            }
        }

        ui.walletRedPacketView.setOnClickListener {
            sendButtonClick("MY_RED_PACKET_BUTTON", FrontEnd.PageName.MY_WALLET_PAGE)
            startActivity(Intent(this, MyRedPacketActivity::class.java))
        }
        ui.walletCardConvert.setOnClickListener{
            // Default only: the convertData observer replaces this listener when a redeem URL is
            // present.
            startActivity(Intent(this,AndroidWebActivity::class.java))
        }


        ui.walletBalanceView.setOnClickListener {
            // BalanceActivity opens only once a balance has loaded, but the click event is sent
            // either way.
            viewModel.balance.value?.also {
                startActivity(BalanceActivity.createIntent(this))
            }
            sendButtonClick("RECHARGE_BALANCE_BUTTON", FrontEnd.PageName.MY_WALLET_PAGE)
        }

        ui.mopedBikeView.setOnClickListener {
            startActivity(BaseWebViewActivity.createIntent(
                    getString(R.string.zallerex_return_moped_battery),
                    H5UrlBuilder.instance.buildMopedBatteryUrl()
            ))
        }
        ui.walletInsuranceView.setOnClickListener {
            sendButtonClick("INSUREANCE_BUTTON", FrontEnd.PageName.MY_WALLET_PAGE)
            val url = H5UrlBuilder.instance.buildUrl("/insurance_zallerex/zh/index.html")
            startActivity(ZhongAnActivity.createIntent(this, getString(R.string.zallerex_insurance), url))
        }
        ui.btnEbikeItem.setOnClickListener {
            // A null or empty link makes the tap do nothing.
            if (!saleActionLink.isNullOrEmpty()) {
                startActivity(BaseWebViewActivity.createIntent("", saleActionLink!!))
            }
        }
    }

    private fun showLoading(loading: Boolean) {
        Timber.d("show loadingLiveData: $loading")
        // Each true call starts a fresh rotate animation; each false call hides the view and
        // clears the animation.
        if (loading) {
            ui.ivWalletLoading.visibility = View.VISIBLE
            ui.ivWalletLoading.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_clockwise))
        } else {
            ui.ivWalletLoading.visibility = View.GONE
            ui.ivWalletLoading.clearAnimation()
        }
    }

    /**
     * Picks the footer row from the state. Recharge, Upgrade and Shared show the paid row, each
     * with its own text. PayState shows the not-paid row, ActivatedState the refunded row, and
     * DisabledState the credit row titled with the user's nickname. DefaultState hides the whole
     * footer. Example: SharedState shows the paid row with userId masked into the shared-deposit
     * text.
     */
    private fun updateDepositState(state: ConvertButtonState, userId: String?) {
        val isSlave = state == ConvertButtonState.UpgradeState

        val isShare = state == ConvertButtonState.SharedState

        val isDetail = state == ConvertButtonState.RechargeState
        when {
            state == ConvertButtonState.DisabledState -> ui.tvTencentCreditTitle.text = UserAccountManager.getInstance().nickname
            state == ConvertButtonState.UpgradeState -> ui.txtDepositedContent.text = getString(R.string.zallerex_dear_account_master_share_deposit)
            // userId comes from footerData.phone and is shown only in masked form.
            state == ConvertButtonState.SharedState -> ui.txtDepositedContent.text = getString(R.string.zallerex_dear_account_child_share_deposit, NetworkUtils.maskPhone(userId))
            state == ConvertButtonState.RechargeState -> ui.txtDepositedContent.setText(R.string.zallerex_tip_membership_deposited)
        }
        ui.footerDepositPaid.visibility = if (isDetail || isSlave || isShare) View.VISIBLE else View.GONE
        ui.footerDepositNotPaid.visibility = if (state == ConvertButtonState.PayState) View.VISIBLE else View.GONE
        ui.footerDepositRefunded.visibility = if (state == ConvertButtonState.ActivatedState) View.VISIBLE else View.GONE
        ui.footerTencentCredit.visibility = if (state == ConvertButtonState.DisabledState) View.VISIBLE else View.GONE
        // Any state other than DefaultState keeps the footer container visible, even a state with
        // no matching row.
        ui.footerView.visibility = if (state == ConvertButtonState.DefaultState) View.GONE else View.VISIBLE
    }

    /**
     * An empty or missing menuLink hides the entry. Otherwise the title and subtitle are filled
     * in, the entry is shown, and the red dot is set from flag 20.
     */
    private fun updateWalletLoan(data: WalletLoanData?) {

        if (TextUtils.isEmpty(data?.menuLink)) {
            ui.walletLoanView.visibility = View.GONE
            return
        } else {
            ui.walletLoanView.visibility = View.GONE
        }

        // The red dot follows flag 20 in the shared flagStore, the flag the loan entry's click
        // writes.
        val showWalletLoanRedDot = InstanceHolderB.getInstance().flagStore.getFlag(20)
        ui.titleWalletLoan.text = data?.menuTitle
        ui.subtitleWalletLoan.text = data?.menuSubTitle
        ui.walletLoanView.visibility = View.VISIBLE
        if (showWalletLoanRedDot) {
            ui.redDotWalletLoan.visibility = View.VISIBLE
        } else {
            ui.redDotWalletLoan.visibility = View.GONE
        }
    }

    private fun openAccountUrl() {
        // Opens the account's avatarUrl full screen only when needsRefresh() is true and the URL
        // is non-empty; otherwise the tap does nothing.
        if (UserAccountManager.getInstance().needsRefresh()) {
            val url = UserAccountManager.getInstance().avatarUrl
            if (!TextUtils.isEmpty(url)) {
                val intent = WebViewConfig.builderForUrl(url).fullScreen().build()
                startActivity(intent)
            }
        }
    }

    private fun openRechargePage() {
        // The refunded and not-paid footer rows both open the pay screen with 2.
        CommonUtils.startPayActivity(this, 2)
    }

    private fun openPageFlagged() {
        CommonUtils.openDepositRefund(this, true)
    }

    private fun updateMocarDeposit(data: MocarDepositData?) {
        // Missing or disabled data hides the entry. Otherwise state picks the label: 1 to 5 map to
        // the pay, confirming, balance, refunding and deposit-free texts. Any other state leaves
        // an empty label while the entry stays visible. Example: state 3 with balance 500 shows
        // format(500) inside zallerex_month_card_money.
        if (data == null || !data.enabled) {
            ui.mocarDepositView.visibility = View.GONE
        } else {
            ui.mocarDepositBalance.text = when (data.state) {

             1 -> {
                    getString(R.string.mocar_pay)
            }
            2 -> {
                getString(R.string.mocar_confirming)
            }
            3 -> {
                getString(R.string.zallerex_month_card_money, format(data.balance))
            }
            4 -> {
                getString(R.string.mocar_refunding)
            }
            5 -> {
                getString(R.string.mocar_deposit_free)
            }
            else -> {
                ""
            }
        }
            ui.mocarDepositView.visibility = View.VISIBLE
        }

    }

    private fun updateFapiaoVisible(enabled: Boolean) {
        ui.mocarFapiaoView.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    /**
     * Acts on the deposit state at tap time. State 1 creates a deposit and starts payment with its
     * pay id, fee and title. State 3 opens the deposit web page with the balance. States 2, 4 and
     * 5 do nothing, and other states are only logged.
     */
    private fun handleDepositAction() {
        val entranceData = viewModel.depositInfo.value
        if (entranceData != null && entranceData.enabled) {
            when (viewModel.depositInfo.value?.state) {
                1 -> {
                    // Disposes any earlier creation still in flight, so only the latest request
                    // can reach startMocarPayment.
                    depositDisposable?.also {
                        it.dispose()
                    }
                    depositDisposable = null
                    depositDisposable = MocarApiHolder.getApi()
                            .createDepositAndReturnPayId()
                            .doOnSuccess {
                                val (totalFee, payId, title) = it
                                showLoading(false)
                            }
                            .doOnSubscribe {
                                // The spinner shows on subscribe and hides on success; errors go
                                // to ErrorReporter's toast.
                                showLoading(true)
                            }
                            .subscribe({
                                startMocarPayment(it.payId, it.totalFee, it.title)
                            }, ErrorReporter)
                }
                in 2..5 -> {
                    if (viewModel.depositInfo.value?.state == 3) {
                        //go to deposit h5 page
                        val depositValue = viewModel.depositInfo.value?.balance ?: 0L
                        startActivity(
                                BaseWebViewActivity.createIntent("", H5UrlBuilder.instance.buildRedPocketDepositUrl(depositValue.toString()))
                        )
                        return
                    }
                }
                else -> {
                    Timber.i("user selected a non-exist deposit status: ${viewModel.depositInfo.value?.state}")
                }
            }
        }
    }

    private fun openSupportPage() {
        // Opens the after-sale page with token, title bar and refresh. It is reached from the
        // mocarFapiaoView entry.
        val intent = WebViewConfig.builderForUrl(H5UrlBuilder.instance.buildAfterSaleUrl())
                .withToken()
                .showTitleBar()
                .enableRefresh()
                .build()
        startActivity(intent)
    }

    private fun startMocarPayment(payId: String, totalFee: Double, title: String) {
        // Does nothing once onDestroy has cleared mocarHelper.
        mocarHelper?.startPayWithTitle(payId, totalFee, title)
    }

    private fun updateWxPasswordView(data: WxNoAuthEntranceData?) {
        // Null or invisible status hides the entry. Otherwise open picks the label and colour: the
        // _no string in wx_green when open, the _yes string in c999ba1 when closed.
        if (data == null || !data.visible) {
            ui.wxPasswordView.visibility = View.GONE
        } else {
            ui.wxPasswordView.visibility = View.VISIBLE
            ui.wxPasswordState.text = getString(if (data.open) R.string.zallerex_no_auth_pay_password_free_no else R.string.zallerex_no_auth_pay_password_free_yes)
            ui.wxPasswordState.setTextColor(
                    if (data.open) ContextCompat.getColor(this, R.color.wx_green)
                    else ContextCompat.getColor(this, R.color.c999ba1))
        }
    }

    private fun showCloseNoAuthDialog() {
        // Only OK sends requestCloseNoAuth; cancel just closes the dialog, and touching outside it
        // does not dismiss it.
        val dialog = AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(R.string.zallerex_no_auth_pay_close_check)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    requestCloseNoAuth()
                    dialog.dismiss()
                }
                .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Hands the auth URL to the WX app through an OpenWebview request. It arms waitingForWxReturn
     * so onRestart checks the result when the user comes back.
     */
    private fun openWxWebview(url: String) {
        EventReporter.trackPageResponse(FrontEnd.PageName.WX_NOAUTH_PAGE, "", "", null, null)
        // The API object is reused across taps and released in onDestroy.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, SafeUtil.getWXID(), false)
        }

        val openWebviewRequest = OpenWebview.Req().apply {
            this.url = url
            this.openId = SafeUtil.getWXID()
        }

        // The request is sent first. The installed check below only decides between arming the
        // return check and showing the open-failure toast.
        wxApi?.sendReq(openWebviewRequest)

        if (wxApi?.isWXAppInstalled == true) {
            waitingForWxReturn = true
        } else {
            showToast(R.string.zallerex_no_auth_pay_open_fail)
        }
    }

    private fun requestWxExemptPwd() {
        // Fetches the authorisation URL for turning password-free payment on. The spinner covers
        // the request from onStart to onFinish.
        LegacyRequestApi.clearWithContext(this, object : StringHttpHandler() {
            override fun onStart() {
                super.onStart()
                showLoading(true)
            }

            override fun onFinish() {
                super.onFinish()
                showLoading(false)
            }

            override fun onFailure(statusCode: Int, headers: Headers?, responseString: String, throwable: Throwable) {
            }

            override fun onSuccess(statusCode: Int, headers: Headers?, responseString: String) {
                val resp = JsonUtils.fromJson(responseString, WxExemptPWD::class.java)
                // The response is accepted only with code 0, an info block and a non-empty https
                // authUrl. Example: code 0 with an http URL falls to the toast of resp.message.
                val success = resp != null && resp.code == 0 && resp.info != null && !TextUtils.isEmpty(resp.info.authUrl)
                        && URLUtil.isHttpsUrl(resp.info.authUrl)
                // An unparsable response shows nothing.
                if (resp != null) {
                    if (success) {
                        openWxWebview(resp.info.authUrl)
                    } else {
                        showToast(resp.message)
                    }
                }
            }
        })
    }

    private fun requestCloseNoAuth() {
        // Asks the server to close password-free payment, then reacts to the response code.
        LegacyRequestApi.cancelWithContext(this, object : StringHttpHandler() {
            override fun onStart() {
                super.onStart()
                showLoading(true)
            }

            override fun onFinish() {
                super.onFinish()
                showLoading(false)
            }

            override fun onFailure(statusCode: Int, headers: Headers?, responseString: String, throwable: Throwable) {
                Timber.d(throwable)
            }

            override fun onSuccess(statusCode: Int, headers: Headers?, responseString: String) {
                val resp = JsonUtils.fromJson(responseString, CommonResponse::class.java)
                if (resp != null) {
                    // Success does not flip the UI directly. After 3000 ms requestNoAuthState
                    // re-reads the state and calls onNoAuthClosed if it is now closed; onDestroy
                    // removes this delayed call.
                    if (resp.code == 0) {
                        handler.postDelayed({
                            requestNoAuthState()
                        }, 3000)
                    } else if (1011 == resp.code) {
                        AlertDialog.Builder(this@ZallerexWalletActivity)
                                .setMessage(R.string.close_wx_error_with_trip_error)
                                .setPositiveButton(R.string.zallerex_info_known_text, DismissClickListener)
                                .create()
                                .show()
                    } else {
                        showToast(R.string.zallerex_no_auth_pay_close_fail)
                    }
                } else {
                    showToast(R.string.zallerex_no_auth_pay_close_fail)
                }
            }
        })
    }

    private fun requestNoAuthState() {
        // Reads the server's password-free state and reconciles it with accountStatus. A change
        // from what the screen shows triggers onNoAuthOpened or onNoAuthClosed; no change does
        // nothing.
        LegacyRequestApi.requestWithContext(this, object : StringHttpHandler() {
            override fun onStart() {
                super.onStart()
                showLoading(true)
            }

            override fun onFinish() {
                super.onFinish()
                showLoading(false)
            }

            override fun onFailure(statusCode: Int, headers: Headers?, responseString: String, throwable: Throwable) {
                showToast(R.string.zallerex_no_auth_pay_open_fail)
            }

            override fun onSuccess(statusCode: Int, headers: Headers?, responseString: String) {
                val resp = JsonUtils.fromJson(responseString, WxNoAuthPayState::class.java)
                // A valid reply needs code 0 and a state. Example: the server reports open while
                // the UI shows closed, so onNoAuthOpened runs; if the UI already shows open, the
                // method just returns.
                if (resp != null && resp.code == 0 && resp.state != null) {
                    if (resp?.state?.isOpenNoAuthPay == true) {
                        val current = viewModel.accountStatus.value
                        if (current != null && !current.open) {
                            onNoAuthOpened()
                        }
                        return
                    }

                    // closed
                    val current = viewModel.accountStatus.value
                    if (current != null && current.open) {
                        onNoAuthClosed()
                    }
                    return
                } else {
                    // On an invalid reply the reported state is still compared with the UI to pick
                    // a failure toast. A null response lands in the closed branch and toasts only
                    // if the UI shows open.
                    if (resp?.state?.isOpenNoAuthPay == true) {
                        val current = viewModel.accountStatus.value
                        if (current != null && !current.open) {
                            showToast(R.string.zallerex_no_auth_pay_open_fail)
                        }
                        return
                    }

                    // closed
                    val current = viewModel.accountStatus.value
                    if (current != null && current.open) {
                        showToast(R.string.zallerex_no_auth_pay_close_fail)
                    }
                }
            }
        })
    }

    /**
     * Flips the entrance to visible and closed.
     */
    private fun onNoAuthClosed() {
        showToast(R.string.zallerex_no_auth_pay_close_success)
        val entranceData = viewModel.accountStatus.value
        if (entranceData != null && entranceData.visible && entranceData.open) {
            // postValue applies the change on the main thread, and the accountStatus observer then
            // redraws the entry.
            viewModel.accountStatus.postValue(WxNoAuthEntranceData(true, false))
        }
    }

    /**
     * Marks the entrance open only if it was visible and closed, but the success dialog below
     * shows in every case.
     */
    private fun onNoAuthOpened() {
        val entranceData = viewModel.accountStatus.value
        if (entranceData != null && entranceData.visible && !entranceData.open) {
            viewModel.accountStatus.postValue(WxNoAuthEntranceData(true, true))
        }

        AlertDialog.Builder(this).run {
            setMessage(R.string.zallerex_no_auth_pay_open_success)
            setPositiveButton(android.R.string.ok, null)
            show()
        }
    }

    private fun handleWalletEvent(data: MonthCardData) {
    }

    /**
     * PagerAdapter over a fixed card list that uses each inflated page view as its own key, so
     * isViewFromObject is plain equality and destroyItem removes that view.
     */
    class MonthCardAdapter(private val cards: List<UserCards>, val context: Context) : PagerAdapter() {

        override fun getCount(): Int = cards.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflates without attaching, binds the card, then adds the view itself, since
            // instantiateItem must put the page into the container.
            val v = LayoutInflater.from(context).inflate(R.layout.layout_wallet_card, container, false)
            bindCard(v, cards[position])
            container.addView(v)
            return v
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            if (obj is View) {
                container.removeView(obj)
            }
        }

        /**
         * Shows one of two layouts by hasCard: the card layout with placeholder wallet_card_0, or
         * the no-card layout with wallet_card_1. Either image loads walletCardPic, and a tap on
         * either runs performAction with walletCardPicLink. The text fields below are set in both
         * cases.
         */
        private fun bindCard(v: View, data: UserCards) {
            val noCard = v.findViewById<FrameLayout>(R.id.wallet_card_no_card)
            val card = v.findViewById<RelativeLayout>(R.id.wallet_card)
            val cardImage = v.findViewById<ImageView>(R.id.wallet_card_image)
            val noCardImage = v.findViewById<ImageView>(R.id.wallet_no_card_image)
            val cardName = v.findViewById<TextView>(R.id.wallet_card_name)
            val cardLogo = v.findViewById<TextView>(R.id.wallet_card_logo)
            val cardStatus = v.findViewById<TextView>(R.id.wallet_card_status)
            val cardStatus2 = v.findViewById<TextView>(R.id.wallet_card_status_2)
            val cardExpire = v.findViewById<TextView>(R.id.wallet_card_expire_message)
            val cardGift = v.findViewById<TextView>(R.id.wallet_card_gift_message)

            if (data.hasCard) {
                noCard.visibility = View.GONE
                card.visibility = View.VISIBLE
                Glide.with(context)
                        .load(data.walletCardPic)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.wallet_card_0)
                        .into(cardImage)
                card.setOnClickListener {
                    // A blank link or a non-ZallerexActivity context makes the tap do nothing.
                    if (!data.walletCardPicLink.isBlank() && context is ZallerexActivity) {
                        context.performAction(data.walletCardPicLink, "")
                    }
                }
            } else {
                noCard.visibility = View.VISIBLE
                card.visibility = View.GONE
                Glide.with(context)
                        .load(data.walletCardPic)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.wallet_card_1)
                        .into(noCardImage)
                // Same tap rule as the card branch above.
                noCard.setOnClickListener {
                    if (!data.walletCardPicLink.isBlank() && context is ZallerexActivity) {
                        context.performAction(data.walletCardPicLink, "")
                    }
                }
            }


            cardName.text = data.walletCardName
            cardLogo.text = data.walletCardStatusOne
            cardGift.text = data.fanciCardCount
            cardExpire.text = data.fanciCardExpireMessage

        }
    }

}
