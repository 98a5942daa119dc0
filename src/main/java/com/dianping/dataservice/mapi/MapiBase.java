/*
 * An abstract URL source; getHeaders returns null unless a subclass overrides it.
 */
package com.dianping.dataservice.mapi;

import com.dianping.apache.http.NameValuePair;

import java.util.List;

public abstract class MapiBase {

	public abstract String getUrl();

	public List<NameValuePair> getHeaders() {
		return null;
	}

}
