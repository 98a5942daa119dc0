/*
 * Routes a three-part alias to a method on a kernel's service object and calls it by reflection.
 * invoke splits the alias and loads the kernel's ServiceRouter by class name. It then resolves the
 * service class, real method name and parameter types, and caches one instance per service
 * identity and one Method per alias. The call receives a fresh CallContext as its first argument,
 * which records timing and result. A background task then sends a metric and a log line when the
 * feature switch or a debuggable build allows it.
 */
package com.meituan.android.nom.lyingkit;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.networklog.NetworkLogger;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.horn.HornListener;
import com.meituan.android.common.horn.HornManager;
import com.meituan.android.nom.base.ServiceRouter;
import com.meituan.android.nom.lyingkit.sniffer.SniffEvent;
import com.meituan.android.nom.lyingkit.sniffer.SniffReporter;
import com.sankuai.android.jarvis.ExecutorFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class ServiceInvoker {
    
    /**
     * Set once by init. If invoke runs before init, the first isDebuggable check sees null and
     * caches false for the life of the process.
     */
    static Context appContext;

    /**
     * Kernel routers are keyed by kernel name, Methods by full alias, and instances by
     * serviceName_apiName.
     */
    private static Map<String, ServiceRouter> serviceCache = new HashMap<>();
    private static Map<String, Method> methodCache = new HashMap<>();
    private static Map<String, Object> instanceCache = new HashMap<>();

    private static final ExecutorService executor = ExecutorFactory.createExecutor("lyingkit-executor", 5);

    /**
     * A repeat call returns at once, and a null context throws before anything is stored. The Horn
     * listener ignores updates, because FeatureSwitch reads the config afresh on each check.
     */
    public static synchronized void init(Context context) {

        if (appContext != null) {
            return;
        }

        if (context == null) {
            throw new RuntimeException("");
        }

        appContext = context.getApplicationContext();

        HornManager.init(appContext);
        HornManager.register("lyingkit_product_Android", new HornListener() {

          @Override
          public void onChanged(boolean b, String s) {

          }
        });
    }

    /**
     * Returns the target method's result, or null on any failure. Failures include a bad alias or
     * null zone, an unresolvable class or method, and an exception thrown by the method.
     * Debuggable builds throw instead for a bad alias or a null zone.
     */
    public static Object invoke(InvokeZone zone, String clientComponentAlias, Object... params) {
        String[] nameArray = parseAlias(clientComponentAlias, zone);
        if (nameArray == null) {
            if (DebugUtil.isDebuggable(appContext)) {
                throw new RuntimeException("传入的alias参数不符合规范，请进行检查：" + clientComponentAlias);
            }
            return null;
        }

        String kernelName = zone != null ? zone.getKernelName() : "";
        String serviceName = nameArray[0];
        String apiName = nameArray[1];
        // Example: "shareAction_shareBySys_share" gives identity "shareAction_shareBySys"; the
        // third part matters only through lookups by the full alias.
        String serviceApiIdentity = serviceName + "_" + apiName;

        Method method = methodCache.get(clientComponentAlias);
        Object serviceInstance = instanceCache.get(serviceApiIdentity);

        String serviceCalzzName = "";
        String apiRealName = "";

        Class serviceCalzz = null;
        // A cached instance supplies its class directly, which skips the router lookup.
        if (serviceInstance != null) {
            serviceCalzz = serviceInstance.getClass();
            serviceCalzzName = serviceCalzz.getName();
        } else {
            serviceCalzz = getServiceClass(kernelName, serviceApiIdentity);
            if (serviceCalzz != null) {
                serviceCalzzName = serviceCalzz.getName();
            }
        }

        if (method != null) {
            apiRealName = method.getName();
        } else {
            // Passes the full alias, which is the key the router's api-name map uses.
            apiRealName = getApiName(kernelName, clientComponentAlias);
        }

        // Names are resolved before the zone check so that any report can carry them.
        SniffEvent event = new SniffEvent(serviceCalzzName, apiRealName, zone, clientComponentAlias);

        if (!checkZone(zone, event)) {
            return null;
        }

        // More than ten arguments is only reported; the call still proceeds.
        checkParams(params);

        // Locks on the shared instance cache, so every thread creating or storing an instance is
        // excluded.
        synchronized (instanceCache) {
            // Re-read under the lock so that two threads that both missed above create only one
            // instance.
            serviceInstance = instanceCache.get(serviceApiIdentity);
            if (serviceInstance == null) {
                if (serviceCalzz != null) {
                    try {
                        // Needs an accessible no-argument constructor; on failure the instance
                        // stays null and is reported.
                        serviceInstance = serviceCalzz.newInstance();
                        instanceCache.put(serviceApiIdentity, serviceInstance);
                    } catch (IllegalAccessException | InstantiationException e) {
                        SniffReporter.report("class_name_error","service的类名错误",event);
                    }
                } else {
                    SniffReporter.report("class_name_null","service的类名为空",event);
                }
            }
        }

        if (serviceInstance == null) {
            SniffReporter.report("method_loader_null", "方法的加载器为空", event);
        }

        synchronized (methodCache) {
            // Same double check as for instances. getDeclaredMethod sees only methods declared on
            // the class itself, with exactly the router's parameter types.
            method = methodCache.get(clientComponentAlias);
            if (method == null && serviceInstance != null) {
                if (!TextUtils.isEmpty(apiRealName)) {
                    try {
                        method = serviceInstance.getClass().getDeclaredMethod(apiRealName, getApiParams(kernelName, clientComponentAlias));
                        methodCache.put(clientComponentAlias, method);
                    } catch (NoSuchMethodException e) {
                        SniffReporter.report("method_name_error","方法名错误",event);
                    }
                } else {
                    SniffReporter.report("method_name_null","方法名为空",event);
                }
            }
        }

        if (method == null) {
            SniffReporter.report("alias_mapping_error","别名与真实名称映射错误",event);
        }

        Object invokeResult = null;
        if (method != null && serviceInstance != null) {

            final Method methodObj = method;
            final String apiRealNameFianl = apiRealName;

            // zone is non-null here because checkZone returned true. A parent context produces a
            // nested CallContext.
            CallContext parentCallerContext = zone.getParentContext();
            final CallContext callContext;
            if (parentCallerContext != null) {
                callContext = new CallContext(parentCallerContext);
            } else {
                callContext = new CallContext();
            }
            
            callContext.setZone(zone)
                    .setApiName(apiName)
                    .setRealApiName(apiRealName)
                    .setParams(params);

            // the call context is passed as the first argument of every service api
            int params2Number = params != null ? params.length : 0;
            // Example: two caller arguments a and b give [callContext, a, b].
            int finalParamsSize = 1 + params2Number;
            Object[] finalParams = new Object[finalParamsSize];
            finalParams[0] = callContext;
            if (params != null) {
                System.arraycopy(params, 0, finalParams, 1, finalParams.length - 1);
            }
            // Microseconds, taken from the monotonic nanoTime clock.
            long beginTime = System.nanoTime() / 1000;

            try {
                // An exception from the method or from access is swallowed: the result stays null
                // and no success is reported.
                invokeResult = methodObj.invoke(serviceInstance, finalParams);
                SniffReporter.reportSuccess("service_invocation_success","服务调用成功");
            } catch (IllegalAccessException | InvocationTargetException e) {
            }

            long finishTime = System.nanoTime() / 1000;
            // The end time is recorded even when the call failed.
            callContext.setResult(invokeResult).setStartTime(beginTime).setEndTime(finishTime);
            final Object resp = invokeResult;

            // Metrics and logging run on the executor, so the switch lookup and sending never
            // delay the caller.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (FeatureSwitch.isVersionEnabled(kernelName, zone.getVersion()) || DebugUtil.isDebuggable(appContext)) {
                        Babel.recordMetric("lyingkit", callContext.getLog(), callContext.getExtras());

                        NetworkLogger.log("<LyingKit><Component:" + zone.getKernelName() + "><class-fun:" + apiRealNameFianl + "><params:" + callContext.getParamsText() + "><result:" + resp + "><log:" + callContext.getLog() + ">", 3);
                    }

                }
            });
        }
        
        return invokeResult;
    }

    // a valid alias consists of exactly three '_'-separated parts
    private static String[] parseAlias(String clientComponentAlias, InvokeZone zone) {

        // An empty alias is reported; any other alias that does not split into exactly three parts
        // returns null without a report. For example, "a_b_" splits into ["a","b"] and is
        // rejected, while "a__b" yields an empty api part and passes.
        String[] nameArray = null;
        if (TextUtils.isEmpty(clientComponentAlias)) {
            SniffReporter.report("alias_info_null","别名信息为空",new SniffEvent("","",zone, ""));
            return nameArray;
        }

        String[] result = clientComponentAlias.split("_");
        if (result != null && result.length == 3) {
            nameArray = result;
        }
        return nameArray;
    }
    
    /**
     * A null zone fails, and throws in debuggable builds. An empty customBusiness is only reported
     * and still passes.
     */
    private static boolean checkZone(InvokeZone zone, SniffEvent event) {
        boolean success = true;
        if (zone == null) {
            SniffReporter.report("zone_object_null","调用区域的类对象为空", event);
            success = false;
            if (DebugUtil.isDebuggable(appContext)) {
                throw new RuntimeException("zone传入不规范：zone为空");
            }
        } else if (TextUtils.isEmpty(zone.getCustomBusiness())) {
            SniffReporter.report("zone_business_null","调用区域的类对象中的customBusiness字段为空", event);
        }
        
        return success;
    }

    /**
     * Returns false above ten arguments; the boundary case of exactly ten passes.
     */
    private static boolean checkParams(Object[] params) {
        if (params != null && params.length > 10) {
            SniffReporter.reportIssue("funcs_params_greaterthan10", "api方法的参数个数大于10");
            return false;
        }
        return true;
    }

    /**
     * Returns null when the kernel cannot be loaded or has no entry for the identity.
     */
    private static Class getServiceClass(String kernelName, String serviceApiIdentity) {

        Class serviceClass = null;
        ServiceRouter serviceRouter = getKernel(kernelName);
        if (serviceRouter != null) {
            serviceClass = serviceRouter.getRealServiceClass(serviceApiIdentity);
        }

        return serviceClass;
    }

    /**
     * Gives "" without a router, or null when the router lacks the alias; invoke treats both as a
     * missing name.
     */
    private static String getApiName(String kernelName, String serviceApiIdentity) {
        String apiName = "";

        ServiceRouter serviceRouter = getKernel(kernelName);
        if (serviceRouter != null) {
            apiName = serviceRouter.getRealApiName(serviceApiIdentity);
        }

        return apiName;
    }

    private static Class[] getApiParams (String kernelName, String serviceApiIdentity) {
        Class[] params = null;

        ServiceRouter serviceRouter = getKernel(kernelName);
        if (serviceRouter != null) {
            params = serviceRouter.getApiParams(serviceApiIdentity);
        }

        return params;
    }

    /**
     * Kernel "share" loads LyingkitKernel_share. A failed load caches nothing, so later calls try
     * again.
     */
    private static ServiceRouter getKernel(String kernelName) {
        ServiceRouter serviceRouter = null;

        synchronized (serviceCache) {
            serviceRouter = serviceCache.get(kernelName);

            if (serviceRouter == null) {
                try {
                    String realName = "com.meituan.android.nom.LyingkitKernel_" + kernelName;
                    serviceRouter = (ServiceRouter) Class.forName(realName).newInstance();
                    if (serviceRouter != null) {
                        serviceCache.put(kernelName, serviceRouter);
                    }

                } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {

                }
            }
        }

        return serviceRouter;
    }
}
