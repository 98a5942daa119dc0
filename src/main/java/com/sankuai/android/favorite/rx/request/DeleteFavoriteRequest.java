/*
 * Cancels one or more favorites for the current user. The ids are joined once in the constructor,
 * placed in the URL path with method=delete, and sent as a form request with no parameters.
 * convert routes the JSON reply to parseResponse, which returns true only for status "ok".
 */
package com.sankuai.android.favorite.rx.request;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.android.favorite.rx.util.ApiUrls;
import com.sankuai.model.userlocked.UserLockedHandler;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpUriRequest;

public class DeleteFavoriteRequest extends UserLockedHandler {

    private String idsText;
    private Context context;
    private long[] ids;

    @Override
    public Object convert(JsonElement content) throws IOException {
        return parseResponse(content);
    }

    public DeleteFavoriteRequest(Context context, long... ids) {
        // Rejects null or empty id lists up front, so idsText is never empty.
        if (ids == null || ids.length <= 0) {
            throw new IllegalStateException("DelFavorite ids size can not be zero");
        }
        this.ids = ids;
        this.context = context;
        idsText = joinIds(ids);
    }

    /**
     * Puts a comma between ids but not after the last, so ids 3 and 8 become "3,8".
     */
    private String joinIds(long... ids) {

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            builder.append(ids[i]);
            if (i != ids.length - 1) {
                builder.append(",");
            }
        }
        return builder.toString();

    }

    @Override
    protected String getUrl() {

        final String BASE_METHOD_URL = ApiUrls.BASE_URL;

        // %d takes the user id, the first %s the joined ids, and the second %s the token.
        final String CANCEL_FAVORITE_PATH_FORMAT = "/v1/user/%d/collections/%s?method=delete&token=%s";

        return String.format(BASE_METHOD_URL +
                CANCEL_FAVORITE_PATH_FORMAT, ResponseHandler.getUserId(), idsText, ResponseHandler.getToken());
    }

    @Override
    public HttpUriRequest createRequest() {
        return buildFormRequest(
                getUrl(), new ArrayList<NameValuePair>());
    }

    public Boolean parseResponse(JsonElement content) throws IOException {
        
        if(!content.isJsonObject()){
            throw new JsonParseException("Root is not JsonObject");
        }
        JsonObject rootJsonObject = content.getAsJsonObject();
        // Any other status yields false. An error object is passed to handleError; if that
        // returns, or no known key exists, an IOException is thrown.
        if(rootJsonObject.has("status")) {
            JsonElement status = rootJsonObject.get("status");
            if("ok".equals(status.getAsString())) {
                return true;
            } else {
                return false;
            }
        } else if(rootJsonObject.has("error")) {
            handleError(rootJsonObject.get("error"));
        } 
        throw new IOException("Fail to get data");
    }

}
