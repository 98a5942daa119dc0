// Stand-in (in src/main/java beside the model library's pager and userlocked packages, as it reads Gson's JSON tree, which stubs/ has not): the group's model library's response handler, which has no file in the tree; its error check.
package com.sankuai.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.http.client.HttpResponseException;

/**
 * Reads a JSON response of the group's API; a response that carries an "error" object
 * ({"error": {"code": 1, "message": "..."}}) fails with that code and message.
 */
public abstract class ResponseHandler<T> {

    protected void checkError(JsonElement json) throws HttpResponseException {
        // Anything but a JSON object with an "error" member passes without a throw, including
        // null, arrays and primitives, so any parsed tree may be handed in.
        if (json == null || !json.isJsonObject() || !json.getAsJsonObject().has("error")) {
            return;
        }
        JsonElement error = json.getAsJsonObject().get("error");
        // Code 0 and the error's JSON text are the defaults, kept when "error" is not an object or
        // lacks that member; e.g. {"error":"x"} throws code 0 with the quoted text "x" as message.
        int code = 0;
        String message = error.toString();
        if (error.isJsonObject()) {
            JsonObject object = error.getAsJsonObject();
            if (object.has("code")) {
                code = object.get("code").getAsInt();
            }
            if (object.has("message")) {
                message = object.get("message").getAsString();
            }
        }
        throw new HttpResponseException(code, message);
    }
}
