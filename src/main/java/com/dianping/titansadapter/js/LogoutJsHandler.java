/*
 * Clears WebView cookies and then calls logout on the registered TitansApi, with this handler
 * receiving the BaseResult. Cookies are cleared only when an api is registered, and always before
 * logout is called.
 */
package com.dianping.titansadapter.js;

import android.os.Build;
import android.webkit.CookieManager;

import com.dianping.titans.js.DelegatedJsHandler;
import com.dianping.titans.js.TitansApiRegistry;
import com.dianping.titansmodel.BaseResult;

import org.json.JSONObject;

public class LogoutJsHandler extends DelegatedJsHandler<JSONObject, BaseResult> {

    @Override
    public void exec() {
        if (null != TitansApiRegistry.getApi()) {
            CookieManager cookieManager = CookieManager.getInstance();
            // From Lollipop on, the callback-taking removal methods are used with a null callback,
            // so completion is not awaited. Older releases use the older removal methods without a
            // callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(null);
                cookieManager.removeSessionCookies(null);
            } else {
                cookieManager.removeSessionCookie();
                cookieManager.removeAllCookie();
            }
            TitansApiRegistry.getApi().logout(this);
        }
    }

    @Override
    public boolean isApiSupported() {
        return null != TitansApiRegistry.getApi();
    }

    @Override
    public int jsHandlerType() {
        // Type code 16 is checked; otherwise the base class decides.
        if (null != TitansApiRegistry.getApi() && TitansApiRegistry.getApi().useNativeHandler(16)) {
            return 1;
        }
        return super.jsHandlerType();
    }
}
