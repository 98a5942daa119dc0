/*
 * Adapts LoginRequestService.requestConfirm to an RxJava Func2: both arguments are cast to String
 * and passed in order, so a non-String argument throws ClassCastException.
 */
package com.meituan.passport.service;

final class LoginConfirmFunction implements rx.functions.Func2 {
  private final LoginRequestService service;

  private LoginConfirmFunction(LoginRequestService service) {
    this.service = service;
  }

  public static rx.functions.Func2 create(LoginRequestService service) {
    return new LoginConfirmFunction(service);
  }

  @Override
  public Object call(Object arg1, Object arg2) {
    return service.requestConfirm((String) arg1, (String) arg2);
  }
}
