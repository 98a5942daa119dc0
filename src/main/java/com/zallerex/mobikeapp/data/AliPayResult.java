/*
 * Splits the raw payment answer on ";" and reads each known key's braced value into a field that a
 * getter exposes. toString puts the three fields back into the same form.
 */
package com.zallerex.mobikeapp.data;

import android.text.TextUtils;

/**
 * The Alipay SDK's answer to a payment, a string of the form
 * "resultStatus={9000};memo={...};result={...}", split into its three fields. A field that is
 * missing stays null.
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String resultParam : rawResult.split(";")) {
            // resultStatus must be tested before result, since it also starts with "result"; the
            // other order would store the status as result.
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            } else if (resultParam.startsWith("memo")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    private static String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        // lastIndexOf keeps any inner closing brace inside the value.
        int end = content.lastIndexOf("}");
        // For example, "memo={}" gives start 0 and end 6, equal to the prefix length, so the value
        // is ""; "memo=x" gives null.
        if (start != 0 || end < prefix.length()) {
            return null;
        }
        return content.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
