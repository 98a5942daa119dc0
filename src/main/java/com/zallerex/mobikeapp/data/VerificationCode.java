/*
 * Maps each verification error or outcome to the integer code passed to its constructor, which
 * getValue returns.
 */
package com.zallerex.mobikeapp.data;

/**
 * 刷脸、MM认证第三方服务错误异常码
 */
public enum VerificationCode {
    //刷脸错误
    FaceError(123),
    //人工提交审核
    ManualSubmit(100001),
    //认证成功，需要重新登录
    SucceedNeedLogin(100002),
    ServiceCheck(100003);
    private final int value;

    VerificationCode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
