// Stand-in for TinyPinyin (not served): the pinyin of a Chinese character, from the platform's ICU transliterator.
package com.github.promeg.pinyinhelper;

import android.icu.text.Transliterator;

/**
 * Converts single characters to pinyin as TinyPinyin does: a Chinese character gives its pinyin in
 * capitals without tone marks, any other character is given back as it is.
 */
public final class Pinyin {
    private static Transliterator transliterator;

    private Pinyin() {
    }

    public static String toPinyin(char c) {
        if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
            return String.valueOf(c);
        }
        synchronized (Pinyin.class) {
            if (transliterator == null) {
                // The platform's android.icu Transliterator exists only from Android 7.0 (API 24)
                // on, while TinyPinyin also runs on earlier versions.
                transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Upper");
            }
            return transliterator.transliterate(String.valueOf(c));
        }
    }
}
