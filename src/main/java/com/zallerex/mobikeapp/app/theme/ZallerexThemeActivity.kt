/*
 * Provides a base activity that applies the light or dark theme to the status bar and builds the
 * app's modal UI: progress dialogs, alert dialogs and bottom sheets. A single progressDialog field
 * is shared by both progress-dialog kinds, so only one is shown at a time and later calls just
 * change its text. Alerts are assembled from a common frame layout, handed to the
 * DialogFlowMananger created in onCreate and shown by it in turn. Alerts and bottom sheets both
 * pass their message through adaptMessageLayout, which turns the text into one or more paragraph
 * views.
 */
package com.zallerex.mobikeapp.app.theme

import android.annotation.TargetApi
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.zallerex.android.app.AndroidActivity
import com.zallerex.android.app.MessageAction
import com.zallerex.android.density
import com.zallerex.android.MATCH_PARENT
import com.zallerex.android.screenHeight
import com.zallerex.android.screenWidth
import com.zallerex.android.WRAP_CONTENT
import com.zallerex.android.graphics.solidRoundedRect
import com.zallerex.android.isMarshmallowOrLater
import com.zallerex.android.fadeInDialog
import android.support.design.widget.BottomSheetDialog
import com.zallerex.flyn.checkLightStatusBarSupportCompat
import com.zallerex.infrastructure.basic.BaseLinearLayout
import com.zallerex.infrastructure.dialog.DialogController
import com.zallerex.infrastructure.dialog.DialogFlowMananger
import com.zallerex.infrastructure.dialog.FlowAlertDialog
import com.zallerex.infrastructure.dialog.ShowListener
import com.zallerex.infrastructure.theme.R
import com.zallerex.infrastructure.theme.ThemeColors
import com.zallerex.infrastructure.theme.ThemeDrawables
import com.zallerex.mobikeapp.widget.LoadingToastView
import com.squareup.picasso.Picasso

import kotlin.math.min

abstract class ZallerexThemeActivity : AndroidActivity(), ProgressDialogs {

  /**
   * The light theme is the default returned by zallerexTheme. It is the only theme that changes the
   * status bar in preCreateView.
   */
  enum class Theme { ZallerexLight, Zallerex }

  /**
   * Created and registered as a lifecycle observer in onCreate; alert() enqueues dialogs here, so
   * calling alert() before onCreate throws UninitializedPropertyAccessException.
   */
  lateinit var dialogManager: DialogFlowMananger

  /**
   * Returns the activity itself, so the ProgressDialogs methods below serve as the modal UI for
   * callers of modalUiProvider.
   */
  override val modalUiProvider: ProgressDialogs get() = this

  override fun preCreateView(savedInstanceState: Bundle?) {
    super.preCreateView(savedInstanceState)
    // Only the light theme on Lollipop or later changes the status bar; on Marshmallow or later it
    // becomes white after the light status bar check.
    if (zallerexTheme == Theme.ZallerexLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (isMarshmallowOrLater()) {
        checkLightStatusBarSupportCompat()
        setStatusBarColorCompat(Color.WHITE)
        window.statusBarColor = Color.WHITE
      } else {
        setStatusBarColorCompat(ThemeColors.black)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    dialogManager = DialogFlowMananger(this, lifecycle)
    lifecycle.addObserver(dialogManager)
  }

  /**
   * Subclasses override this to opt out of the light status bar handling in preCreateView.
   */
  open val zallerexTheme: Theme get() = Theme.ZallerexLight

  fun setStatusBarTransparent() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      window.statusBarColor = Color.TRANSPARENT
    }
  }

