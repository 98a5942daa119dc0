/*
 * Declares two signing versions whose toString gives the stored text, so Ver1_1 prints as 1.1;
 * name() still gives the constant's name.
 */
package com.meituan.android.common.candy;

/**
 * Signing scheme version; its text form is what the "__skvs" parameter carries.
 */
public enum CandyVersion {
    Ver1_0("1.0"),
    Ver1_1("1.1");

    private final String value;

    CandyVersion(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
