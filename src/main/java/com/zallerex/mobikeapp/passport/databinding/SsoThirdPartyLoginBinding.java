/*
 * Holds the views of the third-party login panel: a caption, two divider views and two image
 * buttons for the platform logins. It binds no data, so apart from finding the six views through
 * mapBindings its only state is the dirty flag. SsoLoginBinding includes it as a panel and reaches
 * its invalidateAll, hasPendingBindings and executeBindings through the parent.
 */
package com.zallerex.mobikeapp.passport.databinding;

import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zallerex.mobikeapp.passport.R;

public class SsoThirdPartyLoginBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final ImageButton qqLoginButton;
    public final ImageButton wechatLoginButton;
    private final ConstraintLayout rootLayout;
    private long dirtyFlags = -1;
    public final TextView ssoText;
    public final View dividerLeft;
    public final View dividerRight;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.sso_text, 1);
        // The divider ids view1 and view2 land in slots 2 and 3, which the constructor reads as
        // dividerLeft and dividerRight.
        sViewsWithIds.put(R.id.view1, 2);
        sViewsWithIds.put(R.id.view2, 3);
        sViewsWithIds.put(R.id.btn_wechat_login, 4);
        sViewsWithIds.put(R.id.btn_qq_login, 5);
    }

    public SsoThirdPartyLoginBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.qqLoginButton = (ImageButton) bindings[5];
        this.wechatLoginButton = (ImageButton) bindings[4];
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.ssoText = (TextView) bindings[1];
        this.dividerLeft = (View) bindings[2];
        this.dividerRight = (View) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * Any variable id is accepted and dropped, since nothing in this layout reads data.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    /**
     * Only clears the flags, so after the parent's pass this panel no longer reports pending
     * bindings.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
