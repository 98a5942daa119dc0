package com.zallerex.mobikeapp.sync;

import java.util.Map;

/**
 * getFlags is a bit mask matched against trigger values.
 */
public interface SyncRequest {
    // 是否允许本地参数控制服务开关
    boolean isAllowed();
    // 当前trigger方式是否允许执行请求
    int getFlags();
    // 距离上次请求的间隔 - 毫秒
    long getMinIntervalMs();
    // 请求服务的 url
    String getUrl();
    // 请求参数
    Map<String, Object> getParams();
}
