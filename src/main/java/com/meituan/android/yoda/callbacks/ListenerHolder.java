/*
 * Contract for objects that hold one ResultListener, set or cleared through setListener and
 * remove, plus a set of ActivityListener objects.
 */
package com.meituan.android.yoda.callbacks;

import com.meituan.android.yoda.interfaces.ActivityListener;
import com.meituan.android.yoda.interfaces.ResultListener;

import java.util.Set;

/**
 * 管理结果监听器以及多个ActivityListener对象
 */
public interface ListenerHolder {

    void setListener(ResultListener listener);

    boolean remove(ResultListener listener);

    void addListener(ActivityListener listener);

    void removeListener(ActivityListener listener);

    Set<? extends ActivityListener> getListeners();
}
