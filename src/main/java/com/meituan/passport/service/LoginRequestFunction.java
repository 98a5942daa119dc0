/*
 * RxJava Func2 adapter: casts both arguments to String and passes them in order to
 * LoginRequestService.requestLogin, returning its result unchanged.
 */
package com.meituan.passport.service;

final class LoginRequestFunction implements rx.functions.Func2 {
  private final LoginRequestService service;

  private LoginRequestFunction(LoginRequestService service) {
    this.service = service;
  }

  public static rx.functions.Func2 create(LoginRequestService service) {
    return new LoginRequestFunction(service);
  }

  @Override
  public Object call(Object arg1, Object arg2) {
    return service.requestLogin((String) arg1, (String) arg2);
  }
}
