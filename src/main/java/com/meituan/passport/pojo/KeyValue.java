/*
 * Pairs a parameter name with the ClickActionFactory that supplies its value; RequestParams stores
 * its extra parameters as lists of these.
 */
package com.meituan.passport.pojo;

import android.support.annotation.RestrictTo;

import com.meituan.passport.clickaction.ClickActionFactory;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class KeyValue {

    public String key;
    public ClickActionFactory<String> value;

    public KeyValue(String key, ClickActionFactory<String> value) {
        this.key = key;
        this.value = value;
    }
}
