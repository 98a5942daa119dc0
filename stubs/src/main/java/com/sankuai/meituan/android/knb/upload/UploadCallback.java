// Stand-in for the web container's file-upload SDK, which no registry serves: what an upload reports to.
package com.sankuai.meituan.android.knb.upload;

import android.content.Context;

public interface UploadCallback {

    Context getContext();

    void onUploadSuccess(String venusKey, String url, String venusToken, int errorCode);

    void onUploadFail(String errMsg, int errorCode, String serverMessage, int serverCode);
}
