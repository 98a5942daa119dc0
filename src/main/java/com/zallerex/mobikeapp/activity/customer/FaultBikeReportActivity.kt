/*
 * Collects a customer's fault report for one bike and submits it with optional photos and a
 * description. Startup parses the launch URI for entry type, bike id, riding time and bike type,
 * then resolves a bike type, loads that type's fault icons into a grid and keeps parallel lists of
 * check state and fault type per icon. Grid taps, the description field and the image panel each
 * recompute whether the commit button is enabled. Submitting uploads the chosen pictures first and
 * only then sends the report to the e-bike or the regular endpoint. A scanned QR code, which may
 * need a server lookup, replaces the bike id and can reload the icon set.
 */
package com.zallerex.mobikeapp.activity.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.SparseBooleanArray
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.ButterKnife

import com.zallerex.android.appResources
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.activity.riding.QRCodeScannerActivity
import com.zallerex.mobikeapp.api.BikeService
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.theme.ProgressDialogs
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.car.utils.bindView
import com.zallerex.mobikeapp.data.BaseResponse
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.FaultIcon
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.imagepicker.ImagePicker
import com.zallerex.mobikeapp.imagepicker.bean.ImageItem
import com.zallerex.mobikeapp.imagepicker.loader.ImageLoaderImpl
import com.zallerex.mobikeapp.imagepicker.ui.ImageGridActivity
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.ui.SaveMeLastRideStore
import com.zallerex.mobikeapp.ui.ErrorHandler.showErrorToast
import com.zallerex.mobikeapp.util.KeyboardHeightObserver
import com.zallerex.mobikeapp.util.PictureUploader
import com.zallerex.rxjava.observeMainSingle
import com.zallerex.view.NonFocusingScrollView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide

import io.reactivex.Single
import io.reactivex.functions.Consumer

import java.util.Stack

import zallerex.android.common.services.ServiceLocator

/**
 * The activity is its own click listener for the scan area, the bike id text and the commit
 * button, and listens for keyboard height changes to keep the input area scrolled into view.
 */
class FaultBikeReportActivity : ZallerexActivity(false), View.OnClickListener, KeyboardHeightObserver.KeyboardHeightListener {
    val txtBikeId: TextView by bindView(R.id.txt_bike_id)
    val gridViewFaults: GridView by bindView(R.id.gridview_fault)
    val txtCommit: TextView by bindView(R.id.txt_commit)
    val rootView: View by bindView(R.id.fault_root)
    val txtSelectFaultTitle: TextView by bindView(R.id.txt_select_fault)
    val scanCodeView: View by bindView(R.id.layout_scan_code)
    val otherRootLayout: LinearLayout by bindView(R.id.layout_input_imgs)
    val imgHolders: LinearLayout by bindView(R.id.layout_imgs)
    val imgOneLayout: View by bindView(R.id.layout_img_one)
    val imgOne: ImageView by bindView(R.id.img_input_img_one)
    val imgOneClose: ImageView by bindView(R.id.img_report_cancel_one)
    val imgTwoLayout: View by bindView(R.id.layout_report_input_img_two)
    val imgTwo: ImageView by bindView(R.id.img_report_img_two)
    val imgTwoClose: ImageView by bindView(R.id.img_report_cancel_two)
    val imgThreeLayout: View by bindView(R.id.layout_report_input_img_three)
    val imgThree: ImageView by bindView(R.id.img_report_img_three)
    val imgThreeClose: ImageView by bindView(R.id.img_report_cancel_three)
    private val imgAddLayout: View by bindView(R.id.layout_report_input_add_img)
    val imgAdd: ImageView by bindView(R.id.img_input_add_picture)
    val edtContent: EditText by bindView(R.id.edt_input_desc)
    val txtFontDesc: TextView by bindView(R.id.txt_font_desc)
    val scrollView: NonFocusingScrollView by bindView(R.id.scroll_fault_bike)

    /**
     * Posts the delayed scrolls used after layout or keyboard changes.
     */
    val handler: Handler = Handler()

    /**
     * Bike type used for loading icons and for choosing the submit endpoint. It comes from the
     * launch URI and is later overwritten by the type that loadFaultIcons resolves.
     */
    private var selectedBikeType: Int? = null
    /**
     * Last id passed to onBikeIdChanged, so that rescanning the same non-empty id does not refetch
     * anything.
     */
    private var lastBikeId: String? = null
    /**
     * Bike type whose icons are currently shown. Icons are only reloaded when a new type differs
     * from it.
     */
    private var lastBikeType: Int? = null
    /**
     * Checked flags by fault type, read when icons are rebuilt. get returns false for a fault type
     * with no entry.
     */
    private val checkedStates = SparseBooleanArray()
    private lateinit var adapter: FaultIconAdapter

