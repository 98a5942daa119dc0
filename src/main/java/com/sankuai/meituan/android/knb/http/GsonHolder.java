/*
 * Lazily creates one shared Gson configured with the image-upload deserializer; RetrofitFactory's
 * converter uses it.
 */
package com.sankuai.meituan.android.knb.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sankuai.meituan.android.knb.image.ImageUploadServiceData;

class GsonHolder {
  private final GsonBuilder gsonBuilder;
  private final Gson gson;
  /**
   * Volatile so that the double-checked lock in getInstance publishes a fully built holder to
   * other threads.
   */
  private static volatile GsonHolder instance;

  private GsonHolder() {
    gsonBuilder = new GsonBuilder();
    gsonBuilder.registerTypeAdapter(ImageUploadServiceData.class, new ImageUploadDeserializer());
    gson = gsonBuilder.create();
  }

  public static GsonHolder getInstance() {
    if (instance == null) {
      synchronized (GsonHolder.class) {
        if (instance == null) {
          instance = new GsonHolder();
        }
      }
    }
    return instance;
  }

  public Gson getGson() {
    return gson;
  }
}
