/*
 * Carries a code that Gson reads from either a requestCode or response_code key; isValid() rejects
 * a null or empty code.
 */
package com.meituan.passport.pojo;

import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class YodaCodeInfo {

    @SerializedName(value = "requestCode", alternate = {"response_code"})
    public String code;

    public boolean isValid() {
        return !TextUtils.isEmpty(code);
    }
}
