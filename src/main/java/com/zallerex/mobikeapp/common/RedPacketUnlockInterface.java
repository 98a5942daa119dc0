/*
 * Marker interface with no members.
 */
package com.zallerex.mobikeapp.common;

public interface RedPacketUnlockInterface {
}
