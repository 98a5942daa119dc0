/*
 * Maps a CountryEnum to its display name by finding its id in one resource array and returning the
 * name at the same index in a second array.
 */
package com.zallerex.mobikeapp.ui.i18ncopy;

import com.zallerex.android.app.AppContext;
import com.zallerex.mobikeapp.data.CountryEnum;
import com.zallerex.mobikeapp.model.R;

public class CountryNameLookup {
  public static String getCountryName(CountryEnum country) {
    int[] countryCodeList =
        AppContext.getInstance().getResources().getIntArray(R.array.country_code_list);
    String[] countryNameList =
        AppContext.getInstance().getResources().getStringArray(R.array.country_name_list);
    for (int i = 0; i < countryCodeList.length; i++) {
      if (countryCodeList[i] == country.id) {
        return countryNameList[i];
      }
    }
    // Returns an empty string, not null, when no code matches.
    return "";
  }
}
