package com.meituan.android.common.locate.util;

/**
 * Names shared by the location SDK's parts.
 */
public class LocateConstants {
    /** The business name under which the SDK keeps its storage. */
    public static final String LOCATE_PREFIX = "locate";
}
