/*
 * Lets ServiceInvoker turn an alias into a class, a method name and parameter types.
 */
package com.meituan.android.nom.base;

public interface ServiceRouter
{
    Class getRealServiceClass(String serviceName);

    String getRealApiName(String serviceApiIdentity);

    Class[] getApiParams(String serviceApiIdentity);
}
