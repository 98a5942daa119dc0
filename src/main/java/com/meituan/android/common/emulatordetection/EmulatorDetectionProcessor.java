/*
 * Starts native emulator detection once at class load, but only when the guard library is loaded,
 * and keeps the result that native code reports through setEmulator. The two static getters return
 * that stored result, or 0 and null until setEmulator has run.
 */
package com.meituan.android.common.emulatordetection;

import com.meituan.android.common.mtguard.GuardLibrary;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGLogger;

public class EmulatorDetectionProcessor {

  private static String emulatorInfo;
  private static int isEmulator;

  static {
    if (GuardLibrary.isLoaded()) {
      startDetection();
    }
  }

  public static void startDetection() {
    try {
      EmulatorDetectionJni.startEmulatorDetection();
    } catch (Throwable e) {
      MTGLogger.error(e);
    }
  }

  public static int getIsEmulator() {
    return isEmulator;
  }

  public static String getEmulatorInfo() {
    return emulatorInfo;
  }

  // Called from native code with the detection result
  private static void setEmulator(int info, String msg) {
    isEmulator = info;
    emulatorInfo = msg;
  }
}
