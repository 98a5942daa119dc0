/*
 * An RxJava Func2 that binds a boolean chosen at create time; when called, it casts both arguments
 * to String and passes them after that flag to LoginRequestService.requestWithFlag.
 */
package com.meituan.passport.service;

final class LoginFlagFunction implements rx.functions.Func2 {
  private final LoginRequestService service;
  private final boolean enabled;

  private LoginFlagFunction(LoginRequestService service, boolean enabled) {
    this.service = service;
    this.enabled = enabled;
  }

  public static rx.functions.Func2 create(LoginRequestService service, boolean enabled) {
    return new LoginFlagFunction(service, enabled);
  }

  @Override
  public Object call(Object arg1, Object arg2) {
    return service.requestWithFlag(enabled, (String) arg1, (String) arg2);
  }
}
