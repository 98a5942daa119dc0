/*
 * Deletes a batch of collections for the current user. It POSTs their ids as one comma-joined form
 * field and turns the JSON reply into a Boolean. createRequest builds the POST against getUrl.
 * convert hands the parsed body to parseResult, which reports success only when the code field
 * equals 1.
 */
package com.sankuai.android.favorite.rx.request;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.android.favorite.rx.util.ApiUrls;
import com.sankuai.model.userlocked.UserLockedHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class DeleteCollectionsRequest extends UserLockedHandler {

    private String[] ids;

    public DeleteCollectionsRequest(String[] ids) {
        this.ids = ids;
    }

    /**
     * Appends a comma after each id and cuts off the last one, so {"a","b"} gives "a,b". The ids
     * array must not be empty here.
     */
    private String joinIds() {
        StringBuilder builder = new StringBuilder();
        for (String id : ids) {
            builder.append(id);
            builder.append(",");
        }
        return builder.substring(0, builder.length() - 1);
    }

    public Boolean parseResult(JsonElement content) throws IOException {

        if (!content.isJsonObject()) {
            throw new JsonParseException("Root is not JsonObject");
        }
        JsonObject rootJsonObject = content.getAsJsonObject();
        // Any code other than 1 yields false. An error object goes to handleError; if that
        // returns, or neither key is present, an IOException follows.
        if (rootJsonObject.has("code")) {
            JsonElement code = rootJsonObject.get("code");
            int codeValue = code.getAsInt();
            if (1 == codeValue) {
                return true;
            } else {
                return false;
            }
        } else if (rootJsonObject.has("error")) {
            handleError(rootJsonObject.get("error"));
        }
        throw new IOException("Fail to get data");
    }

    @Override
    protected String getUrl() {
        String DELETE_COLLECTIONS = "/v1/user/%1$d/delCollections?token=%2$s";

        return String.format(ApiUrls.BASE_URL
                + DELETE_COLLECTIONS, ResponseHandler.getUserId(), ResponseHandler.getToken());
    }

    @Override
    public HttpUriRequest createRequest() {
        HttpPost request = new HttpPost(getUrl());
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // With null or empty ids the form body is sent empty and joinIds is never called.
        if (ids != null && ids.length > 0) {
            nameValuePairs.add(new BasicNameValuePair("deleteIds", joinIds()));
        }
        try {
            HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            request.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return request;
    }

    @Override
    public Object convert(JsonElement content) throws IOException {
        return parseResult(content);
    }

}
