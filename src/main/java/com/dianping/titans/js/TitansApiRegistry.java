package com.dianping.titans.js;

import com.dianping.titansadapter.TitansApi;

/**
 * Holds the app's TitansApi, which the delegated JS handlers call.
 */
public class TitansApiRegistry {

    private static volatile TitansApi api;

    public static TitansApi getApi() {
        return api;
    }

    public static void setApi(TitansApi titansApi) {
        api = titansApi;
    }
}
