/*
 * Ordinal values follow this declaration order, starting with DISABLED.
 */
package com.dianping.dataservice.mapi;

/**
 * How long a mapi response may be served from the cache.
 */
public enum CacheType {
    DISABLED, NORMAL, HOURLY, DAILY, CRITICAL, SERVICE
}
