/*
 * A factory for one verification type's page that also reports the type and tag it goes with.
 */
package com.meituan.android.yoda.interfaces;

/**
 * Makes the page of one verification type, with the tag it is shown under.
 */
public interface FragmentProvider<T> {

    int getType();

    T createFragment();

    String getTag();
}
