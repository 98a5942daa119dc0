/*
 * Declares the camera/storage, location and QR-scanner requests a host must handle; the nested
 * class holds a static applyDefaults hook whose body is empty.
 */
package com.zallerex.android.app;

import android.content.Intent;

/**
 * 处理权限申请
 */
public interface PermissionsProvider {
    /**
     * 请求相机和存储访问权限
     * @param cameraIntent 包含相机Intent
     * @param requestCode 请求码
     */
    void requestCameraAndReadExternalPermissionWithRequest(Intent cameraIntent, int requestCode);

    /**
     * 请求定位权限
     */
    void requestLocationPermission();

    /**
     * 打开二维码扫描界面
     */
    void openQrScanner();

    final class PermissionsProviderDefaults {
        public static void applyDefaults(PermissionsProvider provider) {

        }
    }
}
