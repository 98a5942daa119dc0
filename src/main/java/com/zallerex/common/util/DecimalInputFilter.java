/*
 * Filters text typed into a numeric field. An insertion containing anything other than digits and
 * dots is rejected. An insertion is also dropped when the existing text followed by the inserted
 * text parses above the shared maxValue.
 */
package com.zallerex.common.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {
    //用来限制编辑框的最大值
    static public int maxValue = 100000;

    /**
     * Matches any run of digits and dots in any order, including several dots.
     */
    Pattern numberPattern = Pattern.compile("([0-9]|\\.)*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        //要添加的字符串
        String sourceText = source.toString();
        //已有的字符串
        String destText = dest.toString();

        // Deletions arrive with an empty source, and returning empty text lets them through
        // unchanged.
        if (TextUtils.isEmpty(sourceText))
            return "";
        Matcher matcher = numberPattern.matcher(source);


        if (destText.contains("")) {

            if (!matcher.matches()) {
                return "";
            } else {
                if ("".equals(source.toString())) {
                    return "";
                }
                int index = destText.indexOf("");
                int len = dend - index;
                if (len > 2) {
                    return dest.subSequence(dstart, dend);
                }
            }
        } else {

            // Any character other than a digit or a dot rejects the whole insertion.
            if (!matcher.matches()) {
                return "";
            } else {
                if ("".equals(source.toString()) && TextUtils.isEmpty(destText)) {
                    return "";
                } else if (!"".equals(source.toString()) && "0".equals(destText)) {
                    return "";
                }
            }


        }


        //验证输入金额的大小
        double sumText = Double.parseDouble(destText + sourceText);
        // maxValue is static, so changing it affects every instance. Example: existing 99999 plus
        // a typed 9 parses to 999999, which is above 100000. The replaced span is returned, so the
        // keystroke has no effect.
        if (sumText > maxValue) {
            return dest.subSequence(dstart, dend);

        }
        // Returns the replaced span followed by the new text. For a plain insertion that span is
        // empty, so this is just the typed text.
        return dest.subSequence(dstart, dend) + sourceText;
    }


}
