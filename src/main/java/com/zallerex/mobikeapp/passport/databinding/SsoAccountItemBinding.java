/*
 * Binds one SSO account row, an avatar, a name and a description inside a RelativeLayout, all
 * filled from a single SsoLoginWithPhoneData value. setUserInfo, or setVariable with id 3, stores
 * the value, sets dirty bit 0 and requests a rebind. executeBindings then copies and clears the
 * flags under the lock; if bit 0 or bit 1 is set, it reads the name, avatar URL, description and
 * source and pushes them into the views. The avatar's error drawable is chosen from the source,
 * and AvatarLoader performs the image load itself.
 */
package com.zallerex.mobikeapp.passport.databinding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.passport.R;
import com.zallerex.mobikeapp.passport.activity.ISsoBaseFragment;
import com.zallerex.mobikeapp.passport.util.AvatarLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class SsoAccountItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because no view is located by id here. The four views are found through the tags the
     * layout gives them, and the constructor clears each tag once it has taken the reference.
     */
    private static final SparseIntArray sViewsWithIds = null;
    public final TextView accountName;
    public final CircleImageView avatarImage;
    private final RelativeLayout rootLayout;
    private ISsoBaseFragment.SsoLoginWithPhoneData userInfo;
    // bit 0: userInfo changed, bit 1: everything invalidated
    private long dirtyFlags = -1;
    public final TextView accountDesc;

    public SsoAccountItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.accountName = (TextView) bindings[3];
        this.accountName.setTag(null);
        this.avatarImage = (CircleImageView) bindings[1];
        this.avatarImage.setTag(null);
        this.accountDesc = (TextView) bindings[2];
        this.accountDesc.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Uses bit 1 rather than bit 0, so a full invalidation stays distinct from a userInfo
            // change, while the mask 3 in executeBindings accepts either one.
            this.dirtyFlags = 2;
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

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 3:
                setUserInfo((ISsoBaseFragment.SsoLoginWithPhoneData) variable);
                return true;
        }
        return false;
    }

    public void setUserInfo(ISsoBaseFragment.SsoLoginWithPhoneData userInfo) {
        this.userInfo = userInfo;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String userInfoName = null;
        String userInfoAvatar = null;
        String userInfoDesc = null;
        String userInfoSsoType = null;
        boolean userInfoIsWechatAccount = false;
        int avatarImageAvatarResDrawable = 0;
        Drawable avatarImageAvatarErrorDrawable = null;
        ISsoBaseFragment.SsoLoginWithPhoneData userInfo = this.userInfo;
        // Example: invalidateAll sets the flags to 2 and a later setUserInfo ORs in 1, so the copy
        // is 3 and one pass handles both. With a null userInfo every string stays null and the
        // source check is false, so the views get null text and the qq_login_icon fallback.
        if ((dirtyFlags & 3) != 0) {
            if (userInfo != null) {
                userInfoDesc = userInfo.getSsoDesc();
                userInfoName = userInfo.getUserName();
                userInfoSsoType = userInfo.getSource();
                userInfoAvatar = userInfo.getAvatarUrl();
            }

            // Calling equals on the literal keeps this check null-safe when there is no userInfo
            // or no source.
            userInfoIsWechatAccount = "WX_APP".equals(userInfoSsoType);
            if ((dirtyFlags & 3) != 0) {
                if (userInfoIsWechatAccount) {
                    dirtyFlags |= 8;
                } else {
                    dirtyFlags |= 4;
                }
            }

            // fallback avatar depends on the SSO platform
            avatarImageAvatarResDrawable = userInfoIsWechatAccount ? R.drawable.wechat_loging_icon : R.drawable.qq_login_icon;
            avatarImageAvatarErrorDrawable = getDrawableFromResource(this.avatarImage, avatarImageAvatarResDrawable);
        }

        if ((dirtyFlags & 3) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.accountName, userInfoName);
            AvatarLoader.loadAvatar(this.avatarImage, userInfoAvatar, avatarImageAvatarErrorDrawable);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.accountDesc, userInfoDesc);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
