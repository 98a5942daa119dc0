/*
 * A single-method contract for work that can be cancelled.
 */
package com.dianping.dataservice.mapi.impl;

public interface Cancelable {

    void cancel();

}
