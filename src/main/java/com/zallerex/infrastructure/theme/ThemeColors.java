/*
 * Exposes theme colors as static int constants, each looked up once through the shared Resources
 * from ResourcesKt when the class is first initialized. Callers read the fields directly, so no
 * Context is needed where a color is used.
 */
package com.zallerex.infrastructure.theme;

import com.zallerex.android.ResourcesKt;

/**
 * Resolved color ints from the zallerex color resources, kept as static constants for use without a
 * Context.
 */
public final class ThemeColors {

    private ThemeColors() {
    }

    /**
     * The color values are static, so they are read through the class; this instance carries no
     * state of its own.
     */
    public static final ThemeColors INSTANCE = new ThemeColors();

    /**
     * Single-argument getColor resolves the resource without a theme, and because these are static
     * finals each value is fixed at class load; later resource or configuration changes are not
     * picked up.
     */
    public static final int black = ResourcesKt.getResources().getColor(R.color.zallerex_black);
    public static final int grey1 = ResourcesKt.getResources().getColor(R.color.zallerex_grey_1);
    public static final int grey2 = ResourcesKt.getResources().getColor(R.color.zallerex_grey_2);
    public static final int grey3 = ResourcesKt.getResources().getColor(R.color.zallerex_grey_3);
    public static final int grey4 = ResourcesKt.getResources().getColor(R.color.zallerex_grey_4);
    public static final int grey5 = ResourcesKt.getResources().getColor(R.color.zallerex_grey_5);
    public static final int grey6 = ResourcesKt.getResources().getColor(R.color.zallerex_grey_6);
    public static final int grey7 = ResourcesKt.getResources().getColor(R.color.zallerex_grey_7);
    public static final int grey8 = ResourcesKt.getResources().getColor(R.color.zallerex_grey_8);
    public static final int pageBackground = ResourcesKt.getResources().getColor(R.color.zallerex_f4f5f7);
    public static final int slateGrey = ResourcesKt.getResources().getColor(R.color.zallerex_343d4a);
    public static final int lightGrey = ResourcesKt.getResources().getColor(R.color.zallerex_ffebebeb);
    public static final int nearBlack = ResourcesKt.getResources().getColor(R.color.zallerex_ff212121);

    public static final int blueDark = ResourcesKt.getResources().getColor(R.color.zallerex_blue_dark);

    public static final int red = ResourcesKt.getResources().getColor(R.color.zallerex_red);
}
