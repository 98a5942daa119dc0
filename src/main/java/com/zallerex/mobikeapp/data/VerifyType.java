/*
 * Pairs each verification type with a fixed string that getValue returns, such as "face" for
 * FaceVerify.
 */
package com.zallerex.mobikeapp.data;

/**
 * 认证类型
 */

public enum VerifyType {
    /**
     * 面容认证
     */
    FaceVerify("face"),
    /**
     * 资料提交
     */
    ManualVerify("manual");

    private final String value;

    VerifyType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
