// Stand-in for the crash reporter's proxy screens: an activity that shows another activity's content names that activity's class.
package com.meituan.crashreporter;

public interface ProxyActivity {
    /** The class of the activity this one stands for, or null. */
    Class<?> getTargetClass();
}
