/*
 * A minimal DataResponse that stores a payload object and an extra object; getData returns the
 * payload unchanged.
 */
package com.dianping.dataservice.impl;

import com.dianping.dataservice.DataResponse;

public class DefaultResponse implements DataResponse {

    private Object data;
    private Object extra;

    public DefaultResponse(Object data, Object extra) {
        this.data = data;
        this.extra = extra;
    }

    @Override
    public Object getData() {
        return data;
    }
}
