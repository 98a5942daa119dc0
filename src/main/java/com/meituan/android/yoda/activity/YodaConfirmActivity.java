/*
 * Runs one verification flow on its own screen. It is started with the request code and the first
 * type, then looks up the flow's listener in DataCache by that code. Each page reports to
 * pageCallback, which forwards outcomes to that listener and decides when to close. Closing always
 * removes the cache entry first, so the data lives only as long as the screen.
 */
package com.meituan.android.yoda.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.action.ActionHandler;
import com.meituan.android.yoda.action.YodaActionFactory;
import com.meituan.android.yoda.config.ConfigChecker;
import com.meituan.android.yoda.data.DataCache;
import com.meituan.android.yoda.data.ResultHolder;
import com.meituan.android.yoda.fragment.BaseFragment;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;

/**
 * The verification screen: shows the page of the type it was started with for the request code
 * (whose page data and listener wait in DataCache), then the next type the server or the user
 * asks for. The final answer, a cancel (also the back key) or an error that ends the flow closes
 * it and goes to the flow's listener.
 */
public class YodaConfirmActivity extends BaseActivity {

    private String requestCode;
    /**
     * Read once in onCreate; when the cache holds nothing for the code, outcomes are handled here
     * but reach no listener.
     */
    private ActionCallback flowListener;

    public static void start(Activity activity, String requestCode, int type) {
        // A null caller is ignored, so nothing is started.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, YodaConfirmActivity.class);
        intent.putExtra("request_code", requestCode);
        intent.putExtra("first_type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getStringExtra("request_code");
        ResultHolder holder = DataCache.get(requestCode);
        flowListener = holder == null ? null : holder.listener;
        if (savedInstanceState == null) {
            // Only on a fresh start, because on recreation the fragment manager restores the page,
            // and showing it again would stack a second copy.
            showType(getIntent().getIntExtra("first_type", 0));
        }
    }

    @Override
    protected int getLayoutId(int firstType) {
        return R.layout.yoda_activity_confirm;
    }

    private void showType(int type) {
        ActionHandler handler = YodaActionFactory.createFragment(type);
        if (handler == null) {
            // An unknown type ends the screen directly, whatever the error's code, since onError
            // alone closes only on terminal codes.
            pageCallback.onError(requestCode, DisplayUtils.getDataError());
            end();
            return;
        }
        // pageMode is inherited from BaseActivity; the page goes into the root view so
        // onBackPressed can find it by that id.
        handler.show(pageMode, requestCode, this, R.id.yoda_activity_rootView, pageCallback, null);
    }

    /** The page goes back within itself first; else the verification is cancelled. */
    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.yoda_activity_rootView);
        if (page instanceof BaseFragment && ((BaseFragment) page).onBackPressed()) {
            return;
        }
        pageCallback.onCancel(requestCode);
    }

    @Override
    protected void onActivityResult(int code, int resultCode, Intent data) {
        super.onActivityResult(code, resultCode, data);
        // The listener is inherited and may be absent; results from screens a page opened are
        // forwarded to it.
        if (listener != null) {
            listener.onActivityResultReceived(code, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        // Permission answers follow the same path as activity results.
        if (listener != null) {
            listener.onPermissionResult(code, permissions, grantResults);
        }
    }

    private void end() {
        // The cache entry is removed before finishing, so a listener called afterwards no longer
        // finds the flow's data.
        DataCache.remove(requestCode);
        finish();
    }

    /**
     * Set when the activity instance is built, so it already exists when onCreate shows the first
     * page.
     */
    private final ActionCallback pageCallback = new ActionCallback() {
        @Override
        public void onYodaResponse(String code, String result) {
            // The screen closes before the listener hears the answer, so the listener runs after
            // the flow has ended.
            end();
            if (flowListener != null) {
                flowListener.onYodaResponse(code, result);
            }
        }

        @Override
        public void onCancel(String code) {
            end();
            if (flowListener != null) {
                flowListener.onCancel(code);
            }
        }

        @Override
        public void onError(String code, Error error) {
            // Only an expired code or too many tries closes the screen; other errors, such as a
            // wrong answer, leave the page open for another try.
            if (ConfigChecker.isTerminalCode(error.code)) {
                end();
            }
            if (flowListener != null) {
                flowListener.onError(code, error);
            }
        }

        @Override
        public void onReset(String code, int reset, Bundle options) {
            // Only forwarded; the current page stays as it is.
            if (flowListener != null) {
                flowListener.onReset(code, reset, options);
            }
        }

        @Override
        public void onNextVerify(String code, int nextVerifyId, Bundle options) {
            // The next type goes into the same container under the same request code, so the flow
            // continues without a new screen.
            showType(nextVerifyId);
        }
    };
}
