/*
 * Binds three views of the splash screen layout to fields of the activity, then clears them. The
 * constructor looks each one up by resource id and stores it in the activity. unbind drops those
 * references and the held activity.
 */
package com.zallerex.mobikeapp.splash;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zallerex.mobikeapp.R;

public class SplashActivity_ViewBinding
implements Unbinder {
    private SplashActivity activity;

    public SplashActivity_ViewBinding(SplashActivity splashActivity, View view) {
        this.activity = splashActivity;
        // Each lookup gets the root view, the resource id, a text naming the target field, and the
        // expected view type.
        splashActivity.mViewStubScreenAd = Utils.b(view, R.id.viewstub_screen_ad, "field 'mViewStubScreenAd'", ViewStub.class);
        splashActivity.channelImg = Utils.b(view, R.id.activity_splash_channel_img, "field 'channelImg'", ImageView.class);
        splashActivity.adRootLay = Utils.b(view, R.id.ll_ad_root, "field 'adRootLay'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        SplashActivity splashActivity = this.activity;
        // A second call finds the activity already cleared and returns without touching any field.
        if (splashActivity == null) {
            return;
        }
        this.activity = null;
        splashActivity.mViewStubScreenAd = null;
        splashActivity.channelImg = null;
        splashActivity.adRootLay = null;
    }
}
