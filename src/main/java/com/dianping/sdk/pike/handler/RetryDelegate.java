/*
 * Lets a handler send a task again.
 */
package com.dianping.sdk.pike.handler;

import com.dianping.sdk.pike.service.SendTask;

public interface RetryDelegate {

    void retry(SendTask message);
}
