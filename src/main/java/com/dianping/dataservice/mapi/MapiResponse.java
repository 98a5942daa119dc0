package com.dianping.dataservice.mapi;

import com.dianping.dataservice.http.HttpResponseInfo;

/**
 * Represents the mapi response information.
 */
public interface MapiResponse extends HttpResponseInfo {
}
