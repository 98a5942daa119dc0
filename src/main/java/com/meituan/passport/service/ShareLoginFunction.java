/*
 * RxJava Func2 adapter: both arguments are cast to String and passed to
 * ShareLoginService.callNewShareLogin, whose observable is returned unchanged.
 */
package com.meituan.passport.service;

final class ShareLoginFunction implements rx.functions.Func2 {
  private final ShareLoginService service;

  private ShareLoginFunction(ShareLoginService service) {
    this.service = service;
  }

  public static rx.functions.Func2 create(ShareLoginService service) {
    return new ShareLoginFunction(service);
  }

  @Override
  public Object call(Object arg1, Object arg2) {
    return service.callNewShareLogin((String) arg1, (String) arg2);
  }
}
