package com.zallerex.lib.network;

/**
 * What a network configuration hands its client besides timeouts and interceptors; the base
 * configuration carries none, so no member is asked of it yet.
 */
public interface NetworkDelegate {
}
