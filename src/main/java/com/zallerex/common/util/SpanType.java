/*
 * Enumerates text span kinds: colors, lines, scripts, font styles, image, click.
 */
package com.zallerex.common.util;

public enum  SpanType {
    FOREGROUND_COLOR, BACKGROUND_COLOR , STRIKE_THROUGH, UNDER_LINE, SUPER_SCRIPT, SUB_SCRIPT, STYLE_BOLD, STYLE_ITALIC, STYLE_BOLD_ITALIC,IMAGE,CLICK
}
