// Stand-in for the group's network SDK (NVNetwork, not served): whether its tunnel is up.
package com.dianping.nvnetwork;

/**
 * The tunnel SDK's state. There is no tunnel server here, so the tunnel never comes up and
 * callers use plain HTTP.
 */
public final class e {

    private e() {
    }

    /** Whether the tunnel is connected and can carry requests. */
    public static boolean s() {
        return false;
    }
}
