/*
 * Checks that CountryNameLookup gives the English name for a CountryEnum value, including one of
 * several words, and an empty string rather than null for Unknown.
 */
package com.zallerex.mobikeapp.ui.i18ncopy;

import static org.junit.Assert.assertEquals;

import com.zallerex.mobikeapp.data.CountryEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryNameLookupTest {

    @Test
    public void namesACountryByItsIdAndNothingForAnAbsentOne() {
        // The multi-word name keeps its spaces and a lower-case "and".
        assertEquals("Bosnia and Herzegovina", CountryNameLookup.getCountryName(CountryEnum.BosniaAndHerzegovina));
        assertEquals("China", CountryNameLookup.getCountryName(CountryEnum.China));
        assertEquals("", CountryNameLookup.getCountryName(CountryEnum.Unknown));
    }
}
