/*
 * Gson deserializer that turns a response envelope into a ShareResponse holding a flat string map.
 * It reads the envelope's code and data members and copies the value of each data entry as a
 * string.
 */
package com.sankuai.android.share.request;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ShareResponseDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseResponse(json, typeOfT, context);
    }

    public ShareResponse parseResponse(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Map<String, String> shareData;
        ShareResponse shareResponse = new ShareResponse();
        JsonObject jsonObject = json.getAsJsonObject();
        // Only code 0 together with a data member fills data. Any other code returns a
        // ShareResponse whose data is null rather than failing. A code Gson cannot read as an int,
        // or a root that is not an object, throws instead.
        if (jsonObject.has("code") && jsonObject.get("code").getAsInt() == 0 && jsonObject.has("data")) {
            JsonObject opsDataObject = jsonObject.get("data").getAsJsonObject();
            if (opsDataObject != null) {
                Set<Map.Entry<String, JsonElement>> entrySet = opsDataObject.entrySet();
                if (entrySet != null) {
                    Iterator<Map.Entry<String, JsonElement>> iterator = entrySet.iterator();
                    shareData = new HashMap<>();
                    while (iterator.hasNext()) {
                        Map.Entry<String, JsonElement> next = iterator.next();
                        // Values must be primitives: {"code":0,"data":{"a":"x","n":3}} gives {a=x,
                        // n=3}. A nested object or a null value makes getAsString throw, which
                        // aborts the whole parse.
                        shareData.put(next.getKey(), next.getValue().getAsString());
                    }
                    shareResponse.data = shareData;
                }
            }
        }
        return shareResponse;
    }
}
