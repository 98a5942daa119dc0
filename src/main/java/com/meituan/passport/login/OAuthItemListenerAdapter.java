/*
 * Forwards each button tap from OAuthButtonsLayout to the owning OAuthFragment's handleItemClick.
 * The layout sees only the listener interface, and the fragment's method stays package-private.
 */
package com.meituan.passport.login;

import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.utils.OAuthButtonsLayout;

/**
 * OAuth适配器
 */
final class OAuthItemListenerAdapter implements OAuthButtonsLayout.OnItemClickListener {

    private final OAuthFragment fragment;

    private OAuthItemListenerAdapter(OAuthFragment fragment) {
        this.fragment = fragment;
    }

    public static OAuthButtonsLayout.OnItemClickListener create(OAuthFragment fragment) {
        return new OAuthItemListenerAdapter(fragment);
    }

    @Override
    public void onItemClick(OAuthItem item) {
        fragment.handleItemClick(item);
    }
}
