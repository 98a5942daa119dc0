/*
 * Builds three country beans, runs the pinyin pass over a list of them, and reads back the fields
 * it fills on each bean. These are the index letter, the full uppercase pinyin, the initials and
 * the per-character syllables.
 */
package com.zallerex.mobikeapp.passport.util;

import static org.junit.Assert.assertEquals;

import com.zallerex.mobikeapp.passport.area.CountryBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinyinUtilsTest {

    @Test
    public void countriesGetTheirPinyinIndexLetterAndSearchKeys() {
        // For this name the syllables ZHONG and GUO give the full pinyin ZHONGGUO, the initials ZG
        // and the index letter Z.
        CountryBean china = new CountryBean("中国", "+86", 1);
        CountryBean unnamed = new CountryBean("#");
        CountryBean numbered = new CountryBean("1号", "+1", 2);

        PinyinUtils.assignPinyinInitials(new ArrayList<>(Arrays.asList(china, unnamed, numbered)));

        assertEquals("Z", china.getPinyinFirst());
        assertEquals("ZHONGGUO", china.getNamePinYin());
        assertEquals("ZG", china.getMatchPin());
        assertEquals(Arrays.asList("ZHONG", "GUO"), china.getNamePinyinList());
        // A row without a name, and a name that starts with no letter, go under "#".
        assertEquals("#", unnamed.getPinyinFirst());
        assertEquals("#", numbered.getPinyinFirst());
    }
}
