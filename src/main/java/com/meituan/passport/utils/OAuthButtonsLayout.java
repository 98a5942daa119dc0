/*
 * Fills a LinearLayout with one 43dp square icon for each OAuth login item and reports taps to an
 * optional listener. The constructor copies the items and reads the container's context. build()
 * then renders: it clears the container, chooses side margins from the item count and adds one
 * button per item. Each button gets an OAuthClickListener that calls back into onItemClick here,
 * which forwards to whatever listener is set at tap time, so setListener may be called before or
 * after build().
 */
package com.meituan.passport.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meituan.passport.pojo.OAuthItem;
import com.meituan.passport.plugins.PluginManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OAuthButtonsLayout {

    private List<OAuthItem> items;
    private LinearLayout container;
    private Context context;
    private OnItemClickListener listener;

    public interface OnItemClickListener {

        void onItemClick(OAuthItem item);
    }

    /**
     * The list is copied, so later changes to the caller's list are not rendered, and a null list
     * renders nothing; container must be non-null because its context is read at once.
     */
    public OAuthButtonsLayout(List<OAuthItem> items, LinearLayout container) {
        if (items != null) {
            this.items = new ArrayList<>(items);
        } else {
            this.items = new ArrayList<>();
        }
        this.container = container;
        initContext();
    }

    public OAuthButtonsLayout setListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    private void initContext() {
        context = container.getContext();
    }

    private Context getContext() {
        return context;
    }

    public OAuthButtonsLayout build() {
        render();
        return this;
    }

    private void render() {
        // Clearing first lets build() run again without duplicating buttons.
        container.removeAllViews();
        int count = items != null ? items.size() : 0;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dpToPx(getContext(), 43), DensityUtils.dpToPx(getContext(), 43));

        // Margins go on both sides of every button: 5 items give 43+7.5+7.5 = 58dp per slot, 290dp
        // in total; 4 give 65dp each (260dp), 3 give 68dp (204dp), 2 give 93dp (186dp). Any other
        // count, such as 1 or 6, keeps zero margins.
        switch (count) {
            case 5:
                lp.setMargins(DensityUtils.dpToPx(getContext(), 7.5f), 0, DensityUtils.dpToPx(getContext(), 7.5f), 0);
                break;
            case 4:
                lp.setMargins(DensityUtils.dpToPx(getContext(), 11), 0, DensityUtils.dpToPx(getContext(), 11), 0);
                break;
            case 3:
                lp.setMargins(DensityUtils.dpToPx(getContext(), 12.5f), 0, DensityUtils.dpToPx(getContext(), 12.5f), 0);
                break;
            case 2:
                lp.setMargins(DensityUtils.dpToPx(getContext(), 25), 0, DensityUtils.dpToPx(getContext(), 25), 0);
                break;
        }

        addButtons(container, Collections.unmodifiableList(items), lp);
    }

    private void addButtons(LinearLayout container, List<OAuthItem> items, LinearLayout.LayoutParams lp) {
        for (int idx = 0; idx < items.size(); idx++)
            container.addView(createButton(items.get(idx)), lp);
    }

    private View createButton(OAuthItem item) {
        ImageView button = new ImageView(getContext());
        // A null item still yields a blank ImageView with no image, listener or tag.
        if (null != item) {
            // A missing resource throws NotFoundException, which is swallowed; the button then has
            // no image but still gets its click listener and tag.
            try {
                Drawable drawable;
                if (TextUtils.equals(item.type, "same_account")) {
                    drawable = item.listDrawable == null ? ContextCompat.getDrawable(getContext(), item.imageRes) : item.listDrawable;
                } else if (TextUtils.equals(item.type, "password_free")) {
                    // The operator plugin is asked on every render, so the icon follows the
                    // operator type current at build time.
                    int icon = TextUtils.equals(PluginManager.getInstance().getOperatorPlugin().getOperatorType(), "0") ?
                            item.telephoneRes : item.mobileRes;
                    drawable = ContextCompat.getDrawable(getContext(), icon);
                } else {
                    drawable = ContextCompat.getDrawable(getContext(), item.imageRes);
                }
                button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                button.setImageDrawable(drawable);
            } catch (Resources.NotFoundException ignore) {

            }
            button.setOnClickListener(OAuthClickListener.create(this, item));
            // Tagging with the type lets one button be found in the container through
            // findViewWithTag.
            button.setTag(item.type);
        }
        return button;
    }

    /**
     * Called by OAuthClickListener on each tap; does nothing while no listener is set.
     */
    void onItemClick(OAuthItem item, View view) {
        if (listener != null) {
            listener.onItemClick(item);
        }
    }
}
