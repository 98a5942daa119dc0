/*
 * Hosts a KNB web page for unlocking a user as a dialog and reports the outcome through a subject.
 * onCreate builds the page holder and installs a URL listener, and onViewCreated loads the unlock
 * page for the username in the arguments. handleResult reads status, method and token from each
 * http or https URL the page opens, then emits a token, completes, or fails with
 * UserUnlockAbortedException. Cancelling also fails the subject.
 */
package com.meituan.passport;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.titans.ui.TitleBarController;
import com.meituan.passport.dialogs.UserLockDialogFragment;
import com.sankuai.meituan.android.knb.KnbPageHolder;
import com.sankuai.meituan.android.knb.PageFactory;
import com.sankuai.meituan.android.knb.listener.WebViewEventAdapter;

import rx.Observable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class UserUnlockFragment extends DialogFragment {

    /**
     * Single source of the outcome; result is derived from it once, so getResult returns the same
     * stream each time.
     */
    private final rx.subjects.PublishSubject<String> subject = rx.subjects.PublishSubject.create();
    private Observable<String> result = subject.d();

    private KnbPageHolder pageHolder;
    private KnbPageHolder.WebViewHelper webViewHelper;

    private String username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.PassportDialogFragment);

        // pageHolder and webViewHelper must be ready here, before onCreateView and onViewCreated
        // use them.
        pageHolder = PageFactory.createDefault(1);
        pageHolder.onCreate(getActivity(), getArguments());
        pageHolder.setFlag(false);
        pageHolder.getUiBridge().init();
        webViewHelper = pageHolder.getWebBridge();

        // Arguments are required; without them this line throws.
        username = getArguments().getString("username");

        pageHolder.setPageListener(new WebViewEventAdapter() {
            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();

                // http and https URLs are checked for a result and still left to the page to load.
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    handleResult(url, username);
                    return false;
                }

                try {
                    // Other schemes open in an outside app as a browsable VIEW intent, with
                    // component and selector cleared so that only intent filters choose the
                    // target. Failures such as no matching app are ignored, and true stops the web
                    // view from loading the URL.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                } catch (Exception ignored) {
                    // do nothing
                }

                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The KNB view goes inside the inflated layout instead of being returned itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.passport_fragment_user_unlock, container, false);
        view.addView(pageHolder.createView(inflater, view));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String url = String.format("https://i.passport.example/platform/webview?f=android&content={method:unlock,v:2,params:{username:%s}}",
                username);

        webViewHelper.loadUrl(url);

        TitleBarController titleBar = pageHolder.getTitleBar();
        if (titleBar != null) {
            // -1 is the ARGB int 0xFFFFFFFF, opaque white.
            titleBar.setBackgroundColor(-1);
        }
    }

    private void handleResult(String url, String username) {
        // Once detached, the stream completes without a value and the URL is not parsed.
        if (!isAdded()) {
            subject.onCompleted();
            return;
        }

        Uri uri = Uri.parse(url);
        String status = uri.getQueryParameter("status");
        String method = uri.getQueryParameter("method");
        String token = uri.getQueryParameter("token");

        // For example, a URL containing unfreeze with ?status=0&token=abc emits "abc" and
        // completes; any other unfreeze URL falls through to the method check.
        if (url.contains("unfreeze")) {
            if (!TextUtils.isEmpty(token) && TextUtils.equals("0", status)) {
                subject.onNext(token);
                subject.onCompleted();
                return;
            }
        }

        // Other URLs count only with a non-empty method and status 0; anything else is ignored and
        // the stream stays open.
        if (!TextUtils.isEmpty(method) && TextUtils.equals("0", status)) {
            switch (method) {
                case "resetPasswordResult":
                    // The token is not checked here, so null or empty may be emitted; afterwards
                    // the host activity is finished if it is still running.
                    subject.onNext(token);
                    subject.onCompleted();

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                    break;

                case "unlockCancel":
                // Every other method, unlockCancel included, fails the stream with the message
                // from the arguments.
                default:
                    subject.onError(new UserLockDialogFragment.UserUnlockAbortedException(getArguments().getString("message")));
                    break;
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        subject.onError(new UserLockDialogFragment.UserUnlockAbortedException(getArguments().getString("message")));
    }

    @Override
    public void onResume() {
        // This callback and each one below call super first and then forward to pageHolder, so the
        // hosted page follows the fragment's lifecycle.
        super.onResume();
        pageHolder.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pageHolder.saveState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        pageHolder.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        pageHolder.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pageHolder.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pageHolder.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        pageHolder.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public Observable<String> getResult() {
        return result;
    }

}
