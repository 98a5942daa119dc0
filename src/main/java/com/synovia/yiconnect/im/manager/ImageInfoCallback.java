/*
 * Adapts the raw callback to image size results: internalDone0 casts its object to YIImageInfoBean
 * and passes it, with any exception, through dispatchImageInfo to the abstract onImageInfo.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.bean.YIImageInfoBean;
import com.synovia.yiconnect.im.common.YIException;

/**
 * Description: 图片宽高回调
 */

public abstract class ImageInfoCallback extends YICallback {


    public abstract void onImageInfo(YIImageInfoBean infoBean, YIException e);

    protected void dispatchImageInfo(YIImageInfoBean imageInfoBean, YIException e) {
        onImageInfo(imageInfoBean, e);
    }

    @Override
    protected void internalDone0(Object o, YIException e) {
        dispatchImageInfo((YIImageInfoBean) o, e);
    }
}
