/*
 * Callbacks receive the request, and its name tells requests apart.
 */
package com.dianping.dataservice;

/**
 * A request known by its name; for HTTP and mapi requests the name is the URL.
 */
public interface Identifiable {
    String getName();
}
