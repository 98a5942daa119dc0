/*
 * Checks that TurboSerializer.toJson writes nested values by the class each one has at run time,
 * and that every failure reaches the caller as JsonParseException.
 */
package com.meituan.android.turbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.SparseIntArray;

import com.meituan.android.turbo.exceptions.JsonParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TurboSerializerTest {

    @Test
    public void writesNestedValuesByTheirRuntimeClass() throws Exception {
        // A LinkedHashMap keeps insertion order, so the expected string can list the keys in the
        // order they were put.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("list", new ArrayList<Object>(Arrays.asList(1, "x", null, 'c')));
        map.put("flags", new boolean[]{true, false});
        map.put("mixed", new Object[]{1, "a"});
        map.put("none", null);
        SparseIntArray sparse = new SparseIntArray();
        sparse.put(7, 70);
        sparse.put(3, 30);
        // The keys are put out of order. The SparseIntArray is expected to be written through its
        // fields mSize, mKeys and mValues, with keys 3,7 in sorted order and values 30,70 matching
        // them.
        map.put("sparse", sparse);

        // The char 'c' comes out as the string "c", and both the null list element and the null
        // map value come out as null.
        assertEquals("{\"list\":[1,\"x\",null,\"c\"],\"flags\":[true,false],\"mixed\":[1,\"a\"],\"none\":null,"
                        + "\"sparse\":{\"mSize\":2,\"mKeys\":[3,7],\"mValues\":[30,70]}}",
                TurboSerializer.toJson(map));
    }

    @Test
    public void failuresSurfaceAsJsonParseException() {
        // a null object, an Object[] holding a class with no generated tool, and such a class
        for (Object bad : new Object[]{null, new Object[]{1, new StringBuilder("a")}, new StringBuilder("x")}) {
            try {
                TurboSerializer.toJson(bad);
                fail("expected JsonParseException for " + bad);
            } catch (JsonParseException expected) {
                // the failure is wrapped, whatever its cause
            }
        }
    }
}
