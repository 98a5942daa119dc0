package com.zallerex.mobikeapp.ui.splash;

import com.zallerex.mobikeapp.data.OperationConfig;

/**
 * Supplies the splash config by delegating entirely to the shared loader in the interface.
 */
public class SplashConfigProvider2 implements SplashConfigProvider {
    @Override
    public OperationConfig currentConfig() {
        // Passes itself so the loader can use this provider's own hooks when building the config.
        return SplashConfigProvider.ConfigLoader.loadConfig(this);
    }
}
