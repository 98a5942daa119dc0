/*
 * Adapts CountryBean rows to the app's phone code list, which takes plain strings and the section
 * positions unchanged.
 */
package com.zallerex.mobikeapp.passport.adapter;

import com.zallerex.mobikeapp.passport.area.CountryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The country code list of the picker: the rows of the countries, with the section letters at the
 * given positions, shown as the app's phone code list.
 */
public class PhoneCodeAdapter extends com.zallerex.mobikeapp.adapter.PhoneCodeAdapter {

    public PhoneCodeAdapter(List<CountryBean> countries, List<Integer> sectionPositions,
            OnCodeClickListener onCodeClickListener) {
        super(contentsOf(countries), sectionPositions, onCodeClickListener);
    }

    /**
     * Static because it runs inside the super call, before the instance exists. It keeps the order
     * of the rows, so each section position still points at the same row.
     */
    private static List<String> contentsOf(List<CountryBean> countries) {
        List<String> contents = new ArrayList<>(countries.size());
        for (CountryBean country : countries) {
            contents.add(country.getContent());
        }
        return contents;
    }
}
