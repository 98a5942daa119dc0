/*
 * Gives typed access to the views of a deposit choice screen: a toolbar, a title text and a
 * message text, a radio group holding two framed check boxes, and a confirm button. The
 * constructor walks the inflated tree once through mapBindings, which fills a ten-slot array using
 * the id table built in the static block, then casts each slot into a field. The layout binds no
 * variables or expressions. Because of that, the invalidate, pending and execute methods only set,
 * test and clear one dirty flag under the object's lock.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zallerex.mobikeapp.ui.ZallerexButton;
import com.synovia.yi.R;

public class DepositTypeBinding extends ViewDataBinding {
    /**
     * Null because this layout includes no other layouts, so mapBindings fills slots only from
     * binding tags and the id table below.
     */
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the bindings array; slot 0 is kept for the root, so the ids
     * take slots 1 to 9.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ZallerexButton btnOk;
    public final CheckBox bikeCheckBox;
    public final TextView contentMsgText;
    public final TextView contentTitleText;
    public final LinearLayout frameBike;
    public final LinearLayout frameMocar;
    public final RadioGroup depositTypeGroup;
    public final CheckBox mocarCheckBox;
    /**
     * Starting at -1 sets every bit, so a new binding reports pending work until executeBindings
     * first clears it.
     */
    private long mDirtyFlags = -1;
    private final LinearLayout rootLayout;
    public final Toolbar toolbar;

    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_content_title, 2);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_content_msg, 3);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.rg_deposit_type, 4);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.frame_bike, 5);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.cb_title_bike, 6);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.frame_mocar, 7);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.cb_title_mocar, 8);
        sViewsWithIds.put(R.id.btn_ok, 9);
    }

    public DepositTypeBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 means no observable local fields, which is why onFieldChange has nothing to
        // handle.
        super(bindingComponent, root, 0);
        // Ten slots hold the root plus nine ids; if a listed id is absent from the inflated tree,
        // its slot stays null and so does the matching field.
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.btnOk = (ZallerexButton) bindings[9];
        this.bikeCheckBox = (CheckBox) bindings[6];
        this.mocarCheckBox = (CheckBox) bindings[8];
        this.frameBike = (LinearLayout) bindings[5];
        this.frameMocar = (LinearLayout) bindings[7];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the binding tag that mapBindings used to find the root, leaving that view's tag
        // free.
        this.rootLayout.setTag(null);
        this.depositTypeGroup = (RadioGroup) bindings[4];
        this.toolbar = (Toolbar) bindings[1];
        this.contentMsgText = (TextView) bindings[3];
        this.contentTitleText = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
