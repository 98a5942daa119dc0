package com.zallerex.mobikeapp.net.network.restClient;

import mt.protect.Installer;

/**
 * Subclasses inherit native lifecycle and result hooks that are registered at class load.
 */
public abstract class RestClientBase {
  static {
    Installer.installClass(RestClientBase.class, 536870915);
  }

  public native void a();

  public native void b();

  public native void a(RequestResult requestResult);

  public native void b(RequestResult requestResult);

  // Hooks that subclasses override (callers use these names).
  public native void onStart();

  public native void onFinish();

  public native void onSuccess(RequestResult requestResult);

  public native void onFailure(RequestResult requestResult);

  // Callers hand a failed send to this one.
  public native void onFailure(Throwable throwable);
}
