/*
 * Base for verification pages hosted in the verification screen's container. onCreate reads the
 * request code and looks up the cached page data for its action, onResume reports the page as
 * shown, and subclasses build their views, send answers through sendRequest and report through
 * actionCallback. Tasks posted with postDelayed run on the main thread and are dropped in
 * onDestroyView, which also hides the loading dialog. AnswerCallback and ForwardingCallback end
 * the loading and forward results, while handleError splits errors into those that end the flow
 * and those the page retries.
 */
package com.meituan.android.yoda.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ConfigChecker;
import com.meituan.android.yoda.data.DataCache;
import com.meituan.android.yoda.data.ResultHolder;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.EventListener;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.model.ClickLogger;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;

/**
 * A verification page shown in the verification screen's container: it gets its request code in
 * its arguments and its listener from the action that shows it. "Choose another type" asks the
 * listener for the list of types (Integer.MAX_VALUE).
 */
public abstract class BaseFragment extends Fragment {

    /** The page type that lists the verification types to choose from. */
    static final int TYPE_CHOOSE = Integer.MAX_VALUE;

    public ActionCallback actionCallback;
    public EventListener<Integer> eventListener;
    String requestCode;
    /** The action the request code verifies (the page data's "action"). */
    String action;
    /** The page's tag in the debug log. */
    String tag;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            requestCode = getArguments().getString("request_code");
        }
        // A missing holder, result, data map or "action" entry leaves action null. A value of any
        // type is stored in its string form.
        ResultHolder holder = DataCache.get(requestCode);
        if (holder != null && holder.result != null && holder.result.data != null
                && holder.result.data.get("action") != null) {
            action = String.valueOf(holder.result.data.get("action"));
        }
    }

    public String getRequestCode() {
        return requestCode;
    }

    public String getAction() {
        return action;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden page is not reported, and onShown always gets true from here, so the page may
        // take the keyboard.
        if (!isHidden()) {
            onShown(true);
        }
    }

    /** Logs the view's clicks under the bid, on this page. */
    void setupView(View view, String bid) {
        if (view instanceof ClickLogger.Loggable) {
            ((ClickLogger.Loggable) view).setBid(bid).setPageCid(getPageId()).setConfirmType(getType())
                    .setRequestCode(requestCode);
        }
    }

    void setButtonEnabled(View button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /** Runs the task on the main thread after the delay, unless the page has gone by then. */
    void postDelayed(Runnable task, long delayMillis) {
        // isAdded is checked when the task fires, not when it is posted, so a page detached during
        // the delay skips it.
        handler.postDelayed(() -> {
            if (isAdded()) {
                task.run();
            }
        }, delayMillis);
    }

    void showLoading() {
        // The dialog is built once, lazily, and only while a context exists; with no context and
        // no earlier dialog, nothing is shown.
        if (loading == null && getContext() != null) {
            loading = new ProgressDialog(getContext());
            loading.setMessage(getString(R.string.yoda_loading));
            loading.setCancelable(false);
        }
        if (loading != null) {
            loading.show();
        }
    }

    void hideLoading() {
        // Does nothing if no dialog was ever built, so callbacks may call it whatever happened
        // before.
        if (loading != null) {
            loading.dismiss();
        }
    }

    /** Runs the page's first request once its view is in place. */
    void startRequest(Runnable task) {
        // A zero delay still posts to the main looper, so the task runs after the current pass
        // (e.g. after onViewCreated returns) and only if the page is still added.
        postDelayed(task, 0);
    }

    /** Whether the page has left its screen or the screen is closing. */
    boolean isInactive() {
        return !isAdded() || getActivity() == null || getActivity().isFinishing();
    }

    /** What a click on this page logs: the bid, the page, the type and the request code. */
    Map<String, Object> getLogParams(String bid) {
        Map<String, Object> params = new HashMap<>();
        params.put("bid", bid);
        params.put("cid", getPageId());
        params.put("confirmType", getType());
        params.put("requestCode", requestCode);
        return params;
    }

    /** Sends the page's answer (with the common parameters) to the server for this type. */
    void sendRequest(HashMap<String, String> params, ActionCallback callback) {
        // The overloads differ only by callback type: an ActionCallback goes to postWithHandler
        // and a ResultCallback to sendWithResult, with the same other arguments.
        NetworkHelper.getInstance().postWithHandler(getClass().getSimpleName(), getType(), requestCode, requestCode,
                "0", params, callback);
    }

    /** Sends the page's request (e.g. for a code to be sent) and hands the server's answer back. */
    void sendRequest(HashMap<String, String> params, ResultCallback<YodaResult> callback) {
        NetworkHelper.getInstance().sendWithResult(getClass().getSimpleName(), getType(), requestCode, requestCode,
                "0", params, callback);
    }

    /**
     * A page's request callback: a reset or a next type from the server ends the page's loading
     * and goes on to the flow's listener.
     */
    abstract class ForwardingCallback implements ActionCallback {
        @Override
        public void onReset(String code, int reset, Bundle options) {
            // Both reset and next type end the loading before forwarding; nothing is forwarded
            // while actionCallback is null.
            hideLoading();
            if (actionCallback != null) {
                actionCallback.onReset(code, reset, options);
            }
        }

        @Override
        public void onNextVerify(String code, int nextVerifyId, Bundle options) {
            hideLoading();
            if (actionCallback != null) {
                actionCallback.onNextVerify(code, nextVerifyId, options);
            }
        }
    }

    /**
     * The callback of the answer a page sends with its button: a passed step or the final answer
     * goes on to the flow's listener; a cancel, a passed step or an error the user may retry gives
     * the button back.
     */
    class AnswerCallback extends ForwardingCallback {
        private final View button;

        AnswerCallback(View button) {
            this.button = button;
        }

        @Override
        public void onSuccess(String code, int responseCode, Bundle result) {
            hideLoading();
            if (actionCallback != null) {
                actionCallback.onSuccess(code, responseCode, result);
            }
            // The button is given back after a success too, so a page that stays shown can be used
            // again.
            setButtonEnabled(button, true);
        }

        @Override
        public void onYodaResponse(String code, String responseCode) {
            // Unlike onSuccess, the button stays disabled here.
            hideLoading();
            if (actionCallback != null) {
                actionCallback.onYodaResponse(code, responseCode);
            }
        }

        @Override
        public void onCancel(String code) {
            // A cancel is not forwarded to the flow's listener; only the loading ends and the
            // button comes back.
            hideLoading();
            setButtonEnabled(button, true);
        }

        @Override
        public void onError(String code, Error error) {
            hideLoading();
            // A flow-ending error has already been forwarded by handleError. For any other error
            // the message is shown and onRetry runs; a subclass overriding onRetry replaces the
            // button's re-enable, as MerchantTradeNumber does by clearing its input.
            if (!handleError(code, error, true)) {
                onRetry();
            }
        }

        /** The answer was wrong or didn't arrive: the user may try again. */
        void onRetry() {
            setButtonEnabled(button, true);
        }
    }

    /**
     * An error that ends the flow goes to the flow's listener (true); any other is shown, if asked,
     * and left to the page, whose user may try again (false).
     */
    boolean handleError(String code, Error error, boolean showMessage) {
        // A terminal code shows a toast and is forwarded even when showMessage is false. A network
        // error gets the fixed yoda_error_net string; any other error shows its own message.
        if (ConfigChecker.isTerminalCode(error.code)) {
            DisplayUtils.showToast(getActivity(), error.message);
            if (actionCallback != null) {
                actionCallback.onError(code, error);
            }
            return true;
        }
        if (showMessage) {
            if (ConfigChecker.isNetworkError(error)) {
                DisplayUtils.showMessageRes(getActivity(), R.string.yoda_error_net);
            } else {
                DisplayUtils.showMessage(getActivity(), error.message);
            }
        }
        return false;
    }

    /** The back key on the screen: true when the page went back within itself. */
    public boolean onBackPressed() {
        // By default the page has no inner step to go back to.
        return false;
    }

    /** A wrong answer, which the page lets the user correct. */
    boolean handleSpecialError(String code, Error error) {
        // A null error gives false; only CODE_WRONG_ANSWER counts.
        return error != null && error.code == ConfigChecker.CODE_WRONG_ANSWER;
    }

    /** Fetches the page data of the request code (the prompt the page shows, e.g. a masked name). */
    void loadData(ResultCallback<YodaResult> callback) {
        // The result comes back through the callback and the page decides what to keep; for
        // example, FaceDetectionFragment stores it in the cached holder.
        NetworkHelper.getInstance().fetchResult(requestCode, callback);
    }

    /** A "choose another type" link that first runs the page's own step. */
    void bindClick(View root, int id, String bid, Runnable before) {
        // bindChooseOtherType tags the view and sets a listener. When before is given, that
        // listener is replaced by one that runs before and then chooses another type with null
        // options.
        bindChooseOtherType(root, id, bid, null);
        View view = root.findViewById(id);
        if (view != null && before != null) {
            view.setOnClickListener(v -> {
                before.run();
                chooseOtherType(v, null);
            });
        }
    }

    /** Makes the view with this id a "choose another type" link, logged under the bid. */
    View bindChooseOtherType(View root, int id, String bid, Bundle options) {
        View view = root.findViewById(id);
        // A layout without the link returns null and binds nothing.
        if (view == null) {
            return null;
        }
        if (view instanceof ClickLogger.Loggable) {
            ((ClickLogger.Loggable) view).setBid(bid).setPageCid(getPageId()).setConfirmType(getType())
                    .setRequestCode(requestCode);
        }
        view.setOnClickListener(v -> chooseOtherType(v, options));
        return view;
    }

    private void chooseOtherType(View link, Bundle options) {
        if (link instanceof ClickLogger.Loggable) {
            // The click is logged with the tags set when the view was bound, before the listener
            // is asked.
            ClickLogger.from((ClickLogger.Loggable) link).log();
        }
        if (actionCallback != null) {
            // TYPE_CHOOSE as the next type id asks the listener for the page that lists the types.
            actionCallback.onNextVerify(requestCode, TYPE_CHOOSE, options);
        }
    }

    /** A page that can't go on offers the user the other verification types. */
    void showErrorFallback() {
        if (actionCallback != null) {
            actionCallback.onNextVerify(requestCode, TYPE_CHOOSE, null);
        }
    }

    /** Shows the message and hands the error to the flow's listener. */
    void notifyError(String message, Error error) {
        DisplayUtils.showMessage(getActivity(), message);
        if (actionCallback != null) {
            actionCallback.onError(requestCode, error);
        }
    }

    @Override
    public void onDestroyView() {
        hideLoading();
        // Removing every pending message keeps posted tasks from running after the view is gone.
        // hideLoading before it dismisses a dialog that is still shown.
        handler.removeCallbacksAndMessages(null);
        release();
        super.onDestroyView();
    }

    /** The verification type the page shows. */
    abstract int getType();

    /** The page's id in the click logs. */
    abstract String getPageId();

    /** Lets go of the page's views and listeners. */
    abstract void release();

    /** How the page lays itself out in the screen (0: full page). */
    protected abstract int getMode();

    /** The page came to the front; showKeyboard: whether its input may take the keyboard. */
    protected abstract void onShown(boolean showKeyboard);
}
