package com.zallerex.app;

import com.zallerex.mobikeapp.app.ZallerexApplication;

/**
 * Adds nothing to ZallerexApplication; it only gives the application a distinct class.
 */
public final class FirebaseApplication extends ZallerexApplication {
}
