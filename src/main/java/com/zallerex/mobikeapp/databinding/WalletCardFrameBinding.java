/*
 * Exposes the same wallet card views under the same ten ids as WalletCardBinding, but the root at
 * slot 0 is a FrameLayout instead of a ConstraintLayout. The fields cover a no-card frame with its
 * image and a card group with an image, name, logo, two status lines, and expiry and gift
 * messages. There are no variables or includes, and one dirty bit under the instance lock is the
 * only state.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.widget.ShapeImageView;

public class WalletCardFrameBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Pending-work bits, touched only inside synchronized(this).
     */
    private long mDirtyFlags;
    public final FrameLayout rootLayout;
    public final RelativeLayout walletCard;
    public final TextView walletCardExpireMessage;
    public final TextView walletCardGiftMessage;
    public final ShapeImageView walletCardImage;
    public final TextView walletCardLogo;
    public final TextView walletCardName;
    public final FrameLayout walletCardNoCard;
    public final TextView walletCardStatus;
    public final TextView walletCardStatus2;
    public final ShapeImageView walletNoCardImage;
    
    static {
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(R.id.wallet_card_no_card, 1);
        WalletCardFrameBinding.sViewsWithIds.put(R.id.wallet_no_card_image, 2);
        WalletCardFrameBinding.sViewsWithIds.put(R.id.wallet_card, 3);
        WalletCardFrameBinding.sViewsWithIds.put(R.id.wallet_card_image, 4);
        WalletCardFrameBinding.sViewsWithIds.put(R.id.wallet_card_name, 5);
        WalletCardFrameBinding.sViewsWithIds.put(R.id.wallet_card_logo, 6);
        WalletCardFrameBinding.sViewsWithIds.put(R.id.wallet_card_status, 7);
        WalletCardFrameBinding.sViewsWithIds.put(R.id.wallet_card_status_2, 8);
        WalletCardFrameBinding.sViewsWithIds.put(R.id.wallet_card_expire_message, 9);
        WalletCardFrameBinding.sViewsWithIds.put(R.id.wallet_card_gift_message, 10);
    }
    
    public WalletCardFrameBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1L;
        // Length 11: the root plus ten ids.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 11, WalletCardFrameBinding.sIncludes, WalletCardFrameBinding.sViewsWithIds);
        this.walletCard = (RelativeLayout)bindings[3];
        this.walletCardExpireMessage = (TextView)bindings[9];
        this.walletCardGiftMessage = (TextView)bindings[10];
        this.walletCardImage = (ShapeImageView)bindings[4];
        this.walletCardLogo = (TextView)bindings[6];
        this.walletCardName = (TextView)bindings[5];
        this.walletCardNoCard = (FrameLayout)bindings[1];
        this.walletCardStatus = (TextView)bindings[7];
        this.walletCardStatus2 = (TextView)bindings[8];
        // Slot 0 is the root, so this layout's top element must be a FrameLayout for the cast to
        // succeed.
        this.rootLayout = (FrameLayout)bindings[0];
        // Clears the root's layout tag before setRootTag stores this binding there.
        this.rootLayout.setTag(null);
        this.walletNoCardImage = (ShapeImageView)bindings[2];
        this.setRootTag(view);
        this.invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns the single bit this binding uses.
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero means invalidateAll has run since the last executeBindings.
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }
    
    @Override
    public boolean setVariable(final int variableId, final Object value) {
        return true;
    }
    
    @Override
    protected void executeBindings() {
        synchronized (this) {
            final long mDirtyFlags = this.mDirtyFlags;
            // Snapshot and clear under the lock, so invalidation that happens later is not lost.
            this.mDirtyFlags = 0L;
        }
    }
}
