/*
 * Holds a row either as fixed text or as a name, calling code and id, and getContent picks between
 * the two. The pinyin fields and list start empty and are filled by whoever builds the row for
 * search.
 */
package com.zallerex.mobikeapp.passport.area;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the country code picker: a country with its calling code and id, or a section letter,
 * and the pinyin that the search matches against.
 */
public class CountryBean {
    /**
     * Null for rows made from a name and code; this is how getContent tells the two kinds apart.
     */
    private final String content;
    /**
     * Defaults of "" keep the getters from answering null until a setter is given null.
     */
    private String countryName = "";
    private String phoneCode = "";
    private int code;
    private String pinyinFirst = "";
    private String namePinYin = "";
    private String matchPin = "";
    private final List<String> namePinyinList = new ArrayList<>();

    /** A row that shows the given text as it is (a section letter, or a prepared country row). */
    public CountryBean(String content) {
        this.content = content;
    }

    public CountryBean(String countryName, String phoneCode, int code) {
        this.content = null;
        this.countryName = countryName;
        this.phoneCode = phoneCode;
        this.code = code;
    }

    /** The text of the row: the given text, else the name followed by the calling code. */
    public String getContent() {
        if (content != null) {
            return content;
        }
        // Example: name "Chile" with code "+56" gives "Chile  +56", with two spaces; an empty or
        // null code gives the name alone.
        return TextUtils.isEmpty(phoneCode) ? countryName : countryName + "  " + phoneCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getPinyinFirst() {
        return pinyinFirst;
    }

    public void setPinyinFirst(String pinyinFirst) {
        this.pinyinFirst = pinyinFirst;
    }

    public String getNamePinYin() {
        return namePinYin;
    }

    public void setNamePinYin(String namePinYin) {
        this.namePinYin = namePinYin;
    }

    public String getMatchPin() {
        return matchPin;
    }

    public void setMatchPin(String matchPin) {
        this.matchPin = matchPin;
    }

    /** The pinyin of each character of the name, in order. */
    public List<String> getNamePinyinList() {
        // The live list, not a copy: callers fill it through this getter, since there is no
        // setter.
        return namePinyinList;
    }
}
