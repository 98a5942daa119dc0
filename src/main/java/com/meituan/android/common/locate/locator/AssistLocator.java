/*
 * Drives an assist location module loaded by reflection. initWithOption picks one of three class
 * names from the option's assist type and instantiates that class. It then calls init, setOption
 * and setOnAssistLocationListener, registering this object as the listener. After that, onStart
 * and onStop forward to startLocate and stopLocate on the instance. The reflected class and
 * instance are the only shared state. Start and stop only log while either is null, which holds
 * until initWithOption gets as far as creating the instance.
 */
package com.meituan.android.common.locate.locator;

import android.content.Context;

import com.meituan.android.common.locate.AssistOption;
import com.meituan.android.common.locate.LocateMarker;
import com.meituan.android.common.locate.util.LogUtils;

/**
 * mars_assist定位
 */
public class AssistLocator extends AbstractLocator implements LocateMarker {

    private Context context;

    private Class<?> holderClass;

    private Object clazzInstance;

    public AssistLocator(Context context) {
        this.context = context;
    }


    @Override
    protected int onStart() {
        startAssist();
        // Returns a fixed 5 whether or not startAssist found an instance or its reflected call
        // failed.
        return 5;
    }

    @Override
    protected void onStop() {
        stopAssist();
    }

    /**
     * 为动态加载之后的mars协议类文件赋值监听
     *
     * @param option Mars服务配置信息
     * @return true 代表配置成功，false代表配置失败
     */
    public boolean initWithOption(final AssistOption option) {

        if (this.context == null) {
            LogUtils.d("AssistLocator assist locator context is null!");
            return false;
        }
        try {
            // An assist type matching no case leaves holderClass unchanged. A previous call's
            // class is then reused; if there is none, newInstance throws a NullPointerException. A
            // null option or null type also throws here. Each of these exceptions ends in the
            // catch below and returns false.
            switch (option.getAssistType()) {

                case "assist_type_amap": {
                    holderClass = Class.forName("com.meituan.locate.assist.mars_amap.MarsAmapLocator");
                    break;
                }
                case "assist_type_tencent": {
                    holderClass = Class.forName("com.meituan.locate.assist.mars_tencent.MarsTencentLocator");
                    break;
                }
                case "assist_type_baidu": {
                    holderClass = Class.forName("com.meituan.locate.assist.mars_baidu.MarsBaiduLocator");
                    break;
                }
            }
            clazzInstance = holderClass.newInstance();

            // Methods are looked up by exact name and parameter type. A missing one throws
            // NoSuchMethodException, and an exception inside the target arrives wrapped in
            // InvocationTargetException. Both return false below, even though clazzInstance may
            // already be assigned.
            holderClass.getMethod("init", Context.class).invoke(clazzInstance, context);
            holderClass.getMethod("setOption", AssistOption.class).invoke(clazzInstance, option);
            holderClass.getMethod("setOnAssistLocationListener", LocateMarker.class).invoke(clazzInstance, this);
        } catch (Exception e) {
            LogUtils.d("AssistLocator assist locator init failed! " + e.getMessage());
            return false;
        }
        LogUtils.d("AssistLocator assist locator init success " + option.getAssistType() + " " + option.getMode() + " "
                + option.getInterval());
        return true;

    }

    /**
     * 启动Mars辅助定位的入口方法
     */
    public void startAssist() {
        if (holderClass == null || clazzInstance == null) {
            LogUtils.d("AssistLocator  holderClass or clazzInstance is null");
            return;
        }
        try {
            // Failures are only logged, so callers cannot tell whether locating started.
            holderClass.getMethod("startLocate").invoke(clazzInstance);
            LogUtils.d("AssistLocator assist locator start locate");
        } catch (Exception e) {
            LogUtils.d("AssistLocator " + e.getMessage());
        }

    }

    /**
     * 停止Mars辅助定位
     */
    public void stopAssist() {
        if (holderClass == null || clazzInstance == null) {
            LogUtils.d("AssistLocator  holderClass or clazzInstance is null");
            return;
        }
        try {
            holderClass.getMethod("stopLocate").invoke(clazzInstance);
            LogUtils.d("AssistLocator assist locator stop locate");
        } catch (Exception e) {
            LogUtils.d("AssistLocator " + e.getMessage());
        }

    }

}
