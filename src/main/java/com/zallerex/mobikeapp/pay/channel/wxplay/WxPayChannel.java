/*
 * Declares a pay channel whose behaviour lives entirely in native methods, registered with
 * Installer at class initialization. The constructor is private, so instances can only be created
 * from inside the class, and the public static instance field can hold one.
 */
package com.zallerex.mobikeapp.pay.channel.wxplay;

import android.app.Activity;

import com.zallerex.common.model.wx.WXPrepayInfo;
import com.zallerex.mobikeapp.pay.channel.AbstractPayChannel;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import mt.protect.Installer;

public class WxPayChannel extends AbstractPayChannel {
    public static WxPayChannel instance;

    static {
        Installer.installClass(WxPayChannel.class, 4194309);
    }

    private WxPayChannel() {
    }

    public static native WxPayChannel d();

    @Override
    public native void pay(Activity activity, String orderInfo);

    public native void a(Activity activity, WXPrepayInfo wxPrepayInfo);

    public native PayReq a(WXPrepayInfo wxPrepayInfo);

    public native void a(BaseResp baseResp);
}
