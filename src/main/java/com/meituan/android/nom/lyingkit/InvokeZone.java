/*
 * Describes the origin of one call and hands it to CallContext, which reads kernel, version and
 * business for its log. The business is the only mutable part; a nested zone takes it once from
 * its parent's zone when it is built.
 */
package com.meituan.android.nom.lyingkit;

/**
 * Where a service call comes from: the kernel that routes it, the caller's version and business,
 * and the call it is made within, if any.
 */
public class InvokeZone {
    private final String kernelName;
    private final String version;
    private final CallContext parentContext;
    /**
     * Copied from the parent only at construction, so a later change to the parent's business does
     * not reach this zone.
     */
    private String customBusiness;

    public InvokeZone(String kernelName, String version) {
        this(kernelName, version, null);
    }

    public InvokeZone(String kernelName, String version, CallContext parentContext) {
        this.kernelName = kernelName;
        this.version = version;
        this.parentContext = parentContext;
        // A call made within another one belongs to the same business.
        if (parentContext != null && parentContext.getZone() != null) {
            this.customBusiness = parentContext.getZone().getCustomBusiness();
        }
    }

    public String getKernelName() {
        return kernelName;
    }

    public String getVersion() {
        return version;
    }

    public CallContext getParentContext() {
        return parentContext;
    }

    public String getCustomBusiness() {
        return customBusiness;
    }

    /**
     * Returns this so the zone can be built and labelled in one expression.
     */
    public InvokeZone setCustomBusiness(String customBusiness) {
        this.customBusiness = customBusiness;
        return this;
    }
}
