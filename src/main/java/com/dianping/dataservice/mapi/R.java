package com.dianping.dataservice.mapi;

/**
 * The project specific <code>R</code> class.
 */
public final class R {

    public static final class string {
        public static final int app_name = 2131755078;
    }

}
