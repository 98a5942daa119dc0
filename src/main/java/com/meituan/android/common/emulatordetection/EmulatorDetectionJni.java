/*
 * Declares the one native entry point that starts emulator detection.
 */
package com.meituan.android.common.emulatordetection;

class EmulatorDetectionJni {
  public static native void startEmulatorDetection();
}
