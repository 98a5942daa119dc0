package com.zallerex.android.app;

import com.squareup.picasso.Picasso;

/**
 * Picasso提供者
 */
public interface PicassoProvider {
    /**
     * 获取Picasso
     */
    Picasso getPicasso();

    /**
     * 获取一个安全的Picasso
     */
    Picasso getSafePicasso();
}
