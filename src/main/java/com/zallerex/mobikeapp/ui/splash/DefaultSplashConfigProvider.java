/*
 * Serves the splash screen's config by routing every call to the interface's default bodies held
 * in DefaultImpls. It passes itself so those bodies can call back into this provider's other
 * methods. currentConfig and loadConfig go to the same loader, so both always yield the same
 * config.
 */
package com.zallerex.mobikeapp.ui.splash;

import com.zallerex.infrastructure.location.Location;
import com.zallerex.mobikeapp.data.OperationConfig;

import io.reactivex.Maybe;

/**
 * Supplies the splash config by delegating entirely to the shared loader in the interface.
 */
public class DefaultSplashConfigProvider implements SplashConfigProvider {
    @Override
    public OperationConfig currentConfig() {
        // Passes itself so the loader can use this provider's own hooks when building the config.
        return SplashConfigProvider.DefaultImpls.loadConfig(this);
    }

    @Override
    public OperationConfig loadConfig() {
        return SplashConfigProvider.DefaultImpls.loadConfig(this);
    }

    @Override
    public Location currentLocation() {
        return SplashConfigProvider.DefaultImpls.currentLocation(this);
    }

    @Override
    public Maybe<OperationConfig> loadConfigOnce() {
        return SplashConfigProvider.DefaultImpls.loadConfigOnce(this);
    }
}
