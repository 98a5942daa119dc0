/*
 * Checks that CipValuePreference keeps its value in the CIPStorageCenter channel rather than in
 * the object, and that CipSharedPreferences edits reach the store it wraps directly.
 */
package com.zallerex.mobikeapp.mmkv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.meituan.android.cipstorage.CIPStorageCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.snailya.kotlinparsergenerator.d;

/**
 * Values kept in the storage channel: what one preference subject writes, a new one over the same
 * channel and key reads back, and the SharedPreferences view edits the same store.
 */
@RunWith(RobolectricTestRunner.class)
public class CipValuePreferenceTest {

    @Test
    public void storedValueOutlivesTheSubject() {
        // Before any write the subject returns its default, the empty string; the two tests use
        // separate channels, so they share no keys.
        CipValuePreference<String> first = new CipValuePreference<>("cip_test", "token", "", d.h(), null);
        assertEquals("", first.getValue());
        first.setValue("abc");

        // A fresh subject over the same channel and key reads "abc", which shows the value was
        // written to the channel.
        CipValuePreference<String> second = new CipValuePreference<>("cip_test", "token", "", d.h(), null);
        assertEquals("abc", second.getValue());
    }

    @Test
    public void editorWritesAndRemovesInTheChannel() {
        CIPStorageCenter store = CIPStorageCenter.instance(RuntimeEnvironment.getApplication(), "cip_edit", 2);
        SharedPreferences prefs = new CipSharedPreferences(store);
        // Neither apply nor commit is called, so each put and remove must reach the store at once,
        // as the reads straight after confirm.
        prefs.edit().putInt("count", 3).putString("name", "x");
        assertEquals(3, store.getInt("count", 0));
        assertEquals("x", prefs.getString("name", null));

        prefs.edit().remove("count");
        assertFalse(prefs.contains("count"));
        assertTrue(prefs.contains("name"));
    }
}
