/*
 * Gson deserializer that unwraps the object's data field into ImageUploadServiceData.
 */
package com.sankuai.meituan.android.knb.http;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.meituan.android.knb.image.ImageUploadServiceData;

import java.lang.reflect.Type;

public class ImageUploadDeserializer
    implements JsonDeserializer<ImageUploadServiceData> {

  @Override
  public ImageUploadServiceData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
      throws JsonParseException {
    return deserializeImageUpload(json, typeOfT, context);
  }

  public ImageUploadServiceData deserializeImageUpload(JsonElement json, Type typeOfT,
                                                       JsonDeserializationContext context) throws JsonParseException {
    // JSON that is not an object makes getAsJsonObject throw IllegalStateException, which is not
    // caught here.
    JsonObject jsonObject = json.getAsJsonObject();
    if (jsonObject.has("data")) {
      try {
        // A fresh Gson without this adapter parses the inner object, because the registered Gson
        // would call back into this deserializer for the same type. A missing data field or a
        // parse failure yields null.
        return new Gson().fromJson(jsonObject.get("data"), ImageUploadServiceData.class);
      } catch (Exception e) {
        return null;
      }
    }
    return null;
  }
}
