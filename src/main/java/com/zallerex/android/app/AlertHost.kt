package com.zallerex.android.app

import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.View
import com.zallerex.android.getDensity

/**
 * Hosts that can build and show an alert dialog with up to three buttons plus extra actions.
 */
interface AlertHost {
  /**
   * Shows alert dialog
   * @param title The dialog title
   * @param message The message
   * @param buttons A list of actions
   * @param positiveButton The positive action (right side button)
   * @param negativeButton The negative action (left side button)
   * @param neutralButton The neutral action (middle button)
   * @param extraActions A list of extra actions
   * @param messageView a custom view, if not null
   * @param cancelable true if cancelable, false otherwise
   * @param canceledOnTouchOutside true if canceled on touch outside, false otherwise
   * @param width the width of the alert
   * @param gravity the gravity of the alert
   * @param extra An extra string
   * @param checked extra check box
   * @see [MessageAction]
   */
  fun alert(
      title: CharSequence = "",
      message: CharSequence = "",
      buttons: List<MessageAction> = emptyList(),
      positiveButton: MessageAction? = null,
      negativeButton: MessageAction? = null,
      neutralButton: MessageAction? = null,
      extraActions: List<MessageAction> = emptyList(),
      messageView: View? = null,
      cancelable: Boolean = true,
      canceledOnTouchOutside: Boolean = true,
      width: Int = (288 * getDensity() + 0.5f).toInt(),
      gravity: Int = Gravity.NO_GRAVITY,
      extra: String = "",
      checked: Boolean? = null
  ): AlertDialog

  // The dialog cannot be canceled, neither by back nor by touching outside.
  fun alert(
      title: CharSequence,
      message: CharSequence,
      positiveButton: MessageAction? = null,
      negativeButton: MessageAction? = null
  ): AlertDialog = alert(title = title, message = message, positiveButton = positiveButton, negativeButton = negativeButton,
      cancelable = false, canceledOnTouchOutside = false)

  /**
   * A message with up to two buttons: [primaryAction] (or [action]) as the positive one and
   * [secondaryAction] as the negative one.
   */
  fun showAlert(message: CharSequence,
                primaryAction: MessageAction? = null,
                secondaryAction: MessageAction? = null,
                action: MessageAction? = null,
                cancelable: Boolean = true,
                cancelOnTouchOutside: Boolean = true): AlertDialog =
          alert(message = message, positiveButton = primaryAction ?: action, negativeButton = secondaryAction,
                  cancelable = cancelable, canceledOnTouchOutside = cancelOnTouchOutside)
}
