package com.meituan.android.common.locate.megrez.library;

public final class R {
    public static final class string {
        public static final int app_name = 2131755078;
    }
}
