/*
 * Shows an OperationCard, passed as the Serializable "data" argument, as a full-screen transparent
 * dialog holding a HintCardView. onCreate reads the card, and onCreateView binds it and builds two
 * animators that move the card one screen height up or down. The close button, key releases, drag
 * callbacks and the action label all end the dialog. Starting an exit animation sets the
 * dismissing flag, which blocks further action taps and makes dismiss() close at once. A tap on
 * the action label slides the card out, reports a click event, closes the dialog and opens the
 * card's link.
 */
package com.zallerex.mobikeapp.ui.operationdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;

import com.zallerex.android.ScreenKt;
import com.zallerex.android.app.AppContext;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.data.OperationCard;
import com.zallerex.mobikeapp.util.StatisticsReporter;
import com.zallerex.mobikeapp.web.MessageDetailActivity;
import com.zallerex.modeladx.http.MessageItem;
import java.io.Serializable;
import zallerex.android.common.services.ServiceLocator;

public class OperationDialogFragment extends DialogFragment implements
    DialogInterface.OnKeyListener, DragViewLayout.DragListener {

  private HintCardView hintCard;
  private OperationCard card;
  /**
   * Set when an exit animation starts and never cleared.
   */
  private boolean dismissing;
  long shownAt;
  private long createdAt;
  private static OperationDialogFragment currentInstance;
  private ObjectAnimator slideInAnimator;
  private ObjectAnimator slideOutAnimator;

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Window features must be requested before content is set.
    dialog.requestWindowFeature(1);
    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
    // -2 is WRAP_CONTENT; onStart later widens the window to -1, MATCH_PARENT, in both directions.
    attributes.height = -2;
    attributes.windowAnimations = R.style.DialogAnimationOnlyIn;
    dialog.getWindow().setAttributes(attributes);
    // Back and outside touches do not cancel the dialog; key handling goes through onKey instead.
    setCancelable(false);
    dialog.setOnKeyListener(this);
    return dialog;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    @SuppressWarnings("ConstantConditions") Bundle bundle = getArguments();
    // Requires arguments holding an OperationCard under "data"; without arguments this throws, and
    // any other type fails the cast.
    @SuppressWarnings("ConstantConditions") Serializable data = bundle.getSerializable("data");
    card = (OperationCard) data;
  }

  @Override public void onStart() {
    super.onStart();
    Dialog dialog = getDialog();
    if (dialog != null) {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
      dialog.getWindow().setLayout(-1, -1);
    }
  }

  @Override public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_notify_hint_card, container);
    rootView.findViewById(R.id.close_button).setOnClickListener((v) -> {
      dismissAllowingStateLoss();
    });
    hintCard = (HintCardView) rootView.findViewById(R.id.hintcard_view);
    ((DragViewLayout) rootView.findViewById(R.id.root_drag_layout)).setmListener(this);
    // createdAt is taken before binding and shownAt after, and onDragEnd measures from createdAt.
    createdAt = System.currentTimeMillis();
    bindHintCard();
    shownAt = System.currentTimeMillis();
    // The slide-in animator moves the card up off screen by the screen height, and the slide-out
    // animator moves it down by the same amount.
    slideInAnimator =
        ObjectAnimator.ofPropertyValuesHolder(hintCard, PropertyValuesHolder.ofFloat("translationY", 0 - ScreenKt.getScreenHeight()));
    slideOutAnimator =
        ObjectAnimator.ofPropertyValuesHolder(hintCard, PropertyValuesHolder.ofFloat("translationY", ScreenKt.getScreenHeight()));
    return rootView;
  }

  private void bindHintCard() {
    // Each '^' in the body becomes a line break.
    String replace = card.body.replace('^', '\n');
    hintCard.bindData(card.title, replace, card.image, card.actionTitle, card.drawableId);
    hintCard.setOnCloseListener((v)->{
      dismissAllowingStateLoss();
    });
    if (!TextUtils.isEmpty(card.actionTitle)) {
      hintCard.setJumpOnclickListener((v) -> {
        // Once an exit animation has started, further taps are ignored.
        if (dismissing) {
          return;
        }
        startAnimator(slideOutAnimator, new AnimatorListenerAdapter() {
          @SuppressWarnings("ConstantConditions")
          @Override public void onAnimationEnd(Animator animation) {
            // The event name joins title and body; title "A" and body "B" give "layer_AB_click".
            String layerName = String.format("layer_%s_click", card.title + card.body);
            StatisticsReporter.getInstance().postEvent(layerName);
            dismissAllowingStateLoss();

            // A null action becomes empty, which matches neither link branch below, so no activity
            // opens.
            String action = card.action == null ? "" : card.action;
            if (URLUtil.isNetworkUrl(action)) {
              action = appendUid(action);
            }
            MessageItem item = new MessageItem("0", 0,
                card.title,
                card.body,
                card.image,
                action, 0L, 0L, 1,
                null);

            Intent intent = null;
            // Links with the app scheme open through ACTION_VIEW, network URLs open in
            // MessageDetailActivity, and any other link is dropped.
            if (item.link.startsWith("zallerex://")) {
              intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
            } else if (URLUtil.isNetworkUrl(item.link)) {
              intent = MessageDetailActivity.MessageDetailLauncher.createIntent(item);
            }
            if (intent != null) {
              // A failed launch is swallowed after the dialog has already closed.
              try {
                startActivity(intent);
              } catch (Exception e) {
                //ignore
              }
            }
          }
        });
      });
    }
  }

  private String appendUid(String url) {
    String uid = ServiceLocator.getInstance().userService.getUid();
    String uidQuery = "uid=" + uid;
    if (url.contains("?")) {
      return url + "&" + uidQuery;
    }
    return url + "?" + uidQuery;
  }

  @Override public void dismiss() {
    if (dismissing) {
      long shownSeconds = (System.currentTimeMillis() - shownAt) / 1000L;
      // A failure in the base dismissal is reported rather than thrown.
      try {
        super.dismissAllowingStateLoss();
      } catch (Exception e) {
        AppContext.getInstance().reportException(e);
      }
      currentInstance = null;
    } else {
      // A first call plays the slide-out animation, whose end listener closes the dialog.
      animateDismiss(false);
    }
  }

  @Override public void onDismissRequested(boolean anim) {
    // A true flag selects the upward animator and false the downward one.
    animateDismiss(anim);
  }

  @Override public void onDragEnd() {
    // Closes no sooner than 500 ms after the view was created: created 200 ms ago gives a 300 ms
    // wait, while created 800 ms ago gives -300, which is clamped to 0.
    long delay = 500;
    long remain = delay - (System.currentTimeMillis() - createdAt);
    if (remain < 0) {
      remain = 0;
    }

    //noinspection ConstantConditions
    hintCard.postDelayed(() -> {
      // The delayed task may run after the dialog is gone, so a null dialog ends it.
      if (getDialog() == null) {
        return;
      }
      if (getDialog().isShowing()) {
        dismissAllowingStateLoss();
      }
    }, remain);
  }

  @Override public void onDismissed() {

  }

  private void animateDismiss(boolean anim) {
    if (anim) {
      runAnimator(slideInAnimator);
    } else {
      runAnimator(slideOutAnimator);
    }
  }

  private void runAnimator(ObjectAnimator animator) {
    startAnimator(animator, null);
  }

  /**
   * Sets the flag before starting; without a caller listener, a default one closes the dialog when
   * the 500 ms animation ends.
   */
  private void startAnimator(ObjectAnimator animator, AnimatorListenerAdapter listener) {
    dismissing = true;
    if (listener == null) {
      animator.addListener(new AnimatorListenerAdapter() {
        @Override public void onAnimationEnd(Animator animation) {
          //noinspection ConstantConditions
          dismissAllowingStateLoss();
        }
      });
    } else {
      animator.addListener(listener);
    }
    animator.setDuration(500);
    animator.start();
  }

  @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    // Any key release closes the dialog and consumes the event; key presses pass through.
    if (event.getAction() == KeyEvent.ACTION_UP) {
      dismissAllowingStateLoss();
      return true;
    }
    return false;
  }
}
