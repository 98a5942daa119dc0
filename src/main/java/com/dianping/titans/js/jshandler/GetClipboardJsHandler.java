/*
 * Reads the primary clip's text and returns it to the script as {"data": text}. Below Android Q,
 * or without an activity, the clipboard is read at once. From Q on, the read is posted to the host
 * window's decor view instead. An activity lifecycle listener drops that pending read if the host
 * activity is destroyed first, and the listener unregisters itself on either outcome.
 */
package com.dianping.titans.js.jshandler;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

public class GetClipboardJsHandler extends BaseJsHandler {

    interface ClipboardTextCallback {
        void onTextReceived(String text);
    }

    @Override
    public void exec() {
        getClipBoardText(jsHost().getActivity(), new ClipboardTextCallback() {
            @Override
            public void onTextReceived(String s) {
                JSONObject result = new JSONObject();
                try {
                    result.put("data", s);
                    jsCallback(result);
                } catch (Exception e) {
                    // A failure while building or sending the result is reported with error code
                    // 3200 and the exception message.
                    jsCallbackError(3200, e.getMessage());
                }
            }
        });
    }

    void getClipBoardText(final Activity hostActivity, final ClipboardTextCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || hostActivity == null) {
            // A null activity yields an empty string rather than touching the clipboard.
            callback.onTextReceived(hostActivity == null ? "" : getTextFromClip(hostActivity.getApplicationContext()));
            return;
        }
        getTextFroClipFromAndroidQ(hostActivity, callback);
    }

    private void getTextFroClipFromAndroidQ(final Activity hostActivity, final ClipboardTextCallback callback) {
        // Registering lifecycle callbacks needs the Application object, so this path requires the
        // application context to be one.
        if (!(hostActivity.getApplicationContext() instanceof Application)) {
            return;
        }
        // A one-element array lets the runnable, created first, refer to the lifecycle listener
        // that is assigned afterwards.
        final Application.ActivityLifecycleCallbacks[] lifecycle = new Application.ActivityLifecycleCallbacks[1];
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ((Application) hostActivity.getApplicationContext()).unregisterActivityLifecycleCallbacks(lifecycle[0]);
                CharSequence clipsstr = getTextFromClip(hostActivity.getApplicationContext());
                if (TextUtils.isEmpty(clipsstr)) {
                    callback.onTextReceived("");
                } else {
                    callback.onTextReceived(clipsstr.toString());
                }
            }
        };
        // Only onActivityDestroyed does any work. The other lifecycle methods are required by the
        // interface.
        lifecycle[0] = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Other activities being destroyed are ignored. For the host, the queued read is
                // cancelled and the listener is removed, so no callback is made after destruction.
                if (activity == hostActivity) {
                    activity.getWindow().getDecorView().removeCallbacks(runnable);
                    ((Application) activity.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
                }
            }
        };
        ((Application) hostActivity.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycle[0]);
        // The read is deferred through the decor view's message queue rather than done inline.
        hostActivity.getWindow().getDecorView().post(runnable);
    }

    private String getTextFromClip(Context context) {
        ClipData clipData;
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String clipsstr = "";
        // The short-circuit chain also assigns clipData. No manager, no clip or zero items all
        // give "".
        if (clipboardManager == null || !clipboardManager.hasPrimaryClip() || (clipData = clipboardManager.getPrimaryClip()) == null || clipData.getItemCount() < 1) {
            return "";
        }
        ClipData.Item item = clipData.getItemAt(0);
        if (item == null) {
            return "";
        }
        // Only the first item's text is used. An item without text, such as a URI-only clip,
        // yields "".
        CharSequence oldText = item.getText();
        if (!TextUtils.isEmpty(oldText)) {
            clipsstr = oldText.toString();
        }
        return clipsstr;
    }
}
