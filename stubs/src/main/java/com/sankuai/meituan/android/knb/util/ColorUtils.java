// Stand-in for the web container's util (com.sankuai.meituan.android.knb.util): page colours,
// "#RGB", "#RRGGBB" or "#AARRGGBB"; anything else throws IllegalArgumentException.
package com.sankuai.meituan.android.knb.util;

import android.graphics.Color;

public class ColorUtils {

    public static int parseColor(String color) {
        if (color == null) {
            throw new IllegalArgumentException("no color");
        }
        String c = color.trim();
        if (c.length() == 4 && c.charAt(0) == '#') {
            c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
        }
        return Color.parseColor(c);
    }
}
