/*
 * Base for verification pages shown as dialogs. onCreate reads the request codes from the
 * arguments, subclasses tag clickable views with bindBid and build log data with createBidInfo,
 * and cancelVerification closes the dialog before passing the cancel on. The listener fields are
 * set from outside before the page is shown; onCancel, onReset and onNextVerify do nothing while
 * actionCallback is null. Subclasses supply the page tag, page type and view release.
 */
package com.meituan.android.yoda.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.EventListener;
import com.meituan.android.yoda.model.ClickLogger;
import com.meituan.android.yoda.util.KeyboardUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A verification page shown as a dialog: it gets its request codes in its arguments and its
 * listener from the action that shows it, tells the listener of a cancel, and logs its views'
 * clicks under its page tag and type.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public ActionCallback actionCallback;
    public EventListener<Integer> eventListener;
    String requestCode;
    String preRequestCode;
    /** The request code the flow started with, which the server knows the verification by. */
    String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            requestCode = arguments.getString("request_code");
            preRequestCode = arguments.getString("pre_request_code");
            String pre = arguments.getString("pre_request_code");
            // token prefers the pre-request code: with pre_request_code "A" and request_code "B"
            // it is "A", and with no pre code it falls back to "B".
            token = pre != null ? pre : arguments.getString("request_code");
        }
    }

    /** The bid, page and request code a click on this page is logged with. */
    Map<String, Object> createBidInfo(String bid) {
        Map<String, Object> info = new HashMap<>();
        info.put("bid", bid);
        info.put("cid", getPageTag());
        info.put("requestCode", requestCode);
        info.put("confirmType", getPageType());
        return info;
    }

    /** Lets a view log its clicks under this page. */
    void bindBid(View view, String bid) {
        // Only views implementing ClickLogger.Loggable are tagged; any other view is left as it
        // is, without an error.
        if (view instanceof ClickLogger.Loggable) {
            ((ClickLogger.Loggable) view).setBid(bid).setPageCid(getPageTag()).setConfirmType(getPageType())
                    .setRequestCode(requestCode);
        }
    }

    /** No request is made once the page has left its screen. */
    boolean shouldSkipRequest() {
        Activity activity = getActivity();
        // Detachment alone is enough to skip; otherwise KeyboardUtils' judgement of the activity
        // decides.
        return !isAdded() || KeyboardUtils.isActivityInvalid(activity);
    }

    void closeDialog() {
        // The isAdded guard makes a second close, or a close after detaching, do nothing.
        // dismissAllowingStateLoss also dismisses after the state was saved instead of throwing.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    void cancelVerification() {
        // The dialog closes first, then the cancel is reported with the page's request code, not
        // the token.
        closeDialog();
        onCancel(requestCode);
    }

    /** A cancel, reset or next type the page doesn't handle itself goes on to the flow's listener. */
    public void onCancel(String requestCode) {
        if (actionCallback != null) {
            actionCallback.onCancel(requestCode);
        }
    }

    public void onReset(String requestCode, int reset, Bundle options) {
        if (actionCallback != null) {
            actionCallback.onReset(requestCode, reset, options);
        }
    }

    public void onNextVerify(String requestCode, int nextVerifyId, Bundle options) {
        if (actionCallback != null) {
            actionCallback.onNextVerify(requestCode, nextVerifyId, options);
        }
    }

    @Override
    public void onDestroyView() {
        // Subclass views are released before the base class tears the view down.
        releaseViews();
        super.onDestroyView();
    }

    abstract void releaseViews();

    abstract String getPageTag();

    abstract int getPageType();
}
