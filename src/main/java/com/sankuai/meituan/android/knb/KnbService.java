/*
 * A single-method contract: each container service does its setup in init and is given a context.
 */
package com.sankuai.meituan.android.knb;

import android.content.Context;

/**
 * A service of the web container that the ServiceLoader lists; RouterManager inits each once.
 */
public interface KnbService {
    void init(Context context);
}