  /**
   * The color is applied only on Marshmallow or later; on older versions the call has no effect.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  fun setStatusBarColorCompat(color: Int) {
    if (isMarshmallowOrLater()) {
      window.statusBarColor = color
    }
  }

  /**
   * Elevation exists only from Lollipop, so older versions are left untouched.
   */
  protected fun deleteElevation(vararg view: View) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      for (v in view) with (v) {
        elevation = 0F
      }
    }
  }

  /**
   * If no support action bar is present after setting the toolbar, the method returns without
   * applying the two display flags.
   */
  fun initToolbarAsActionBar(toolbar: Toolbar, showHomeUp: Boolean = true, showTitle: Boolean = true) {
    setSupportActionBar(toolbar)
    (supportActionBar ?: return).run {
      setDisplayHomeAsUpEnabled(showHomeUp)
      setDisplayShowTitleEnabled(showTitle)
    }
  }

  /**
   * Holds the one progress dialog shared by the blocking and cancellable variants; null means none
   * is showing.
   */
  @Volatile
  private var progressDialog: Dialog? = null

  override fun blockingProgressDialog(text: String, fadeIn: Boolean) = blockingProgressDialog(text, fadeIn, true)

  /**
   * If a dialog is already showing, only its text is updated and the fadeIn and fadeEnabled
   * arguments are ignored.
   */
  override fun blockingProgressDialog(text: String, fadeIn: Boolean, fadeEnabled: Boolean) {
    if (progressDialog == null) {
      val dialog = Dialog(this)
      dialog.setContentView((layoutInflater.inflate(R.layout.loading_toast, null, false) as LoadingToastView).apply {
        setLoadingText(text)
        show()
      })
      dialog.setCancelable(false)
      dialog.setCanceledOnTouchOutside(false)
      dialog.show()
      // A color value of 0 is fully transparent, so only the LoadingToastView is visible, not the
      // default dialog frame.
      dialog.window?.setBackgroundDrawable(ColorDrawable(0))
      if (fadeEnabled) {
        fadeInDialog(dialog, fadeIn)
      }
      progressDialog = dialog
    } else {
      progressDialog?.findViewById<LoadingToastView>(R.id.loading_toast_view)?.setLoadingText(text)
    }
  }

  override fun cancellableProgressDialog(text: String, cancelOnTouchOutside: Boolean, onCancelListener: () -> Unit) {
    if (progressDialog == null) {
      val dialog = Dialog(this)
      dialog.setContentView((layoutInflater.inflate(R.layout.loading_toast, null, false) as LoadingToastView).apply {
        setLoadingText(text)
        show()
      })
      dialog.setCancelable(true)
      dialog.setCanceledOnTouchOutside(cancelOnTouchOutside)
      // The field is cleared only if it still points at this dialog, so a cancel cannot drop a
      // newer progress dialog, and then the caller's listener runs.
      dialog.setOnCancelListener { if (progressDialog === dialog) progressDialog = null; onCancelListener() }
      dialog.show()
      dialog.window?.setBackgroundDrawable(ColorDrawable(0))
      fadeInDialog(dialog, true)
      progressDialog = dialog
    } else {
      progressDialog?.findViewById<LoadingToastView>(R.id.loading_toast_view)?.setLoadingText(text)
    }
  }

  /**
   * While the activity is finishing, nothing is dismissed and the field keeps its reference.
   */
  override fun dismissProgressDialog() {
    if (!isFinishing) {
      progressDialog?.dismiss()
      progressDialog = null
    }
  }

  override fun alert(
    title: CharSequence,
    message: CharSequence,
    items: List<MessageAction>,
    positiveAction: MessageAction?,
    negativeAction: MessageAction?,
    neutralAction: MessageAction?,
    buttons: List<MessageAction>,
    view: View?,
    cancelable: Boolean,
    cancelOnTouchOutside: Boolean,
    maxWidth: Int,
    @DrawableRes imageResId: Int,
    imageURL: String,
    messageParagraphs: Boolean?
  ): FlowAlertDialog {
    val layout =
      layoutInflater.inflate(R.layout.common_alert_dialog_frame, null, false) as BaseLinearLayout
    val titleView = layout.findViewById<TextView>(R.id.title)!!
    val messageLayout = layout.findViewById<LinearLayout>(R.id.message)!!
    val buttonLayout = layout.findViewById<LinearLayout>(R.id.button_layout)!!
    val imageView = layout.findViewById<ImageView>(R.id.image)!!

    val dialog = FlowAlertDialog(this).apply {
      setCancelable(cancelable)
      setView(layout)
    }

    // A positive resource id takes precedence over the URL; the URL is loaded into the image view
    // through Picasso only when no id is given.
    if (imageResId > 0) {
      imageView.setImageResource(imageResId)
    } else if (imageURL.isNotEmpty()) {
      Picasso.with(this).load(imageURL).into(imageView)
    }

    // An empty-string title hides the title view instead of leaving a blank row.
    if (title == "") {
      titleView.visibility = View.GONE
    } else {
      titleView.text = title
    }

    adaptMessageLayout(message, messageLayout, true, messageParagraphs)

    // The item list is inserted right after the message layout, and tapping a row runs that item's
    // action and then dismisses the dialog.
    if (items.isNotEmpty()) {
      val index = layout.indexOfChild(messageLayout)
      layout.addView(ListView(this).apply {
        divider = null
        adapter = ArrayAdapter<CharSequence>(
          this@ZallerexThemeActivity,
          android.R.layout.simple_list_item_1,
          items.map { it.title }
        )
        onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
          items[position].action()
          dialog.dismiss()
        }
      }, index + 1)
    }

    // The index is read again after the list insertion; the custom view goes at the same position,
    // so the final order is message, custom view, list.
    val index = layout.indexOfChild(messageLayout)
    if (view != null) layout.addView(view, index + 1)

    var anyEnabled = false
    // In vertical mode each button is inserted at index 0 with a bottom margin when others exist;
    // in horizontal mode buttons are appended with weight 100 and a left margin. With density 2
    // the margin is (0.5 + 32) truncated, giving 32 px.
    fun addButton(action: MessageAction, button: TextView) {
      if (anyEnabled) {
        val params = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        if (buttonLayout.childCount != 0) {
          params.bottomMargin = (0.5f + 8 * 2 * density).toInt()
        }
        buttonLayout.addView(button, 0, params)
      } else {
        val params = LinearLayout.LayoutParams(0, MATCH_PARENT)
        if (buttonLayout.childCount != 0) {
          params.leftMargin = (0.5f + 8 * 2 * density).toInt()
        }
        params.weight = 100f
        buttonLayout.addView(button, buttonLayout.childCount, params)
      }
      button.setOnClickListener {
        action.action()
        dialog.dismiss()
      }
    }

    buttonLayout.orientation = LinearLayout.HORIZONTAL
    if (buttons.isNotEmpty()) {
      anyEnabled = true
      buttonLayout.orientation = LinearLayout.VERTICAL

      // Because vertical mode inserts at index 0, walking the list in reverse leaves the buttons
      // top to bottom in their given order.
      for (action in buttons.asReversed()) {
        addButton(action, createAlertButton(this, action.title, false))
      }
    } else {
      // A neutral action switches to vertical stacking; negative and positive are then also
      // inserted at index 0, giving positive, negative, neutral from top to bottom. Without one,
      // negative sits left of positive in a row.
      if (neutralAction != null) {
        anyEnabled = true
        buttonLayout.orientation = LinearLayout.VERTICAL
        addButton(neutralAction, createAlertButton(this, neutralAction.title, false))
      }

      if (negativeAction != null) {
        addButton(negativeAction, createAlertButton(this, negativeAction.title, false))
      }

      if (positiveAction != null) {
        addButton(positiveAction, createAlertButton(this, positiveAction.title, true))
      }
    }


    // The rounded white background, the width and the touch-outside cancel are applied only when
    // the dialog is shown, through this listener.
    dialog.setShowListener(object : ShowListener {
      override fun onShow(alert: DialogController) {
        (alert as? FlowAlertDialog)?.run {
          window?.setBackgroundDrawable(solidRoundedRect(Color.WHITE, (8 * density + 0.5f).toInt()))

          // The width is the shorter screen side minus 48 dp, capped at maxWidth. For example,
          // 1080 px at density 3 gives 1080 - 144 = 936, and with a maxWidth of 800 the width is
          // 800.
          val ws = minOf(min(screenHeight, screenWidth) - (48 * density + 0.5f).toInt(), maxWidth)
          window?.setLayout(ws, WRAP_CONTENT)
          setCanceledOnTouchOutside(cancelOnTouchOutside)
        }
      }
    })

    // The dialog is queued rather than shown directly, so the manager decides when it appears; the
    // returned instance lets callers keep a reference.
    dialogManager.enqueueDialog(dialog)
    return dialog
  }

  /**
   * Builds message views in messageLayout. An empty string hides the layout, and messageParagraphs
   * set to true puts the whole text in one view. Otherwise each non-blank trimmed line gets its
   * own view, centered when dontGravity is true and left-aligned otherwise.
   */
  private fun adaptMessageLayout(
    message: CharSequence,
    messageLayout: LinearLayout,
    dontGravity: Boolean,
    messageParagraphs: Boolean? = null
  ) {
    if (message == "") {
      messageLayout.visibility = View.GONE
    } else if (messageParagraphs == true) {
      val view = layoutInflater.inflate(R.layout.common_alert_message_paragraph, messageLayout, false) as TextView
      view.text = message
      messageLayout.addView(view)
    } else {
      for (s in message.split('\n')) {
        @Suppress("NAME_SHADOWING")
        val s = s.trim()
        if (s.isNotBlank()) {
          val view = layoutInflater
            .inflate(R.layout.common_alert_message_paragraph, messageLayout, false) as TextView
          view.text = s
          view.gravity = if (dontGravity) Gravity.CENTER_HORIZONTAL else Gravity.LEFT
          // Every paragraph after the first gets a 7 dp top margin; "A\n\n B" yields views "A" and
          // "B", the second with 14 px at density 2.
          if (messageLayout.childCount > 0) {
            val param = view.layoutParams as ViewGroup.MarginLayoutParams
            param.topMargin = (7 * density + 0.5f).toInt()
          }
          messageLayout.addView(view)
          (view.layoutParams as LinearLayout.LayoutParams).gravity =
              if (dontGravity) Gravity.CENTER_HORIZONTAL else Gravity.LEFT
        }
      }
    }
  }


  override fun bottomSheet(
    title: CharSequence,
    message: CharSequence,
    view: View?,
    positiveAction: MessageAction?,
    highlightPositive: Boolean,
    negativeAction: MessageAction?,
    topRightAction: MessageAction?,
    cancelable: Boolean,
    cancelOnTouchOutside: Boolean,
    dismissCallback: Runnable?
  ): BottomSheetDialog {
    val sheetView = inflater.inflate(R.layout.common_bottom_sheet_frame, null, false)
    val titleFrame = sheetView.findViewById<View>(R.id.title_frame)!!
    val titleView = sheetView.findViewById<TextView>(R.id.title)!!
    val messageLayout = sheetView.findViewById<LinearLayout>(R.id.message)!!
    val positive = sheetView.findViewById<TextView>(R.id.positive)!!
    val negative = sheetView.findViewById<TextView>(R.id.negative)!!
    val topRight = sheetView.findViewById<ImageView>(R.id.top_right)!!
    val content = sheetView.findViewById<ViewGroup>(R.id.content)!!

    // The sheet is created before the actions are wired, so each click listener can dismiss it.
    val sheet = bottomSheet(sheetView, cancelable, cancelOnTouchOutside, dismissCallback)
    val views = ThemeViews(titleView, positive, negative, sheet)

    if (title.isNotEmpty()) {
      titleView.text = title
    } else {
      titleFrame.visibility = View.GONE
    }
    adaptMessageLayout(message, messageLayout, false)

    if (view != null) {
      content.addView(view)
    }
    if (positiveAction != null) {
      positive.text = positiveAction.title
      // The sheet is dismissed before the action runs, the reverse of the order used by the alert
      // buttons.
      positive.setOnClickListener {
        sheet.dismiss()
        positiveAction.action()
      }
      // When highlighted, the positive button takes the light grey style that the negative button
      // uses; otherwise it is near-black with white text. The corner radius is 24 dp in both
      // cases.
      if (highlightPositive) {
        positive.setBackgroundDrawable(ThemeDrawables.getLightGreyDrawable(
          (24 * density + 0.5f).toInt()
        ))
        positive.setTextColor(greyTint)
      } else {
        positive.setBackgroundDrawable(ThemeDrawables.getNearBlackDrawable(
          (24 * density + 0.5f).toInt()
        ))
        positive.setTextColor(whiteTint)
      }
    } else {
      positive.visibility = View.GONE
    }
    if (negativeAction != null) {
      negative.text = negativeAction.title
      negative.setOnClickListener {
        sheet.dismiss()
        negativeAction.action()
      }
      negative.setBackgroundDrawable(ThemeDrawables.getLightGreyDrawable(
        (24 * density + 0.5f).toInt()
      ))
      negative.setTextColor(greyTint)
    } else {
      negative.visibility = View.GONE
    }
    // The top-right image is shown only when the action exists and has an icon; its click runs the
    // action without dismissing the sheet.
    if (topRightAction == null || topRightAction.icon == null) {
      topRight.visibility = View.GONE
    } else {
      topRight.setImageDrawable(topRightAction.icon)
      topRight.setOnClickListener {
        topRightAction.action()
      }
    }
    return sheet
  }
}
