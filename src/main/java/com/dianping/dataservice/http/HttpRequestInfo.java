/*
 * A read-only view of a request's method, header pairs and timeout, added to its identifier.
 */
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Identifiable;

import java.util.List;

public interface HttpRequestInfo extends Identifiable {

    String getMethod();

    List<NameValuePair> getHeaders();

    long getTimeout();

}
