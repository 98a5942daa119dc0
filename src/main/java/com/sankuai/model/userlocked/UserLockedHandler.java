/*
 * Response handler base that runs the user-locked check with GENERAL keys before the parent's own
 * error check, so a lock code surfaces as UserLockedErrorException ahead of any other error.
 */
package com.sankuai.model.userlocked;

import com.google.gson.JsonElement;
import com.sankuai.model.ResponseHandler;

import org.apache.http.client.HttpResponseException;

public abstract class UserLockedHandler<T> extends ResponseHandler<T> {

    private final UserLockedAdapter adapter = new UserLockedAdapter(UserLockedAdapter.ApiType.GENERAL);

    @Override
    protected void checkError(JsonElement json) throws HttpResponseException {
        checkUserLocked(json);
        super.checkError(json);
    }

    public void checkUserLocked(final JsonElement json) throws UserLockedErrorException {
        adapter.check(json);
    }

}
