/*
 * Converts Chinese text to pinyin with the Pinyin helper, mainly to fill CountryBean fields: the
 * full upper-case pinyin, per-character syllables, a string of initials, and an A–Z section letter
 * or "#". Two further helpers turn any string into upper-case pinyin or into pinyin with its first
 * syllable upper-cased.
 */
package com.zallerex.mobikeapp.passport.util;

import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;
import com.zallerex.mobikeapp.passport.area.CountryBean;

import java.util.ArrayList;

public class PinyinUtils {
    public static String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Updates each bean in place and returns the same list; a bean with an empty name only gets
     * the "#" section.
     */
    public static ArrayList<CountryBean> assignPinyinInitials(ArrayList<CountryBean> listItem) {
        for (CountryBean bean : listItem) {
            if (!TextUtils.isEmpty(bean.getCountryName())) {
                fillPinyin(bean);
            } else {
                bean.setPinyinFirst("#");
            }
        }
        return listItem;
    }

    private static void fillPinyin(CountryBean bean) {
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder matchPinBuilder = new StringBuilder();
        String name = bean.getCountryName();
        for (int i = 0; i < name.length(); i++) {
            StringBuilder tempBuilder = new StringBuilder();
            char ch = name.charAt(i);
            String singleStr = "" + ch;//汉字或数字
            // singleStr always holds one char, so this loop runs once per character of the name.
            for (int j = 0; j < singleStr.length(); j++) {
                String tpyin = Pinyin.toPinyin(singleStr.charAt(j));
                String upperPy = tpyin.toUpperCase();
                tempBuilder.append(upperPy);
                matchPinBuilder.append(upperPy.charAt(0));
                stringBuilder.append(upperPy);
            }
            // Entries are appended to the bean's existing list, so filling the same bean twice
            // repeats them.
            bean.getNamePinyinList().add(tempBuilder.toString());
        }

        bean.setNamePinYin(stringBuilder.toString());
        bean.setMatchPin(matchPinBuilder.toString());
        // For example, "中国" gives syllables "ZHONG" and "GUO", namePinYin "ZHONGGUO", matchPin
        // "ZG" and section "Z"; a first letter outside A–Z gives "#".
        String pinyinFirst = "" + bean.getNamePinYin().charAt(0);
        if (ALPHABET.contains(pinyinFirst)) {
            bean.setPinyinFirst(pinyinFirst);
        } else {
            bean.setPinyinFirst("#");
        }
    }

    public static String toCapitalizedPinyin(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String tpyin = Pinyin.toPinyin(text.charAt(i));
            // Only the first character's pinyin is upper-cased, and in full; later syllables are
            // appended as the library returns them.
            if (i == 0) {
                builder.append(tpyin.toUpperCase());
            } else {
                builder.append(tpyin);
            }
        }
        return builder.toString();
    }

    public static String toUpperPinyin(String text) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            buffer.append(Pinyin.toPinyin(text.charAt(i)).toUpperCase());
        }
        return buffer.toString();
    }
}
