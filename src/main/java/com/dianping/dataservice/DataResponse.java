/*
 * Exposes the result only as Object; callers cast it to the type they expect.
 */
package com.dianping.dataservice;

/**
 * What a data service hands back for a request: the decoded result.
 */
public interface DataResponse {
    Object getData();
}
