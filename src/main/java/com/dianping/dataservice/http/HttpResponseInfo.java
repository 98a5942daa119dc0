/*
 * A read-only view of an HTTP response: its status code and its header name/value pairs.
 */
package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.DataResponse;

import java.util.List;

public interface HttpResponseInfo extends DataResponse {

    int getStatusCode();

    List<NameValuePair> getHeaders();

}
