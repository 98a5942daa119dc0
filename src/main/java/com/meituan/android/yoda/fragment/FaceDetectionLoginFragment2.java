/*
 * Face detection login page that only overrides getPageCode to return 109.
 */
package com.meituan.android.yoda.fragment;

public class FaceDetectionLoginFragment2 extends FaceDetectionLoginFragment {
    @Override
    int getPageCode() {
        return 109;
    }
}
