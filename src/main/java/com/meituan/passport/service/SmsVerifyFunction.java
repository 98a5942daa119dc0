/*
 * RxJava Func2 that binds the risk-control flag chosen at create time and passes it, followed by
 * both arguments cast to String, to SmsVerifyService.callMobileLoginV3.
 */
package com.meituan.passport.service;

final class SmsVerifyFunction implements rx.functions.Func2 {
  private final SmsVerifyService service;
  private final boolean enabled;

  private SmsVerifyFunction(SmsVerifyService service, boolean enabled) {
    this.service = service;
    this.enabled = enabled;
  }

  public static rx.functions.Func2 create(SmsVerifyService service, boolean enabled) {
    return new SmsVerifyFunction(service, enabled);
  }

  @Override
  public Object call(Object arg1, Object arg2) {
    return service.callMobileLoginV3(enabled, (String) arg1, (String) arg2);
  }
}
