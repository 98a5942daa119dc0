package com.dianping.dataservice.cache;

import com.dianping.dataservice.Identifiable;

/**
 * The common interface of cache for dataservice.
 */
public interface ResponseCache {

    /**
     * Removes the data cached for the specified request.
     *
     * @param request the data request to be removed from the cache
     */
    void remove(Identifiable request);

    /**
     * Removes all the data cached from this cache.
     */
    void clear();

}
