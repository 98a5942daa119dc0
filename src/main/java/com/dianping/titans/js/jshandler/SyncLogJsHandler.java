/*
 * Uploads the network log file for one requested date, tagged with the device UUID, and reports
 * success or failure to the page.
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.dianping.networklog.NetworkLogger;
import com.meituan.uuid.GetUUID;

public class SyncLogJsHandler extends BaseJsHandler {

    @Override
    public void exec() {

        // step1 get date
        String date = jsBean().argsJson.optString("date", "");
        // A missing or empty date stops with error 520 before any upload.
        if (TextUtils.isEmpty(date)) {
            jsCallbackError(520, "no date");
            return ;
        }
        try {
            GetUUID uuid = GetUUID.getInstance();
            String dpid= uuid.getUUID(jsHost().getContext());
            String[] fetchFileNames = new String[]{date};
            NetworkLogger.upload(fetchFileNames, dpid);

            jsCallback();
        } catch (Exception e) {
            // Any exception from the UUID lookup or the upload returns error 500 with its message.
            jsCallbackError(500, e.getMessage());
        }
    }
}
