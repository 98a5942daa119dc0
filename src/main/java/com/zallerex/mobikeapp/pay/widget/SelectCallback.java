/*
 * Single-method callback that reports a selected integer money amount.
 */
package com.zallerex.mobikeapp.pay.widget;

import mt.protect.MTProtect;

@MTProtect(
        withInner = true
)
public interface SelectCallback {
    void onSelected(int money);
}
