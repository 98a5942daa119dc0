package com.dianping.titansadapter;

import com.dianping.titans.js.JsResult;
import com.dianping.titans.js.ResultCallback;
import com.dianping.titansmodel.BaseResult;
import com.dianping.titansmodel.ChannelResult;
import com.dianping.titansmodel.CityInfoResult;
import com.dianping.titansmodel.FingerprintResult;
import com.dianping.titansmodel.UserInfoResult;
import com.dianping.titansmodel.apimodel.BindAccountParams;
import com.dianping.titansmodel.apimodel.CompressParams;
import com.dianping.titansmodel.apimodel.FingerprintParams;
import com.dianping.titansmodel.apimodel.LocalIdsParams;
import com.dianping.titansmodel.apimodel.PayParams;
import com.dianping.titansmodel.apimodel.ShareParams;

import org.json.JSONObject;

/**
 * Titans中需要Native提供的API
 * 用户需要实现接口
 */
public interface TitansApi {

    /**
     * 分享
     */
    void share(ShareParams params, ResultCallback<ChannelResult> cb);

    /**
     * 分享图片
     */
    void shareImage(JSONObject data, ResultCallback<ChannelResult> cb);

    /**
     * 登录
     */
    void login(ResultCallback<BaseResult> cb);

    /**
     * 登出
     */
    void logout(ResultCallback<BaseResult> cb);

    /**
     * 获取用户信息
     */
    void getUserInfo(ResultCallback<UserInfoResult> cb);

    /**
     * 获取城市信息
     */
    void getCityInfo(ResultCallback<CityInfoResult> cb);

    /**
     * 获取用户位置信息
     */
    void getLocation(JSONObject data, ResultCallback<JsResult> cb);

    /**
     *
     * 停止定位
     */
    void stopLocating();

    /**
     * 上传图片接口
     */
    void uploadPhoto(LocalIdsParams params, ResultCallback<Object> cb);

    /**
     * 图片下载
     */
    void downloadImage(CompressParams params, ResultCallback<Object> cb);

    /**
     * 绑定
     */
    void bindAccount(BindAccountParams params, ResultCallback<Object> cb);

    /**
     * 进行支付
     */
    void pay(PayParams params, ResultCallback<Object> cb);

    /**
     * 获取指纹
     */
    void getFingerprint(FingerprintParams params , ResultCallback<FingerprintResult> cb);

    /**
     * 按 action 分发未单独提供接口的操作
     */
    void dispatchAction(int action, JSONObject data, ResultCallback<JsResult> cb);

    /**
     * 是否使用 web 实现，默认不使用
     */
    boolean useWebHandler(int apiType);

    /**
     * 是否使用 native 实现，默认使用
     */
    boolean useNativeHandler(int apiType);

}