    lateinit var keyboradHelp: KeyboardHeightObserver

    /**
     * Stays at -1 until parseIntent runs. Values 1 to 5 pick the header text in updateHeaderText.
     */
    private var entryType = -1
    private var bikeId: String? = ""
    /**
     * Riding time in milliseconds. parseIntent sets it to null when the URI has no ridingtime, and
     * isRecentRide treats null as an old ride.
     */
    private var ridingTime: Long? = 0

    /**
     * An ApiStatusCodeException with this code closes the activity after its error toast has been
     * shown.
     */
    private val errorCode: Int = 109
    lateinit var imagePicker: ImagePicker
    lateinit var imagePanel: ImagePanel

    /**
     * Page identifier passed with the click events written in onClick.
     */
    override val cid: String
        get() = CID_BIKE_REPAIR

    /**
     * Read on each access, so the user id reflects the current user service.
     */
    override val pageMap: Map<String, Any?>
        get() = mapOf("userid" to ServiceLocator.get().userService().userId(), "action_type" to "OPEN_PAGE", "isMigrate" to "1")

    /**
     * Parallel to faultTypes and to the adapter's icons: index i holds whether icon i is checked.
     * showFaultIcons rebuilds both lists together.
     */
    val checkedList = ArrayList<Boolean>()
    private val faultTypes = ArrayList<Int>()

    /**
     * Order matters here: parseIntent fills bikeId and entryType, updateHeaderText may clear
     * bikeId for entry type 4, and only then does onBikeIdChanged resolve the bike type and load
     * icons. The adapter must exist before that call, because showFaultIcons uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fault_bike_report)
        ButterKnife.bind(this)

        this.initToolbarAsActionBarByViewId()
        val title = appResources.getString(R.string.zallerex_fault_bike)
        setTitle(title)
        val intent = intent
        parseIntent(intent)

        adapter = FaultIconAdapter(this)
        gridViewFaults.adapter = adapter
        updateHeaderText()
        onBikeIdChanged(bikeId)
        setupListeners()
    }

    override fun onStart() {
        super.onStart()
        EventReporter.trackPage(FrontEnd.PageName.CUSTOMER_FOUND_ILL_BIKES)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Tapping either the bike id text or the scan area opens the QR scanner. setBikeIdMode
            // shows only one of the two at a time.
            R.id.txt_bike_id, R.id.layout_scan_code -> {
                writeModelClick("b_mobaidanche_BIKE_REPAIR_SCAN_mc", CID_BIKE_REPAIR, mapOf("action_type" to "CLICK", "entity_type" to "BUTTON", "userid" to ServiceLocator.get().userService().userId()))
                openQrScanner()
                EventReporter.trackPageEvent(EVENT_RESCAN, FrontEnd.PageName.CUSTOMER_FOUND_ILL_BIKES)
            }
            R.id.txt_commit -> {
                writeModelClick("b_mobaidanche_BIKE_REPAIR_SUBMIT_mc", CID_BIKE_REPAIR, mapOf("action_type" to "CLICK", "entity_type" to "BUTTON", "userid" to ServiceLocator.get().userService().userId()))

                submitReport()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        EventReporter.trackPageEntity(FrontEnd.PageName.CUSTOMER_FOUND_ILL_BIKES)
    }

    /**
     * Enabled only when a bike id is present, icons are loaded, at least one icon is checked and
     * isReportValid passes.
     */
    private fun updateSubmitState() {
        val enabled = !bikeId.isNullOrBlank() && checkedList.any() && hasAnyChecked() && isReportValid()
        txtCommit.isEnabled = enabled
    }

    // A checked bike-id or "other" fault needs a picture or a description.
    private fun isReportValid(): Boolean {
        // forEach returns on the first checked special fault, so only that one decides the result.
        // For example, with "other" checked, no picture and an empty description, the result is
        // false. With no special fault checked, the result is true.
        checkedList.indices
                .filter { faultTypes[it] == FAULT_TYPE_BIKE_ID || faultTypes[it] == FAULT_TYPE_OTHER }
                .filter { checkedList[it] }
                .forEach {
                    val paths = imagePanel.getImagePaths()
                    val edtContentText = edtContent.text.toString()
                    // Kotlin binds && tighter than ||, so this reads as (paths present and
                    // non-empty) or description non-empty. getImagePaths returns null when no
                    // picture is held.
                    return paths != null && paths.any() || !TextUtils.isEmpty(edtContentText)
                }
        return true
    }

