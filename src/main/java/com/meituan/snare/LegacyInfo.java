/*
 * Deprecated holder of one string exposed through getValue; the class itself never assigns it.
 */
package com.meituan.snare;

@Deprecated
public class LegacyInfo {
    private String value;

    public String getValue() {
        return value;
    }
}
