package com.meituan.passport.service;

/**
 * Passes the two string arguments to callResetPasswordV2, in the same order.
 */
final class ResetPasswordFunction implements rx.functions.Func2 {
  private final ResetPasswordService service;

  private ResetPasswordFunction(ResetPasswordService service) {
    this.service = service;
  }

  public static rx.functions.Func2 create(ResetPasswordService service) {
    return new ResetPasswordFunction(service);
  }

  @Override
  public Object call(Object arg1, Object arg2) {
    return service.callResetPasswordV2((String) arg1, (String) arg2);
  }
}
