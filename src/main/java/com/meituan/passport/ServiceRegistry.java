/*
 * Lazily created singleton that maps each NetWorkServiceType to a ServiceProvider and hands out
 * the matching provider's PassportService.
 */
package com.meituan.passport;

import com.meituan.passport.service.NetWorkServiceType;
import com.meituan.passport.service.PassportService;
import com.meituan.passport.service.ServiceProvider;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {
    private static ServiceRegistry instance = null;
    private Map<NetWorkServiceType, ServiceProvider> services = new HashMap<>();

    public static ServiceRegistry getInstance() {
        if (instance == null) {
            instance = new ServiceRegistry();
        }
        return instance;
    }

    private ServiceRegistry() {
    }

    /**
     * Returns null when no provider is stored for the type; otherwise it asks the provider for its
     * service on each call.
     */
    public PassportService getService(NetWorkServiceType type) {
        ServiceProvider serviceProvider = services.get(type);
        if (serviceProvider == null) {
            return null;
        } else {
            return serviceProvider.getService();
        }
    }

}
