/*
 * Click listener that binds one OAuth item to its OAuthButtonsLayout and, on each tap, hands the
 * item and tapped view to the layout's onItemClick, which notifies the layout's listener.
 */
package com.meituan.passport.utils;

import android.view.View;

import com.meituan.passport.pojo.OAuthItem;

final class OAuthClickListener implements View.OnClickListener {

    private final OAuthButtonsLayout owner;

    private final OAuthItem item;

    private OAuthClickListener(OAuthButtonsLayout owner, OAuthItem item) {
        this.owner = owner;
        this.item = item;
    }

    public static View.OnClickListener create(OAuthButtonsLayout owner, OAuthItem item) {
        return new OAuthClickListener(owner, item);
    }

    @Override
    public void onClick(View v) {
        owner.onItemClick(item, v);
    }

}
