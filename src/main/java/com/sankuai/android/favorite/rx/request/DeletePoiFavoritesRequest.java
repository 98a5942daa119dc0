/*
 * Removes place favorites with an HTTP DELETE whose URL carries the comma-joined ids and the
 * token.
 */
package com.sankuai.android.favorite.rx.request;

import com.google.gson.JsonElement;
import com.sankuai.android.favorite.rx.util.ApiUrls;
import com.sankuai.model.userlocked.UserLockedHandler;

import java.io.IOException;
import java.util.List;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;

public class DeletePoiFavoritesRequest extends UserLockedHandler {

    private long[] ids;

    public DeletePoiFavoritesRequest(long... ids) {
        this.ids = ids;
    }

    /**
     * Appends a comma after each id and drops the final one, so ids 4 and 9 give "4,9".
     */
    private String joinIds() {
        StringBuilder builder = new StringBuilder();
        for (long id : ids) {
            builder.append(id);
            builder.append(",");
        }
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * convert delegates here, and this calls super.convert directly so it does not loop back into
     * the override.
     */
    public List<Object> parseList(JsonElement root) throws IOException {
        return (List<Object>) super.convert(root);
    }

    @Override
    protected String getUrl() {

        // %1$d is the user id, %2$s the joined ids and %3$s the token.
        return String.format(ApiUrls.BASE_URL
                + "/v1/user/%1$d/poi/collections/delete/%2$s?token=%3$s",
                ResponseHandler.getUserId(), joinIds(), ResponseHandler.getToken());

    }

    @Override
    public HttpUriRequest createRequest() {
        return new HttpDelete(getUrl());
    }

    @Override
    public Object convert(JsonElement root) throws IOException {
        return parseList(root);
    }
}
