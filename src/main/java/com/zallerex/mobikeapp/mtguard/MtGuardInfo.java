/*
 * Supplies the values that the interface b asks for. Some are fixed strings or null, and the
 * others are the user id, channel code and union id, each read when its method is called.
 * getGuardToken passes this object to the static a of another class named b.
 */
package com.zallerex.mobikeapp.mtguard;

import com.meituan.android.common.dfingerprint.b;
import com.zallerex.mobikeapp.api.ApiManager;
import com.zallerex.mobikeapp.app.ModelAppHolderKt;
import com.zallerex.utils.DeviceIdSource;

public final class MtGuardInfo implements b {

  @Override public String a() {
    return "APP_ID_PLACEHOLDER";
  }

  @Override public String b() {
    // The id is read from the session on every call, so it follows the current session rather than
    // the one that existed when this object was built.
    return ApiManager.getInstance().userSession.getUserId();
  }

  @Override public String c() {
    return String.valueOf(ModelAppHolderKt.getModelApp().getChannelCode());
  }

  @Override public String d() {
    return DeviceIdSource.INSTANCE.getUnionId();
  }

  @Override public String e() {
    return "DP";
  }

  @Override public String f() {
    return "DP";
  }

  @Override public String g() {
    return "DP";
  }

  @Override public String h() {
    return null;
  }

  public final String getGuardToken() {
    return com.meituan.android.common.mtguard.b.a(this);
  }
}
