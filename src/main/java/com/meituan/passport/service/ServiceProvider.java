package com.meituan.passport.service;

// 提供 service 的接口
public interface ServiceProvider {
    PassportService getService();
}
