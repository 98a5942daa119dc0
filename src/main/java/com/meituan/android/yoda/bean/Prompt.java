/*
 * A holder of public fields; any of them may be null when the page data omits it.
 */
package com.meituan.android.yoda.bean;

/**
 * What a page shows the user about the account it verifies: the masked mobile number or name
 * (asterisks for the part to type) and a message.
 */
public class Prompt {

    public String mobile;
    public String name;
    public String message;
    /** The history address page's data. */
    public Geolocation geolocation;
}
