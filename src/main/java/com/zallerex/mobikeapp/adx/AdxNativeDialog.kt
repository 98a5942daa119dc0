/*
 * Shows an ad image in a full-screen dialog, with an optional share row, built from an
 * AdxDialogData parcel under ARG_DATA. onCreate reads the parcel, onViewCreated adds share items
 * and binds the image, and tapping the image opens the link and closes the dialog. Share taps go
 * from shareListener to Activity.performShare, whose outcome returns to shareResultListener as a
 * toast. The close button and view_container dismiss even after state is saved.
 */
package com.zallerex.mobikeapp.adx

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.dialog.BaseDialogFragment
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.linkdispatch.dispatchLink
import com.zallerex.modeladx.data.Level
import com.zallerex.share.ShareCallback
import com.zallerex.share.SharePlat
import com.zallerex.share.widget.ShareView
import kotlinx.android.synthetic.main.dialog_adx.*
import timber.log.Timber

class AdxNativeDialog : BaseDialogFragment() {

    /**
     * Stays null when no argument was given, which leaves the view unbound and the share taps
     * inert.
     */
    private var data: AdxDialogData? = null
    private var link: String? = null
    private var imageUrl: String? = null
    private var dismissListener2: DialogInterface.OnDismissListener? = null

    private var clickListener: AdxListener? = null

    /**
     * 分享按钮点击回调
     */
    private val shareListener = object : ShareView.OnShareListener {
        // Passes every share field from data to performShare; nothing happens if data is null or
        // the fragment has no activity.
        override fun onShare(v: View, sharePlatform: SharePlat) {
            Timber.d("on share click: ${sharePlatform.name}")
            data?.let {
                activity?.let { activity ->
                    activity.performShare(
                        sharePlatform,
                        shareResultListener,
                        it.shareUrl,
                        it.shareIcon,
                        it.shareTitle,
                        it.shareChatText,
                        it.shareMomentContent
                    )
                }
            }
        }
    }

    /**
     * Receives the share outcome from performShare and shows a toast while the fragment is
     * attached.
     */
    val shareResultListener = object : ShareCallback {
        /**
         * 分享成功
         */
        override fun onComplete(platform: SharePlat) {
            // Exceptions from the toast are logged, not passed on to the caller of this callback.
            try {
                if (activity != null) {
                    showToast(R.string.zallerex_shared)
                }
            } catch (pe: Exception) {
                Timber.d(pe)
            }
        }

        /**
         * 分享取消
         */
        override fun onCancel(platform: SharePlat) {
            // getString would throw once the fragment is detached, so the toast shows only while
            // attached.
            if (activity != null) {
                showToast(getString(R.string.zallerex_cancel_share))
            }
        }

        /**
         * 分享失败
         */
        override fun onFailed(platform: SharePlat) {
            if (activity != null) {
                showToast(getString(R.string.zallerex_failed_share))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the ARG_DATA key from the companion; link and imageUrl are copied from it, so they
        // are null whenever it is.
        data = arguments?.getParcelable(ARG_DATA)
        link = data?.link
        imageUrl = data?.imageUrl
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.d("on create view")
        return inflater.inflate(R.layout.dialog_adx, container)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Timber.d("on create dialog")
        val dialog = super.onCreateDialog(savedInstanceState)
        // Window features can only be requested before content is added, so the title is removed
        // here, before the fragment view becomes the dialog content.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        val attributes = dialog.window.attributes
        attributes.windowAnimations = R.style.AdDialogAnimation
        dialog.window.attributes = attributes
        // This width-filling, content-high size is replaced in onStart, which runs later.
        dialog.window.setLayout(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The share listener is set before createItemView is called for items 1 and 2; only those
        // item views go into view_share_channel, not the ShareView itself.
        ShareView(activity?.baseContext).apply {
            setOnShareListener(shareListener)
            for (v in listOf(createItemView(1), createItemView(2))) {
                view_share_channel.addView(v)
            }
        }
        data?.let {
            bindData(it)
        }

        // With no link the tap does nothing; otherwise clickListener, when set, hears onReady
        // before the link opens.
        imageView.setOnClickListener {
            link?.also {
                clickListener?.onReady()
                openLinkAndDismiss(it)
            }
        }
        btn_close.setOnClickListener {
            dismissAllowingStateLoss()
        }
        view_content.setOnClickListener {
            Timber.d("content click")
        }
        view_container.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        Timber.d("on start")
        dialog?.also {
            // Applied after the dialog's own setup, so this transparent, full-screen window wins
            // over the layout set in onCreateDialog.
            it.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        Timber.d("on dismiss")
        dismissListener2?.onDismiss(dialog)
    }

    /**
     * Primary hides the share row; Secondary shows it and turns off the image's special radius;
     * any other type keeps the layout's defaults.
     */
    private fun bindData(data: AdxDialogData) {
        Glide.with(this).load(data.imageUrl).into(imageView)
        data.type.let { type ->
            if (type == Level.Primary.value) {
                view_share.visibility = View.GONE
            } else if (type == Level.Secondary.value) {
                view_share.visibility = View.VISIBLE
                imageView.setSpecialRadius(false)
            }

        }
    }

    private fun openLinkAndDismiss(link: String) {
        // The link opens in a new task and may go to an external app; the dialog is dismissed even
        // when no activity is attached.
        activity?.also {
            it.dispatchLink(link, newTask = true, allowExternal = true)
        }
        dismissAllowingStateLoss()
    }

    data class AdxDialogData constructor(
        val imageUrl: String,
        val link: String,
        val type: Int,
        val shareUrl: String,
        val shareTitle: String,
        var shareIcon: String,
        var shareChatText: String,
        val shareMomentContent: String
    ) : Parcelable {
        /**
         * Reads fields in exactly the order writeToParcel writes them: imageUrl, link, type, then
         * the five share strings; changing one order without the other shifts every later field.
         */
        constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
        ) {
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(imageUrl)
            dest.writeString(link)
            dest.writeInt(type)
            dest.writeString(shareUrl)
            dest.writeString(shareTitle)
            dest.writeString(shareIcon)
            dest.writeString(shareChatText)
            dest.writeString(shareMomentContent)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            /**
             * JvmField makes CREATOR a static field, which the Parcelable framework looks up when
             * unparceling.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<AdxDialogData> {
                override fun createFromParcel(source: Parcel): AdxDialogData {
                    return AdxDialogData(source)
                }

                override fun newArray(size: Int): Array<AdxDialogData?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }


    companion object {

        private val ARG_DATA = "ARG_DATA"
    }
}
