/*
 * Keeps an in-memory list of operational country ids in a singleton created on first use, and
 * falls back to a fixed default list when none is set. set replaces the list, serialize writes it
 * as JSON to the "settings_prefs" preferences, and deserialize reads it back and returns the list
 * in effect. A null or empty list makes get return DEFAULT_COUNTRY, and serialize writes nothing
 * in that case, so an empty list never overwrites a stored one.
 */
package com.zallerex.mobikeapp.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.zallerex.common.util.JsonUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 用于缓存当前运营国家列表
 */
public class OperationalCountryListCache {

  private static final String KEY = "com.zallerex.mobikeapp.operational_country_list";

  /**
   * A fixed-size list from Arrays.asList; get may hand out this instance, so add or remove on the
   * result throws.
   */
  public static final List<Integer> DEFAULT_COUNTRY =
    Arrays.asList(
      CountryEnum.China.id,
      CountryEnum.Singapore.id,
      CountryEnum.UnitedKingdom.id,
      CountryEnum.Italy.id,
      CountryEnum.UnitedStatesOfAmerica.id,
      CountryEnum.Japan.id,
      CountryEnum.Malaysia.id,
      CountryEnum.Thailand.id,
      CountryEnum.Netherlands.id,
      CountryEnum.Australia.id,
      CountryEnum.Germany.id);

  /**
   * Holder idiom: INSTANCE is created the first time Holder is touched.
   */
  private static class Holder {
    static final OperationalCountryListCache INSTANCE = new OperationalCountryListCache();
  }

  private List<Integer> list;

  public static List<Integer> get() {
    if (Holder.INSTANCE.list != null && !Holder.INSTANCE.list.isEmpty()) {
      return Holder.INSTANCE.list;
    }
    return DEFAULT_COUNTRY;
  }

  public static void set(List<Integer> list) {
    // Keeps the caller's reference without copying it; nothing is persisted until serialize runs.
    Holder.INSTANCE.list = list;
  }

  public static void serialize(Context context) {
    // Serialize only if new list is presented
    if (Holder.INSTANCE.list != null && !Holder.INSTANCE.list.isEmpty()) {
      SharedPreferences settings =
          context.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE);
      // apply commits in the background, so this returns before the write reaches storage.
      settings.edit()
          .putString(KEY, JsonUtils.toJson(Holder.INSTANCE.list))
          .apply();
    }
  }

  public static List<Integer> deserialize(Context context) {
    SharedPreferences settings =
        context.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE);
    // With no stored key, the in-memory list is left as it was.
    if (settings.contains(KEY)) {
      String jsonString = settings.getString(KEY, "");
      // The parsed value replaces the in-memory list even if it is null or empty; get then falls
      // back to DEFAULT_COUNTRY.
      List<Integer> list = JsonUtils.fromJson(jsonString, new TypeToken<List<Integer>>(){}.getType());
      Holder.INSTANCE.list = list;
    }
    return get();
  }

}
