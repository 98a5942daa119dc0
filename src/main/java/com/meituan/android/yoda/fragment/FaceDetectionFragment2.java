/*
 * Face detection page that only overrides getPageCode to return 109.
 */
package com.meituan.android.yoda.fragment;

public class FaceDetectionFragment2 extends FaceDetectionFragment {
    @Override
    int getPageCode() {
        return 109;
    }
}
