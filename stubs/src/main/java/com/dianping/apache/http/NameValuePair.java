// Stand-in for the group's repackaged HTTP core (com.dianping.apache.http): a header or form pair.
package com.dianping.apache.http;

public interface NameValuePair {
    String getName();

    String getValue();
}
