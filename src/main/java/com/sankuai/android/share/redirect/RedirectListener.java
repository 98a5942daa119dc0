/*
 * Share listener that adds an onRedirect callback to those of OnShareListener.
 */
package com.sankuai.android.share.redirect;

import com.sankuai.android.share.interfaces.OnShareListener;

public interface RedirectListener extends OnShareListener {
    void onRedirect();
}
