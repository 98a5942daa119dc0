/*
 * Shared base for passport request services: it stores the request parameters, the result
 * callbacks, an exception converter and weak references to the hosting activity or fragment. A
 * caller sets these first. Then execute, or a click through onClick, checks and locks the
 * parameters and calls the subclass's start, which builds and sends the network call. Subclasses
 * reach the host through getActivity and getFragment, which yield null once the host is gone,
 * detached or finishing. They build their error handling with the build...ErrorHandler helpers.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meituan.passport.converter.ApiExceptionHandler;
import com.meituan.passport.converter.ResultCallback2;
import com.meituan.passport.handler.chain.HandlerChain;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.FragmentExceptionHandler;
import com.meituan.passport.handler.exception.FragmentRetryHandler;
import com.meituan.passport.pojo.request.RequestParams;

import java.lang.ref.WeakReference;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class BaseRequestService<T extends RequestParams, R> implements PassportService<T, R> {

    /**
     * 接口请求的参数
     */
    protected T request;
    /**
     * 接口的网络结果回调类
     */
    private ResultCallback2<R> callback;
    /**
     * 备用回调, 传给恢复处理器和人脸采集服务
     */
    private ResultCallback2 fallbackCallback;
    /**
     * Weak references, so a pending service does not keep a destroyed activity or fragment
     * reachable; either may be set, and in getActivity the activity reference takes priority.
     */
    private WeakReference<FragmentActivity> activityRef;
    private WeakReference<Fragment> fragmentRef;
    /**
     * 传给异常处理器的转换器
     */
    private ApiExceptionHandler converter;

    @Override
    public void setActivity(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void setFragment(Fragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void setRequest(T request) {
        this.request = request;
    }

    @Override
    public void onClick(View v) {
        // A click runs the same path as execute, so the service itself can serve as a view's click
        // listener.
        execute();
    }

    /**
     * 参数校验通过后锁定参数并发起请求
     */
    @Override
    public void execute() {
        // request must be set beforehand, as it is dereferenced unguarded; when checkParams
        // returns false, nothing is locked or sent.
        if (request.checkParams()) {
            // Runs only after a passing check, and always before start builds the request.
            request.lockParams();
            start();
        }
    }

    /**
     * Sends the request; runs once the parameters passed their check and are locked.
     */
    protected abstract void start();

    public ResultCallback2<R> getCallback() {
        return callback;
    }

    @Override
    public void setCallback(ResultCallback2<R> callback) {
        this.callback = callback;
    }

    public ApiExceptionHandler getConverter() {
        return converter;
    }

    @Override
    public void setConverter(ApiExceptionHandler converter) {
        this.converter = converter;
    }

    @Override
    public void setFallbackCallback(ResultCallback2 fallbackCallback) {
        this.fallbackCallback = fallbackCallback;
    }

    public ResultCallback2 getFallbackCallback() {
        return fallbackCallback;
    }

    /**
     * A no-op hook that subclasses may override to react to a result.
     */
    public void onResult(Object result) {
        // 默认不处理结果
    }

    /**
     * Resolution order: a set activityRef is used alone, even after it has been cleared; only when
     * it was never set does the fragment's activity serve, and only while the fragment is added.
     * Example: activityRef unset and an added fragment with a running activity gives that
     * activity; the same fragment after detaching gives null.
     */
    protected FragmentActivity getActivity() {
        FragmentActivity activity = null;
        if (activityRef != null) {
            activity = activityRef.get();
        } else if (fragmentRef != null) {
            Fragment myFragment = fragmentRef.get();
            if (myFragment != null && myFragment.isAdded()) {
                activity = myFragment.getActivity();
            }
        }
        // activity 正在结束时返回 null
        return activity != null && !activity.isFinishing() ? activity : null;
    }

    /**
     * Returns the fragment only while it is still referenced and added; a detached or collected
     * fragment gives null.
     */
    protected Fragment getFragment() {
        if (fragmentRef != null) {
            Fragment myFragment = fragmentRef.get();
            if (myFragment != null && myFragment.isAdded()) {
                return myFragment;
            }
        }
        return null;
    }

    /**
     * 根据网络结果中出现的异常进行错误处理的执行类
     */
    protected ExceptionHandler buildActivityErrorHandler(FragmentActivity activity) {
        // Pairs a FragmentExceptionHandler with a FragmentRetryHandler, each given getConverter()
        // at build time, so setConverter must come before building.
        return HandlerChain.create().add(new FragmentExceptionHandler(activity, getConverter()))
                .add(new FragmentRetryHandler(activity
                        , getConverter())).build();
    }

    /**
     * The same chain, but the FragmentExceptionHandler also receives bizCode, such as 100 from
     * AccountLoginService or 200 from SmsVerifyService.
     */
    protected ExceptionHandler buildActivityErrorHandler(FragmentActivity activity, int bizCode) {
        return HandlerChain.create().add(new FragmentExceptionHandler
                (activity, getConverter(), bizCode)).add(new FragmentRetryHandler(activity
                , getConverter())).build();
    }

    /**
     * Fragment-hosted variant: both handlers are built from the fragment instead of an activity,
     * with no bizCode.
     */
    protected ExceptionHandler buildFragmentErrorHandler(Fragment fragment) {
        return HandlerChain.create().add(new FragmentExceptionHandler
                (fragment, getConverter())).add(new FragmentRetryHandler(fragment
                , getConverter())).build();
    }

}
