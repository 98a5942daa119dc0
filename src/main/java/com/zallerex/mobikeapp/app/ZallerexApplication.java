package com.zallerex.mobikeapp.app;

/**
 * The app's Application on the model base, as zallerexApp reads it; the location recorder is
 * supplied by the subclass.
 */
public abstract class ZallerexApplication extends ModelApplication {
}
