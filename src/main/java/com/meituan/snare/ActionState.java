/*
 * Process-wide static settings; debugEnabled is volatile, so a change is seen across threads.
 */
package com.meituan.snare;

/**
 * Switches of the crash catcher that its helpers read: debug output, and the tag it logs under.
 */
public class ActionState {
    public static volatile boolean debugEnabled;
    public static String logTag = "snare";
}
