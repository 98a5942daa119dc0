/*
 * Deserializes a favorite JSON object into a FavoriteItem and carries the nested optionalattrs
 * value over as raw text. It finds the child model under poimodel, or else under dealmodel, and
 * pulls optionalattrs out of it. It then runs a plain Gson parse on the rest and writes the saved
 * text onto the deal or poi model chosen by the top-level type.
 */
package com.sankuai.android.favorite.rx;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.android.favorite.rx.model.FavoriteItem;

import java.lang.reflect.Type;

public class FavoriteModelDeserializer implements JsonDeserializer {
    /**
     * Built with no adapters, so parsing through it does not call back into this deserializer.
     */
    private static final Gson gson = new GsonBuilder().create();

    @Override
    public Object deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        return deserializeModel(json, typeOfT, context);
    }

    public FavoriteItem deserializeModel(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        final JsonObject jsonObject = json.getAsJsonObject();
        JsonObject jsonObjectChild = null;
        if (jsonObject.has("poimodel")) {
            jsonObjectChild = jsonObject.getAsJsonObject("poimodel");
        } else if (jsonObject.has("dealmodel")) {
            jsonObjectChild = jsonObject.getAsJsonObject("dealmodel");
        }

        // optionalattrs is kept as a raw string and removed before the default parsing
        String optionalAttrs = null;
        boolean hasOptionalAttrs = false;
        if (jsonObjectChild != null && jsonObjectChild.has("optionalattrs")) {
            final JsonElement je = jsonObjectChild.get("optionalattrs");
            // A primitive yields its bare text and anything else yields its JSON form: the string
            // "x" gives x, while the object {"a":1} gives {"a":1}.
            if (je.isJsonPrimitive()) {
                optionalAttrs = je.getAsString();
            } else {
                optionalAttrs = je.toString();
            }
            hasOptionalAttrs = true;
            // The child is part of json's tree, so removing the field here keeps it out of the
            // parse below.
            jsonObjectChild.remove("optionalattrs");
        }
        final FavoriteItem favoriteItem = gson.fromJson(json, typeOfT);
        String type = "";
        if (jsonObject.has("type")) {
            type = jsonObject.get("type").getAsString();
        }
        // A missing type leaves the string empty, so neither branch runs and the saved text is
        // dropped.
        if (TextUtils.equals(type, "deal") && hasOptionalAttrs) {
            favoriteItem.deal.optionalAttrs = optionalAttrs;
        } else if (TextUtils.equals(type, "poi") && hasOptionalAttrs) {
            favoriteItem.poi.optionalAttrs = optionalAttrs;
        }

        return favoriteItem;
    }
}
