/*
 * Exposes the views of a wallet card layout: a no-card frame with its image, and a card group with
 * an image, name, logo, two status lines, and expiry and gift messages. Ten ids map to slots 1 to
 * 10, and a ConstraintLayout root sits at slot 0. There are no variables, includes or observed
 * fields, so the binding's only state is one dirty bit under the instance lock.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.widget.ShapeImageView;

public class WalletCardBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Pending-work bits, read and written only inside synchronized(this).
     */
    private long mDirtyFlags;
    public final RelativeLayout walletCard;
    public final TextView walletCardExpireMessage;
    public final TextView walletCardGiftMessage;
    public final ShapeImageView walletCardImage;
    public final TextView walletCardLogo;
    public final TextView walletCardName;
    public final FrameLayout walletCardNoCard;
    public final TextView walletCardStatus;
    public final TextView walletCardStatus2;
    public final ConstraintLayout rootLayout;
    public final ShapeImageView walletNoCardImage;
    
    static {
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(R.id.wallet_card_no_card, 1);
        WalletCardBinding.sViewsWithIds.put(R.id.wallet_no_card_image, 2);
        WalletCardBinding.sViewsWithIds.put(R.id.wallet_card, 3);
        WalletCardBinding.sViewsWithIds.put(R.id.wallet_card_image, 4);
        WalletCardBinding.sViewsWithIds.put(R.id.wallet_card_name, 5);
        WalletCardBinding.sViewsWithIds.put(R.id.wallet_card_logo, 6);
        WalletCardBinding.sViewsWithIds.put(R.id.wallet_card_status, 7);
        WalletCardBinding.sViewsWithIds.put(R.id.wallet_card_status_2, 8);
        WalletCardBinding.sViewsWithIds.put(R.id.wallet_card_expire_message, 9);
        WalletCardBinding.sViewsWithIds.put(R.id.wallet_card_gift_message, 10);
    }
    
    public WalletCardBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1L;
        // Length 11: the root plus ten ids.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 11, WalletCardBinding.sIncludes, WalletCardBinding.sViewsWithIds);
        this.walletCard = (RelativeLayout)bindings[3];
        this.walletCardExpireMessage = (TextView)bindings[9];
        this.walletCardGiftMessage = (TextView)bindings[10];
        this.walletCardImage = (ShapeImageView)bindings[4];
        this.walletCardLogo = (TextView)bindings[6];
        this.walletCardName = (TextView)bindings[5];
        this.walletCardNoCard = (FrameLayout)bindings[1];
        this.walletCardStatus = (TextView)bindings[7];
        this.walletCardStatus2 = (TextView)bindings[8];
        // Slot 0 is the root, so the layout's top element must be a ConstraintLayout or this cast
        // fails.
        this.rootLayout = (ConstraintLayout)bindings[0];
        // Clears the root's layout tag; setRootTag below stores this binding on the root.
        this.rootLayout.setTag(null);
        this.walletNoCardImage = (ShapeImageView)bindings[2];
        this.setRootTag(view);
        this.invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns the only bit this binding uses.
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero from construction until executeBindings first clears it.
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
            // Snapshot and clear under the lock, so a later invalidateAll marks the binding dirty
            // again.
            final long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }
}
