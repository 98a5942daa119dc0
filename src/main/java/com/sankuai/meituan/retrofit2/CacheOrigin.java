/*
 * Builds the cache origin that every service request carries; each build returns a new instance.
 */
package com.sankuai.meituan.retrofit2;

/**
 * Where a request lets its response come from; the default built here is the network.
 */
public final class CacheOrigin {

    public static final class Builder {
        public CacheOrigin build() {
            return new CacheOrigin();
        }
    }
}
