/*
 * Closes the share screen when the SDK callback fires, and changes the base callback's behaviour
 * according to the standard flag. The activity is held through a weak reference, so a pending
 * callback does not keep it in memory. When standard is true, shouldHandle returns false; when it
 * is false, getExtraParams sends a JSON object with standard set to false.
 */
package com.sankuai.android.share;

import android.app.Activity;
import android.content.Context;

import com.meituan.android.sdkmanager.callback.SdkCallback;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDismissTask extends SdkCallback {

    private WeakReference<Activity> activityRef;
    private boolean standard;// 是否使用标准处理

    public ShareDismissTask(Context context, boolean standard) {
        // Only an Activity context is kept; any other context leaves activityRef null, so
        // onCallback does nothing.
        if (context instanceof Activity) {
            this.activityRef = new WeakReference<>((Activity)context);
        }
        this.standard = standard;
    }

    @Override
    protected void onCallback(String data) {
        if (activityRef != null) {
            Activity activity = activityRef.get();

            // Only a ShareActivity that is still open is finished, so a repeated callback is
            // harmless.
            if (activity instanceof ShareActivity && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    protected boolean shouldHandle() {
        if (standard) {
            return false;
        }
        return super.shouldHandle();
    }

    @Override
    protected String getExtraParams() {
        if (!standard) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("standard", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jo.toString();
        }

        return super.getExtraParams();
    }
}
