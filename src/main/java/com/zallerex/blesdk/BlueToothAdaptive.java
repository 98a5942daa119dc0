/*
 * Static facade, never instantiated, that forwards a stop-scan request straight to BleSdk.
 */
package com.zallerex.blesdk;

/**
 * The Bluetooth calls the screens make without holding a connection: they go to {@link BleSdk}.
 */
public final class BlueToothAdaptive {

    private BlueToothAdaptive() {
    }

    public static void stopScan() {
        BleSdk.stopScan();
    }
}
