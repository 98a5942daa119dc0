// Stand-in for the face detection SDK's liveness detector: no detection model ships with this build, so the detector holds none.
package com.meituan.android.facedetection.algo;

import android.content.Context;

/**
 * The liveness detector of the face verification. {@link #init} binds it to the application
 * (where the SDK would load its models; there are none here); {@link #release} lets go of it.
 */
public class FaceLivenessDet {

    private Context context;

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void release() {
        context = null;
    }
}
