// Stand-in for the face-liveness SDK's capture screen: no liveness engine runs here, so a capture ends without a result.
package com.megvii.livenesslib;

import android.app.Activity;
import android.os.Bundle;

/**
 * The liveness capture. On success the SDK answers RESULT_OK with the "delta" string and the
 * "images" map; without an engine the capture is cancelled at once.
 */
public class LivenessActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
