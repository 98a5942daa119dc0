/*
 * Colors the inner text of each regex match and strips the match's first and last characters,
 * which act as delimiters. It also converts dp to pixels with a cached screen density.
 */
package com.zallerex.mobikeapp.minibus.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;

import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighlightUtils {
    private static Float density;
    private static Integer cachedWidth;
    private static long lastUpdate;
    private static Integer cachedHeight;
    private static Integer cachedPadding;

    private static float getDensity(Context context) {
        if (density == null) {
            // The density is read once, from the first context passed in, and reused for every
            // later call.
            density = context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public static float dpToPx(Context ctx, float dp) {
        return dp * getDensity(ctx);
    }

    public static CharSequence highlight(String s, String pattern, String colorString) {
        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher(s);
        Stack<MatchRange> ranges = new Stack<>();
        // Matches are pushed so they come out last-first; editing from the end keeps the stored
        // offsets of earlier matches valid.
        while (matcher.find()) {
            ranges.push(new MatchRange(matcher.start(), matcher.end()));
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        int color = Color.parseColor(colorString);
        while (ranges.size() > 0) {
            MatchRange range = ranges.pop();
            ssb.delete(range.start, range.start + 1);
            // After the first deletion the closing character sits at end - 2. Example: in
            // "a[bc]d", "[bc]" matches from 1 to 5. The text becomes "abc]d", then "abcd", and the
            // span covers 1 to 3, which is "bc".
            ssb.delete(range.end - 2, range.end - 1);
            CharacterStyle span = new ForegroundColorSpan(color);
            ssb.setSpan(span, range.start, range.end - 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return ssb;
    }

    public static CharSequence highlight(String s, String pattern) {
        return highlight(s, pattern, "#F05B48");
    }

    static class MatchRange {

        public final int end;

        public final int start;

        public MatchRange(int rs, int re) {
            this.start = rs;
            this.end = re;
        }
    }
}
