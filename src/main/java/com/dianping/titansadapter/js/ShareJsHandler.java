/*
 * Passes share requests with parsed ShareParams to the registered TitansApi, and the ChannelResult
 * comes back through this handler. It also watches activity results and reports a cancelled share
 * to js as a failure with code -300 and message "unshare". requestCode is not checked.
 */
package com.dianping.titansadapter.js;

import android.content.Intent;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.TitansApiRegistry;
import com.dianping.titansmodel.ChannelResult;
import com.dianping.titansmodel.apimodel.ShareParams;

public class ShareJsHandler extends DelegatedJsHandler<ShareParams, ChannelResult> {

    @Override
    public void exec() {
        if (null != TitansApiRegistry.getApi()) TitansApiRegistry.getApi().share(args(), this);
    }

    @Override
    public boolean isApiSupported() {
        return null != TitansApiRegistry.getApi();
    }

    @Override
    public int jsHandlerType() {
        if (null != TitansApiRegistry.getApi() && TitansApiRegistry.getApi().useNativeHandler(20)) {
            return 1;
        }
        return super.jsHandlerType();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first; the cancellation checks run afterwards.
        super.onActivityResult(requestCode, resultCode, data);
        //resultCode 为 0 时视为分享取消
        if (resultCode == 0) {
            ChannelResult result = new ChannelResult();
            result.errorCode = -300;
            result.errorMsg = "unshare";
            failCallback(result);
            return;
        }
        // Without the "extra_call_back" extra no callback is sent from here.
        if (null == data || !data.hasExtra("extra_call_back")) {
            return;
        }
        // Example: resultCode -1 with extra 2 triggers the same failure as resultCode 0, while
        // extra 3 returns silently.
        int intExtra = data.getIntExtra("extra_call_back", -1);
        if (intExtra != 1 && intExtra != 2) {
            return;
        }
        ChannelResult result = new ChannelResult();
        result.errorCode = -300;
        result.errorMsg = "unshare";
        failCallback(result);
    }
}
