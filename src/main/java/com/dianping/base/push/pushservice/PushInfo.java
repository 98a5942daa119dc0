package com.dianping.base.push.pushservice;

/**
 * What an app's environment config hands the push SDK about its user; the default config hands
 * none.
 */
public class PushInfo {
}
