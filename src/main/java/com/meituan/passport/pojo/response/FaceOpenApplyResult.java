package com.meituan.passport.pojo.response;

import android.support.annotation.RestrictTo;

/**
 * The answer of the face API's request of this name; no caller reads its fields yet.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class FaceOpenApplyResult {
}
