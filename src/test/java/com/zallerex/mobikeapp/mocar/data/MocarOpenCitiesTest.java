/*
 * Checks MocarOpenCities.Companion.parse on the city list answer: cities are read with their
 * centre as a location, serialize then parse gives an equal object, and parts that are not JSON
 * objects come back as the shared empty values.
 */
package com.zallerex.mobikeapp.mocar.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rental's open cities, as the city list answer carries them: read, written back the same,
 * and empty where a part is no object.
 */
@RunWith(RobolectricTestRunner.class)
public class MocarOpenCitiesTest {
    @Test
    public void readsTheCitiesAndWritesThemBack() throws Exception {
        // The "x" key holds an unknown nested object that parse must skip without failing.
        MocarOpenCities cities = MocarOpenCities.Companion.parse(
                "{\"data\":{\"total\":1,\"x\":{\"y\":[1]},\"list\":[{\"cityCode\":\"010\","
                        + "\"cityName\":\"Beijing\",\"centreLng\":116.4,\"centreLat\":39.9}]}}");

        assertEquals(1, cities.getData().getTotal());
        MocarOpenCity city = cities.getData().getList().get(0);
        assertEquals("010", city.getCityCode());
        // centreLat feeds the location's latitude and centreLng its longitude.
        assertEquals(39.9, city.getLocation().latitude, 0.0);
        assertEquals(116.4, city.getLocation().longitude, 0.0);
        assertEquals(cities, MocarOpenCities.Companion.parse(MocarOpenCities.Companion.serialize(cities)));
    }

    @Test
    public void partsThatAreNoObjectsReadAsEmpty() throws Exception {
        // assertSame shows that a non-object part yields the one shared empty instance rather than
        // a fresh one, whether it is the data array or a bare number.
        assertSame(MocarOpenCityResponse.Companion.getEmpty(),
                MocarOpenCities.Companion.parse("{\"data\":[1]}").getData());
        assertSame(MocarOpenCity.Companion.getEmpty(), MocarOpenCity.Companion.parse("7"));
    }
}