    private fun hasAnyChecked(): Boolean {
        // Returns true at the first checked entry. An empty list gives false.
        checkedList.filter { it }.forEach { return true }
        return false
    }

    private fun setupListeners() {
        // Each tap flips the tapped icon's flag, then refreshes the commit button and redraws the
        // grid so the selected image shows.
        gridViewFaults.setOnItemClickListener { _, _, position, _ ->
            val checked = checkedList[position]
            checkedList[position] = !checked
            updateSubmitState()
            adapter.notifyDataSetChanged()

            // The picture and description area shows once any fault is checked and hides again
            // when none are. The 300 ms delay lets the newly visible area go through layout before
            // the view scrolls to the bottom.
            if (hasAnyChecked()) {
                if (otherRootLayout.visibility != View.VISIBLE) {
                    otherRootLayout.visibility = View.VISIBLE
                    handler.postDelayed({ scrollView.fullScroll(View.FOCUS_DOWN) }, 300)
                }
            } else {
                if (otherRootLayout.visibility == View.VISIBLE) {
                    otherRootLayout.visibility = View.GONE
                }

            }
        }

        scanCodeView.setOnClickListener(this)
        txtBikeId.setOnClickListener(this)
        txtCommit.setOnClickListener(this)
        // The shared picker is set up for one picture at a time with a camera option and no
        // cropping. onActivityResult then reads only the first returned item.
        imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(ImageLoaderImpl())
        imagePicker.setShowCamera(true)
        imagePicker.setMultiMode(false)
        imagePicker.setCrop(false)
        imagePicker.setSaveRectangle(false)
        // The panel must be created after the picker, because addImage uses the picker's image
        // loader to draw thumbnails.
        imagePanel = ImagePanel(this)
        imagePanel.initViews()

        edtContent.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val len = s.length
                // Shows the typed length against 140, for example "23/140" for 23 characters.
                // Every edit can change whether a special fault is valid, so the button state is
                // refreshed too.
                txtFontDesc.text = len.toString() + "/140"
                updateSubmitState()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })

        // Sets the initial button state before any user input.
        updateSubmitState()

        keyboradHelp = KeyboardHeightObserver(this)
        keyboradHelp.attach(rootView, this)
        // Entry type 1 additionally logs an event against the order billing page.
        if (entryType == 1) {
            EventReporter.trackPageEvent(EVENT_REPORT_REPAIR_BUTTON, FrontEnd.PageName.ORDER_BILLING_PAGE)
        }
    }

    /**
     * Reads the keys that createIntent writes. A missing type defaults to 4. Non-numeric type,
     * ridingtime or bikeType values make the parse calls throw NumberFormatException.
     */
    private fun parseIntent(intent: Intent) {
        val type = intent.data.getQueryParameter("type")
        entryType = if (type != null) Integer.parseInt(type) else 4
        bikeId = intent.data.getQueryParameter("bikeid")

        // Without a bikeid in the URI, the last ride's bike id is used.
        if (TextUtils.isEmpty(bikeId)) {
            bikeId = SaveMeLastRideStore.lastBikeId
        }

        val time = intent.data.getQueryParameter("ridingtime")
        ridingTime = if (time != null) java.lang.Long.parseLong(time) else null

        // Normalises null or blank ids to an empty string, so later code sees "" rather than null.
        if (bikeId.isNullOrBlank()) {
            bikeId = ""
        }
        // For example, "ABC_2" becomes "ABC".
        bikeId = trimBikeIdSuffix(bikeId)

        val bikeTypeStr = intent.data.getQueryParameter("bikeType")
        selectedBikeType = if (bikeTypeStr != null) Integer.parseInt(bikeTypeStr) else null
    }

    /**
     * INVISIBLE, not GONE, keeps the hidden view's space, so switching modes does not shift the
     * layout.
     */
    private fun setBikeIdMode(inputMode: Boolean) {
        scanCodeView.visibility = if (inputMode) View.VISIBLE else View.INVISIBLE
        txtBikeId.visibility = if (!inputMode) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Entry types 1 and 3 label the id as the current ride, and types 2 and 5 as a plain bike id.
     * Type 4 shows it as the last ride only when that ride is recent. Otherwise it clears bikeId
     * and shows the scan area instead. Any other value leaves the header as laid out.
     */
    private fun updateHeaderText() {
        when (entryType) {
            1 -> {
                txtBikeId.text = """${appResources.getString(R.string.zallerex_fault_bike_now_ride)}：$bikeId"""
                setBikeIdMode(false)
            }
            2, 5 -> {
                txtBikeId.text = """${appResources.getString(R.string.zallerex_fault_bike_bike_id)}：$bikeId"""
                setBikeIdMode(false)
            }
            3 -> {
                txtBikeId.text = """${appResources.getString(R.string.zallerex_fault_bike_now_ride)}：$bikeId"""
                setBikeIdMode(false)
            }
            4 -> if (isRecentRide() && !TextUtils.isEmpty(bikeId)) {
                txtBikeId.text = """${appResources.getString(R.string.zallerex_fault_bike_last_ride)}：$bikeId"""
                setBikeIdMode(false)
            } else {
                // Clearing the id here makes onBikeIdChanged fall back to a bike type without a
                // server lookup, and keeps the commit button disabled until a code is scanned.
                bikeId = ""
                setBikeIdMode(true)
            }
            else -> {
            }
        }
    }

    private fun isRecentRide(): Boolean {
        // Integer division of milliseconds into whole minutes. For example, 3,540,000 ms gives 59,
        // which counts as recent, and 3,600,000 ms gives 60, which does not. A null riding time
        // becomes 61 and is never recent.
        val minute = if (ridingTime != null) (ridingTime!! / (1000 * 60)).toInt() else 61
        return minute < 60
    }

    private fun onBikeIdChanged(newBikeId: String?) {

        // Refreshes the button even when the id is unchanged and the method returns early below.
        updateSubmitState()
        // An empty id never takes this early return, so each call with "" repeats the type
        // selection below.
        if (!TextUtils.isEmpty(newBikeId) && newBikeId == lastBikeId) {
            return
        }

        lastBikeId = newBikeId
        bikeId = lastBikeId
        // Picks the bike type in this order: a non-empty id other than the literal "#@#" is looked
        // up on the server. Otherwise a URI bike type equal to RideTabs.E_BIKE maps to the e-bike
        // value, and anything else maps to the lite value. A failed lookup only shows a toast and
        // leaves the current icons in place.
        Single.just(bikeId!!).flatMap { currentBikeId ->
            when {
                currentBikeId.isNotEmpty() && currentBikeId != "#@#" -> api.faultBike.getFaultBikeType(currentBikeId).map { it.bikeType }
                selectedBikeType != null && selectedBikeType == RideTabs.E_BIKE -> Single.just(BikeType.E_BIKE.value)
                else -> Single.just(BikeType.LITE.value)
            }
        }.subscribe({ bikeType -> loadFaultIcons(bikeType) }, { showToast(R.string.zallerex_fault_bike_load_icons_fail) })
    }

    /**
     * Stores the type at once, so the submit endpoint follows it even if the icon set is not
     * reloaded.
     */
    private fun loadFaultIcons(bikeType: Int) {
        selectedBikeType = bikeType
        // Reloading only on a changed type keeps check states and typed input when a rescanned
        // bike has the same type as before.
        if (lastBikeType == null || bikeType != lastBikeType) {
            Single.just(bikeType).map {
                // Fetches the e-bike or regular fault configuration inside map, then keeps only
                // the entries whose bikeType matches. The first match supplies the icons.
                val faultConfigInfo = if (it == BikeType.E_BIKE.value)
                    api.faultEBike.a()
                 else
                    api.faultBike.value
                selectedBikeType = it
                lastBikeType = it
                return@map faultConfigInfo.FaultBikeTypes.filter { type ->
                    type.bikeType == bikeType
                }
            }.observeMainSingle().subscribe( { list ->
                if (!list.isEmpty()) {
                    val icons = list.first().faultIcons
                    showFaultIcons(icons)
                    // A new icon set also resets pictures, description and the input area, since
                    // those belong to the previous selection.
                    clearInput()

                } else {
                    showToast(R.string.zallerex_fault_bike_load_icons_fail)
                }


            }, { showToast(R.string.zallerex_fault_bike_load_icons_fail) })
            updateTitle()
        }

        // Runs whether or not icons were reloaded, so the button reflects the current bike id.
        updateSubmitState()
    }

    /**
     * Rebuilds checkedList and faultTypes in icon order before handing the icons to the adapter.
     * getView indexes checkedList by the same position.
     */
    private fun showFaultIcons(icons: List<FaultIcon>) {
        checkedList.clear()
        faultTypes.clear()
        icons.forEach { icon ->
            val checked = checkedStates.get(icon.faultType)
            checkedList.add(checked)
            faultTypes.add(icon.faultType)
        }
        adapter.setIcons(icons)
        adapter.notifyDataSetChanged()
    }

    /**
     * Resets the image panel to three free slots with no thumbnails, shows the add button again,
     * empties the description and hides the input area.
     */
    private fun clearInput() {
        imgHolders.removeAllViews()
        imagePanel.initViews()
        imgAdd.visibility = View.VISIBLE
        edtContent.setText("")
        otherRootLayout.visibility = View.GONE
    }

    /**
     * The title follows lastBikeType, which is the type of the icon set last requested.
     */
    private fun updateTitle() {
        txtSelectFaultTitle.text = if (lastBikeType != null && lastBikeType == BikeType.E_BIKE.value)
            appResources.getString(R.string.zallerex_fault_report_ebike_select)
        else
            appResources.getString(R.string.zallerex_fault_report_bike_select)
    }

    /**
     * An empty or null URL only shows a toast and does not touch the ImageView. Otherwise Glide
     * loads the URL with a placeholder, center crop and no fade.
     */
    private fun loadImage(imageView: ImageView, url: String?) {
        when {
            TextUtils.isEmpty(url) -> {
                showToast(R.string.image_not_found)
            }
            else -> {
                Glide.with(this).load(url).placeholder(R.mipmap.default_image).diskCacheStrategy(DiskCacheStrategy.SOURCE).dontAnimate().centerCrop().into(imageView)
            }
        }
    }

    /**
     * Produces the checked fault types in grid order, comma-separated, for example "3,111" when
     * the icons with those types are checked.
     */
    private fun joinCheckedTypes(): String {
        val types = ArrayList<Int>()
        checkedList.indices.filter { checkedList[it] }.forEach { types.add(faultTypes[it]) }
        return TextUtils.join(",", types)
    }

    /**
     * Looks only at the first icon whose type is bike-id or "other" and reports that icon's
     * checked flag. With neither type present, it returns false.
     */
    private fun hasSpecialFaultChecked(): Boolean {
        faultTypes.indices
                .firstOrNull { faultTypes[it] == FAULT_TYPE_BIKE_ID || faultTypes[it] == FAULT_TYPE_OTHER }
                ?.let { return checkedList[it] }
        return false
    }

    /**
     * Trimming the id again here also covers ids set from a scan, which showBikeId stores as
     * scanned.
     */
    private fun submitReport() {
        bikeId = trimBikeIdSuffix(bikeId)
        val imgs = imagePanel.getImagePaths()
        val types = joinCheckedTypes()
        val desc = edtContent.text.toString()

        val message = appResources.getString(R.string.zallerex_fault_bike_commiting)
        // The second argument is false, and the dialog stays up until one of the upload or submit
        // callbacks dismisses it.
        blockingProgressDialog(message, false)

        // Pictures are uploaded before the report is sent, because the report carries the uploaded
        // paths. An upload failure ends here with the uploader's message, and nothing is
        // submitted.
        PictureUploader.getInstance().uploadPictures(imgs, object : PictureUploader.UploadCallback() {
            override fun onUploaded(pathMap: Map<String, String>?) {
                // Joins the uploaded paths with "@#@" in the map's iteration order. With no paths
                // map, img is null and the report has no pictures.
                val img = if (pathMap != null) TextUtils.join("@#@", pathMap.values) else null

                // If no current location is known, nothing is sent and the progress dialog is
                // closed.
                val location = currentLocationOrNull()
                if (location == null) {
                    dismissProgressDialog()
                    showToast(R.string.zallerex_fault_bike_commit_fail)
                }
                // The report is only sent inside this block, so it goes out only when a location
                // was found.
                location?.apply {
                    // Response code 0 counts as success: it logs the submit event with the checked
                    // types, thanks the user and closes the screen. Any other code shows the
                    // server message or a generic failure text.
                    val handler = Consumer<BaseResponse> { response ->
                        dismissProgressDialog()
                        if (response != null && response.code == 0) {
                            EventReporter.trackPageEvent(EVENT_CUSTOMER_SUBMIT_BUTTON, FrontEnd.PageName.CUSTOMER_FOUND_ILL_BIKES, null, null, null, mapOf("reason" to types))
                            showToast(R.string.zallerex_fault_bike_thanks_old_tips)
                            finish()
                        } else {
                            val msg = response.message ?: appResources.getString(R.string.zallerex_fault_bike_commit_fail)
                            showToast(msg)
                        }
                    }

                    // Every error shows a toast. Only an API status error whose code equals
                    // errorCode also closes the screen.
                    val error = Consumer<Throwable> { throwable ->
                        dismissProgressDialog()
                        showErrorToast(throwable)
                        if (throwable is ApiStatusCodeException && throwable.code == errorCode) {
                            finish()
                        }
                    }

                    // The endpoint follows selectedBikeType. Both calls pass the same arguments,
                    // including null in the fourth slot.
                    if (selectedBikeType != null && selectedBikeType == RideTabs.E_BIKE) {
                        api.faultEBike
                                .a(this, bikeId!!, img, types, null, desc)
                                .subscribe(handler, error)
                    } else {
                        api.faultBike
                                .submitFault(this, bikeId!!, img, types, null, desc)
                                .subscribe(handler, error)
                    }
                }


            }

            override fun onFailure(message: String) {
                dismissProgressDialog()
                showToast(message)
            }
        })
    }

    /**
     * Scanner results come back through onActivityResult under request code 100.
     */
    override fun openQrScanner() {
        val qrCodeIntent = QRCodeScannerActivity.createIntent(this)
        // Request code 100 is shared with the image grid. onActivityResult tells the two apart by
        // result code.
        startActivityForResult(qrCodeIntent, 100)
    }

    /**
     * Asking again for storage permission is handled the same as a denial: only a hint toast is
     * shown.
     */
    override fun onStoragePermissionAskAgain() {
        onStoragePermissionDenied()
    }

    override fun onStoragePermissionDenied() {
        showToast(R.string.zallerex_deny_avatar_hint)
    }

    /**
     * The picture grid opens only once storage permission has been granted. Its result arrives
     * under request code 100 with ImageGridActivity.RESULT_ITEMS.
     */
    override fun onStoragePermissionGot() {
        startActivityForResult(Intent(this, ImageGridActivity::class.java), 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // RESULT_OK with request code 100 is checked first and treated as a scan. The picker's
        // result code is checked next, and everything else goes to the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            handleScanResult(data)
        } else if (resultCode == ImageGridActivity.RESULT_ITEMS) {
            if (data != null && requestCode == 100) {
                // With no network connection, the picked image is dropped without any message.
                if (NetworkUtils.isConnected(this)) {
                    try {
                        // An unchecked cast. A missing or wrong extra lands in the catch below and
                        // shows the no-data toast.
                        val images = data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                        if (images.size > 0) {
                            val imgPath = images[0].path
                            imagePanel.addImage(imgPath)
                        } else {
                            showToast(R.string.none_data)
                        }
                    } catch (e: Exception) {
                        showToast(R.string.none_data)
                    }
                }
            } else {
                showToast(R.string.none_data)
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }

    }

    /**
     * The scanner either gives a bike id directly or, when needsLookup is true, a QR code that the
     * server must resolve to an id.
     */
    private fun handleScanResult(data: Intent?) {

        val code = QRCodeScannerActivity.getBikeId(data)
        val isQR = QRCodeScannerActivity.needsLookup(data)
        val bikeCode = QRCodeScannerActivity.getQrCode(data)

        if (!isQR) {
            showBikeId(code)
        } else {
            val bikeService = BikeService(api)
            val disposable = bikeService.fetchBikeId(bikeCode)
                    .subscribe( { result ->
                        run {
                            showBikeId(result.data.bikeId)
                        }
                    }, { showToast(R.string.zallerex_user_network_error_msg) })
            // The lookup's subscription is passed to beforeDestroy, which ties it to this
            // activity.
            beforeDestroy(disposable)
        }
    }

    /**
     * Sets the header to the plain bike id label, whatever the entry type was. onBikeIdChanged
     * then reloads icons if the id is new, and the view switches from scan mode to showing the id.
     */
    private fun showBikeId(code: String?) {
        bikeId = code
        txtBikeId.text = appResources.getString(R.string.zallerex_fault_bike_bike_id) + "：" + code
        onBikeIdChanged(code)
        setBikeIdMode(false)
    }

    // Cuts a bike id at its first underscore.
    private fun trimBikeIdSuffix(id: String?): String? {
        // Example: "12_34_5" becomes "12". A null, blank or underscore-free id is returned
        // unchanged.
        if (!id.isNullOrBlank() && id!!.contains("_")) {
            return id.substring(0, id.indexOf("_"))
        }
        return id
    }

    /**
     * Any keyboard height change scrolls to the bottom after 300 ms, so the description field
     * stays in view.
     */
    override fun onKeyboardHeightChanged(height: Int) {
        handler.postDelayed({ scrollView.fullScroll(View.FOCUS_DOWN) }, 300)
    }

    /**
     * When the keyboard hides, the view stays at the bottom if the first special fault is checked,
     * since its input may still be needed. Otherwise it scrolls back to the top at once.
     */
    override fun onKeyboardHidden() {
        val faultSelected = hasSpecialFaultChecked()

        if (faultSelected) {
            handler.postDelayed({ scrollView.fullScroll(View.FOCUS_DOWN) }, 300)
        } else {
            scrollView.fullScroll(View.FOCUS_UP)
        }
    }

    /**
     * Caches a grid cell's views in the cell's tag, so recycled cells skip findViewById.
     */
    class ViewHolder {
        lateinit var img: ImageView
        lateinit var imgSelected: ImageView
        lateinit var txt: TextView
    }

    /**
     * Inner, so getView can read the activity's checkedList at the same position as each icon.
     */
    inner class FaultIconAdapter(private val context: Context) : BaseAdapter() {
        /**
         * Holds a copy of the icons. setIcons replaces the contents without notifying, so callers
         * call notifyDataSetChanged afterwards, as showFaultIcons does.
         */
        private val faultIcons = ArrayList<FaultIcon>()

        fun setIcons(icons: List<FaultIcon>) {
            faultIcons.clear()
            faultIcons.addAll(icons)
        }

        override fun getItem(i: Int): Any {
            return faultIcons[i]
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getCount(): Int {
            return faultIcons.size
        }

        /**
         * A null convertView is inflated and given a new ViewHolder. A recycled one reuses the
         * holder stored in its tag.
         */
        override fun getView(viewPosition: Int, view: View?, viewGroup: ViewGroup?): View? {
            var viewHolder: ViewHolder
            var convertView = view
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.fault_item_layout, null)
                viewHolder = ViewHolder()
                viewHolder.img = convertView.findViewById(R.id.img_fault_item)
                viewHolder.txt = convertView.findViewById(R.id.txt_fault_name)
                viewHolder.imgSelected = convertView.findViewById(R.id.img_fault_selected_item)
                convertView!!.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }
            val faultIcon = faultIcons[viewPosition]
            viewHolder.txt.text = faultIcon.faultName
            // A selected icon shows its selected image and hides the normal one. An unselected
            // icon does the reverse.
            val isSelected = checkedList[viewPosition]
            viewHolder.imgSelected.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
            viewHolder.img.visibility = if (isSelected) View.INVISIBLE else View.VISIBLE

            // Both images are loaded on every bind, whichever is visible, so toggling selection
            // only swaps visibility. An empty URL in either one shows a toast on each bind.
            when {
                isSelected -> {
                    loadImage(viewHolder.imgSelected, faultIcon.iconSelectedIconUrl)
                    loadImage(viewHolder.img, faultIcon.iconNormalIconUrl)
                }
                else -> {
                    loadImage(viewHolder.img, faultIcon.iconNormalIconUrl)
                    loadImage(viewHolder.imgSelected, faultIcon.iconSelectedIconUrl)
                }
            }

            return convertView
        }
    }

    /**
     * Manages up to three picture slots. Each slot is a layout added to imgHolders only while it
     * holds a picture, and a free-slot stack decides which slot the next picture fills.
     */
    inner class ImagePanel(private val context: Context) : View.OnClickListener {
        /**
         * Maps each slot layout to the ImageView inside it that shows the thumbnail.
         */
        private val imageViews = HashMap<View, ImageView>()
        /**
         * Maps each filled slot to its local image path. Its size is the number of pictures
         * currently held.
         */
        private val imagePaths = HashMap<View, String>()
        /**
         * Free slots. initViews pushes one, two, then three, so the first picture goes into slot
         * three. A removed slot is pushed back and reused by the next picture.
         */
        private val pendingSlots = Stack<View>()

        /**
         * Returns null rather than an empty list when no picture is held. Order follows HashMap
         * iteration, not the order the pictures were added.
         */
        fun getImagePaths(): List<String>? {
            val paths = ArrayList<String>()
            if (imagePaths.size == 0) {
                return null
            }
            imagePaths.values.forEach { paths.add(it) }
            return paths
        }

        /**
         * Safe to call again: clearInput calls it to reset everything to three free slots with no
         * pictures and an empty holder.
         */
        fun initViews() {
            // Each close button's tag holds its slot layout, so onClick can tell which slot to
            // free.
            imgOneClose.tag = imgOneLayout
            imgTwoClose.tag = imgTwoLayout
            imgThreeClose.tag = imgThreeLayout
            imageViews.clear()
            imageViews[imgOneLayout] = imgOne
            imageViews[imgTwoLayout] = imgTwo
            imageViews[imgThreeLayout] = imgThree

            imagePaths.clear()
            pendingSlots.clear()
            pendingSlots.push(imgOneLayout)
            pendingSlots.push(imgTwoLayout)
            pendingSlots.push(imgThreeLayout)
            imgHolders.removeAllViews()

            imgAdd.setOnClickListener(this)
            imgOneClose.setOnClickListener(this)
            imgTwoClose.setOnClickListener(this)
            imgThreeClose.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            when (view.id) {
                R.id.img_input_add_picture -> requestStoragePermission()
                // Frees the tapped slot: removes its layout and path, returns it to the stack and
                // shows the add button again, since at least one slot is now free.
                R.id.img_report_cancel_one, R.id.img_report_cancel_three, R.id.img_report_cancel_two -> {
                    val viewToRemove = view.tag as View
                    imgHolders.removeView(viewToRemove)
                    pendingSlots.push(viewToRemove)
                    imagePaths.remove(viewToRemove)
                    imgAdd.visibility = View.VISIBLE
                    updateSubmitState()
                }
            }
        }

        /**
         * The same path is rejected with a toast, so one picture cannot fill two slots.
         */
        fun addImage(imgPath: String) {
            if (imagePaths.containsValue(imgPath)) {
                showToast(R.string.zallerex_report_not_upload_same_picture)
                return
            }
            // Takes the most recently freed slot, or the next unused one.
            val view = pendingSlots.pop()
            val imageView = imageViews[view]

            val width = context.resources.getDimension(R.dimen.report_item_img_width).toInt()
            imagePicker.getImageLoader().displayImage(this@FaultBikeReportActivity, imgPath, imageView, width, width)
            imgHolders.addView(view)
            view.visibility = View.VISIBLE
            imagePaths[view] = imgPath
            // With all three slots filled, the add button hides, so no further picture can be
            // requested.
            if (pendingSlots.size == 0) {
                imgAdd.visibility = View.GONE
            }
            updateSubmitState()
        }

    }

    /**
     * FAULT_TYPE_BIKE_ID and FAULT_TYPE_OTHER mark the fault types that need a picture or a
     * description before submitting.
     */
    companion object {
        private val CID_BIKE_REPAIR = "c_mobaidanche_BIKE_REPAIR"
        private val EVENT_REPORT_REPAIR_BUTTON = "REPORT_REPAIR_BUTTON"
        private val EVENT_CUSTOMER_SUBMIT_BUTTON = "CUSTOMER_SUBMIT_BUTTON"
        private val EVENT_RESCAN = "RESCAN_BUTTON"

        private val FAULT_TYPE_BIKE_ID = 5
        private val FAULT_TYPE_OTHER = 111

        /**
         * Builds the view-action intent that parseIntent reads back. For example, type 4, bike id
         * "A1", no riding time and bike type 2 append "?type=4&bikeid=A1&bikeType=2" to the base
         * URI. An empty id and null values are left out.
         */
        fun createIntent(type: Int, bikeid: String?, ridingTime: Long?, bikeType: Int?): Intent {
            var url = "zallerex://home/bikefaultreport"
            url += "?" + "type=$type"
            if (!TextUtils.isEmpty(bikeid)) {
                url += "&" + "bikeid=$bikeid"
            }
            if (ridingTime != null) {
                url += "&" + "ridingtime=$ridingTime"
            }
            if (bikeType != null) {
                url += "&" + "bikeType=$bikeType"
            }
            return Intent(Intent.ACTION_VIEW, Uri.parse(url))
        }
    }

}
