/*
 * Shared tuning values for packet size, retries, timeouts and debug logging.
 */
package com.zallerex.blesdk.impl;

class BleConstants {

    static int PACKET_SIZE = 16;

    static int MAX_RETRY = 1;

    static int TIMEOUT_SECONDS = 10;

    static boolean DEBUG = false;
}
