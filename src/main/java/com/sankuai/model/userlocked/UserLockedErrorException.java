/*
 * Carries a locked account's status code and message as an HttpResponseException, so handlers of
 * that type also catch it.
 */
package com.sankuai.model.userlocked;

import org.apache.http.client.HttpResponseException;

/**
 * A response that says the user's account is locked: the locked code (401 to 405) and the
 * server's message.
 */
public class UserLockedErrorException extends HttpResponseException {

    public UserLockedErrorException(int code, String message) {
        super(code, message);
    }
}
