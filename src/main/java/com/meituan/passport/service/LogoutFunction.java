/*
 * RxJava Func2 adapter for LogoutService: both arguments are cast to String and passed to
 * callReportLogoutInfo, whose observable is returned.
 */
package com.meituan.passport.service;

final class LogoutFunction implements rx.functions.Func2 {
  private final LogoutService service;

  private LogoutFunction(LogoutService service) {
    this.service = service;
  }

  public static rx.functions.Func2 create(LogoutService service) {
    return new LogoutFunction(service);
  }

  @Override
  public Object call(Object arg1, Object arg2) {
    return service.callReportLogoutInfo((String) arg1, (String) arg2);
  }
}
