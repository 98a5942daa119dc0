package com.zallerex.app.network.interceptors;

import java.util.Map;

/**
 * 获取请求头的工具
 */
public interface HeaderSource {

    /**
     * 获取请求头信息
     * @return Map
     */
    Map<String,String> getHeaders();
}
