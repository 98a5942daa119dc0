// Stand-in for the face-liveness SDK's license client: the license server can't be reached here, so a license request grants nothing.
package com.megvii.licensemanager;

import android.content.Context;

import com.megvii.livenessdetection.LivenessLicenseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the license server for the licenses of the managers registered with it. No license server is
 * reachable, so each request leaves the managers without a license and answers null.
 */
public class b {
    private final List<LivenessLicenseManager> managers = new ArrayList<>();

    public b(Context context) {
    }

    /** Registers a manager whose license the next request asks for. */
    public void a(LivenessLicenseManager manager) {
        managers.add(manager);
    }

    /**
     * Requests the licenses of the registered managers for the device uuid and answers the server's
     * license text; no license server is reachable here, so none is granted and the answer is null.
     */
    public String c(String uuid) {
        return null;
    }
}
