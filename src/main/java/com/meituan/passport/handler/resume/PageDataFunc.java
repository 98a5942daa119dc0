/*
 * Wraps a page key into an RxJava Func2 that requests the verification page data for that key, an
 * appkey and a request key through ApiHelper's verify API.
 */
package com.meituan.passport.handler.resume;

import com.meituan.passport.utils.ApiHelper;

final class PageDataFunc implements rx.functions.Func2 {

    private final String pageKey;

    private PageDataFunc(final String pageKey) {
        this.pageKey = pageKey;
    }

    public static rx.functions.Func2 of(final String pageKey) {
        return new PageDataFunc(pageKey);
    }

    @Override
    public Object call(final Object appkey, final Object requestKey) {
        return ApiHelper.getVerifyApi()
                .getPageData(pageKey, (String) appkey, (String) requestKey);
    }
}
