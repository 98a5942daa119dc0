package com.synovia.yi;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Links what the standard pass leaves plain: web addresses without a scheme (www.example.com)
 * get an http:// link. Text already inside a link is left alone.
 */
public class MyLinkify {
    public static final int WEB_URLS = 1;

    public static boolean addLinks(TextView text, int mask) {
        // Only the WEB_URLS bit is honoured; a mask without it returns false and leaves the text
        // untouched.
        if ((mask & WEB_URLS) == 0) {
            return false;
        }
        CharSequence content = text.getText();
        // Text that is already Spannable is changed in place; plain text is copied into a
        // SpannableString and set back on the view at the end.
        Spannable spannable = content instanceof Spannable ? (Spannable) content : new SpannableString(content);
        List<LinkSpec> links = new ArrayList<>();
        Matcher matcher = Patterns.WEB_URL.matcher(spannable);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // An existing URLSpan overlapping the match, even partly, makes the whole match be
            // skipped.
            if (spannable.getSpans(start, end, URLSpan.class).length > 0) {
                continue;
            }
            String url = matcher.group();
            LinkSpec spec = new LinkSpec();
            spec.url = url.contains("://") ? url : "http://" + url;
            spec.start = start;
            spec.end = end;
            links.add(spec);
        }
        if (links.isEmpty()) {
            return false;
        }
        for (LinkSpec link : links) {
            spannable.setSpan(new URLSpan(link.url), link.start, link.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (spannable != content) {
            text.setText(spannable);
        }
        // Without the movement method the spans are only styled and do not respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        return true;
    }
}
