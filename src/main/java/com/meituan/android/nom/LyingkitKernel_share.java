/*
 * Supplies the lookup tables for the share kernel; ServiceInvoker loads this class by name and
 * queries it through ServiceRouter. Service classes are keyed by the first two alias parts, while
 * real method names and parameter types are keyed by the full three-part alias.
 */
package com.meituan.android.nom;

import android.content.Context;
import android.support.annotation.Keep;

import com.meituan.android.nom.base.ServiceRouter;
import com.meituan.android.nom.lyingkit.CallContext;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.service.ShareImageUriProvider;
import com.sankuai.android.share.service.ShareService;

import java.util.HashMap;
import java.util.Map;

/**
 * Reached only through Class.forName in ServiceInvoker.getKernel, so the class must keep this
 * exact name.
 */
@Keep
public final class LyingkitKernel_share implements ServiceRouter {

    private static final String SHARESYSTEM_GETSYSTEMIMAGE = "shareSystem_getSystemImage";
    /**
     * Callers pass these full aliases. For example, "shareAction_shareBySys_share" gives the
     * service key "shareAction_shareBySys" and the real method "share".
     */
    public static final String SHARESYSTEM_GETSYSTEMIMAGE_GETIMAGECONTENTURI = "shareSystem_getSystemImage_getImageContentUri";
    private static final String SHAREACTION_SHAREBYSYS = "shareAction_shareBySys";
    public static final String SHAREACTION_SHAREBYSYS_SHARE = "shareAction_shareBySys_share";
    
    private static final Map<String, Class> serviceMap = new HashMap<>(4);
    static {
        serviceMap.put(SHARESYSTEM_GETSYSTEMIMAGE, ShareImageUriProvider.class);
        serviceMap.put(SHAREACTION_SHAREBYSYS, ShareService.class);
    }

    private static final Map<String, String> apiMap;
    static {
        apiMap = new HashMap<>(4);
        apiMap.put(SHAREACTION_SHAREBYSYS_SHARE, "share");
        apiMap.put(SHARESYSTEM_GETSYSTEMIMAGE_GETIMAGECONTENTURI, "getImageContentUri");
    }

    private static final Map<String, Class[]> paramsMap;
    static {
        paramsMap = new HashMap<>(4);
        // Each list starts with CallContext because the invoker prepends it. The list must match
        // the target method's declared parameters exactly for getDeclaredMethod to find it.
        paramsMap.put(SHAREACTION_SHAREBYSYS_SHARE, new Class[]{CallContext.class, Context.class, ShareBaseBean.class, OnShareListener.class});
        paramsMap.put(SHARESYSTEM_GETSYSTEMIMAGE_GETIMAGECONTENTURI, new Class[]{CallContext.class, Context.class, String.class});
    }

    @Override
    public Class getRealServiceClass(String serviceName) {
        return serviceMap.get(serviceName);
    }

    @Override
    public String getRealApiName(String serviceApiIdentity) {
        return apiMap.get(serviceApiIdentity);
    }

    @Override
    public Class[] getApiParams(String serviceApiIdentity) {
        return paramsMap.get(serviceApiIdentity);
    }


}
