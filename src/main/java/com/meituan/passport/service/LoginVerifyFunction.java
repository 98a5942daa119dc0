/*
 * RxJava Func2 adapter: casts both arguments to String and passes them in order to
 * LoginRequestService.requestVerify, returning its result unchanged.
 */
package com.meituan.passport.service;

final class LoginVerifyFunction implements rx.functions.Func2 {
  private final LoginRequestService service;

  private LoginVerifyFunction(LoginRequestService service) {
    this.service = service;
  }

  public static rx.functions.Func2 create(LoginRequestService service) {
    return new LoginVerifyFunction(service);
  }

  @Override
  public Object call(Object arg1, Object arg2) {
    return service.requestVerify((String) arg1, (String) arg2);
  }
}
