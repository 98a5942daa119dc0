/*
 * Callback interface with a single no-argument method, called when something changes.
 */
package com.sankuai.android.favorite.rx.listener;

public interface ChangeListener {
    void onChanged();
}
