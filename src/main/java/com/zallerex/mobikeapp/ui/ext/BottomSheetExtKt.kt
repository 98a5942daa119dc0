/*
 * Shows a bottom-sheet dialog built from a shared frame layout and returns handles to its title,
 * buttons and dialog. bottomSheet forwards to buildBottomSheetView, which inflates the frame and
 * has createDialog attach and show it. Then it expands the sheet and sets which parts are visible:
 * a custom contentView replaces the title and message area, and each button is hidden when its
 * action is null.
 */
package com.zallerex.mobikeapp.ui.ext

import android.content.Context
import android.graphics.Color
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zallerex.android.app.MessageAction
import com.zallerex.android.setVisibleOrGone
import com.zallerex.android.setVisibleOrInvisible
import com.zallerex.mobikeapp.R

/**
 * Show bottom sheet dialog.
 *
 * @param title            The title text at the top of the sheet
 * @param message            The message text of the sheet
 */
fun Context.bottomSheet(
        title: CharSequence,
        message: CharSequence,
        actionRight: MessageAction? = null,
        actionLeft: MessageAction? = null,
        actionTxt: MessageAction? = null,
        isCancelable: Boolean = true,
        isCanceledOnTouchOutside: Boolean = true,
        onCanceled: Runnable? = null,
        contentView: View? = null,
        isShowClose: Boolean = false
): ViewBundle {
    return buildBottomSheetView(title, message, actionRight, actionLeft, actionTxt, isCancelable, isCanceledOnTouchOutside, onCanceled, contentView, isShowClose)
}

/**
 * The dialog is already showing when this returns, so callers configure views after it appears.
 */
private fun Context.createDialog(
        contentView: View,
        isCancelable: Boolean,
        isCanceledOnTouchOutside: Boolean,
        onCanceled: Runnable?): BottomSheetDialog {

    val dialog = BottomSheetDialog(this)

    // This cancel listener runs when the dialog is cancelled by back or an outside touch; a plain
    // dismiss does not call it.
    dialog.setOnCancelListener {
        onCanceled?.run()
    }
    dialog.setContentView(contentView)
    dialog.setCancelable(isCancelable)
    dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
    dialog.show()

    return dialog
}

private fun Context.buildBottomSheetView(
        title: CharSequence,
        message: CharSequence,
        actionRight: MessageAction?,
        actionLeft: MessageAction?,
        actionTxt: MessageAction?,
        isCancelable: Boolean,
        isCanceledOnTouchOutside: Boolean,
        onCanceled: Runnable?,
        contentView: View?,
        isShowClose: Boolean): ViewBundle {
    // Because it is inflated with no root, view has no parent until setContentView puts it in the
    // dialog's container.
    val view = View.inflate(this, R.layout.zallerex_common_bottom_sheet_frame, null)

    // Each !! throws if the frame layout lacks that id.
    val ivClose = view.findViewById<ImageView>(R.id.iv_close)!!
    val tvTitle: TextView = view.findViewById(com.zallerex.mobikeapp.passport.R.id.tv_title)!!
    val flTitle = view.findViewById<FrameLayout>(R.id.fl_title)!!
    val viewLine = view.findViewById<View>(R.id.view_line)!!
    val tvTxt = view.findViewById<TextView>(R.id.tv_right)!!
    val tvMessage = view.findViewById<TextView>(R.id.tv_message)!!
    val flContent = view.findViewById<FrameLayout>(R.id.fl_content)!!
    val btLeft = view.findViewById<Button>(R.id.btn_negative)!!
    val btnRight: Button = view.findViewById(R.id.btn_positive)!!
    val viewMargin = view.findViewById<View>(R.id.view_margin)!!

    val dialog = createDialog(view, isCancelable, isCanceledOnTouchOutside, onCanceled)
    // The parent is read only after createDialog, because only setContentView gives view a parent
    // to clear and expand.
    val parent = view.parent
    if (parent is View) {
        parent.setBackgroundColor(Color.TRANSPARENT)
    }
    view.parent?.apply {
        if (this is View) {
            // BottomSheetBehavior.from requires this parent to carry a BottomSheetBehavior;
            // expanding it opens the sheet fully rather than at its peek height.
            val bsDialog = BottomSheetBehavior.from(this)
            bsDialog.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }

    if (isShowClose) {
        ivClose.setVisibleOrGone(true)
        viewLine.setVisibleOrGone(true)
        // On a TextView this setter takes sp units, so the title becomes 16sp whenever the close
        // icon shows or a text action with a non-empty title is given.
        tvTitle.textSize = 16F
    } else {
        ivClose.setVisibleOrGone(false)
        viewLine.setVisibleOrGone(false)
        if (actionTxt != null && actionTxt.title.isNotEmpty()) {
            tvTitle.textSize = 16F
        }
    }

    // A custom content view hides the title row, the divider and the message; in this branch the
    // close icon gets no click listener here.
    if (contentView != null) {
        flTitle.setVisibleOrGone(false)
        viewLine.setVisibleOrGone(false)
        tvMessage.setVisibleOrGone(false)
        flContent.setVisibleOrGone(true)
        flContent.addView(contentView)
    } else {
        ivClose.setOnClickListener {
            // onCanceled is run here by hand, because dismiss does not fire the cancel listener;
            // onCanceled therefore runs once per close.
            onCanceled?.run()
            dialog.dismiss()
        }
        if (title.isNotEmpty()) {
            tvTitle.text = title
        } else
            tvTitle.setVisibleOrGone(false)

        if (message.isNotEmpty()) {
            tvMessage.text = message
        } else {
            tvMessage.setVisibleOrGone(false)
            // This runs after the isShowClose step, so an empty message overrides the divider's
            // earlier visibility.
            viewLine.setVisibleOrInvisible(false)
        }

        if (actionTxt != null && actionTxt.title.isNotEmpty()) {
            tvTxt.text = actionTxt.title
            tvTxt.setVisibleOrGone(true)
            tvTxt.setOnClickListener {
                actionTxt.action()
            }
        } else
            tvTxt.setVisibleOrGone(false)
    }

    if (actionRight != null) {
        btnRight.text = actionRight.title
        btnRight.setOnClickListener {
            // Each button dismisses the dialog before running its action, and dismissal does not
            // call onCanceled.
            dialog.dismiss()
            actionRight.action()
        }
    } else {
        btnRight.setVisibleOrGone(false)
    }

    if (actionLeft != null) {
        btLeft.text = actionLeft.title
        btLeft.setOnClickListener {
            dialog.dismiss()
            actionLeft.action()
        }
    } else {
        btLeft.setVisibleOrGone(false)
        // Without a left button, the spacer between the buttons is hidden as well.
        viewMargin.setVisibleOrGone(false)
    }

    return ViewBundle(tvTitle, btnRight, btLeft, dialog)
}
