/*
 * Horizontal strip of equal-width tabs built from a list of TabModel. setModels copies the list
 * and rebuilds one TabItemView per model, keeping models and itemViews index-aligned. A click
 * highlights the tapped cell, unhighlights the rest and passes its index and model to the
 * listener. setSelectedItem highlights by tabId instead.
 */
package com.zallerex.mobikeapp.car.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

import java.util.ArrayList;
import java.util.List;

public class TabsView extends LinearLayout implements View.OnClickListener {
    /**
     * Kept index-aligned with itemViews: entry i is the model for the view at position i, which
     * onClick relies on.
     */
    private List<TabModel> models = new ArrayList<>();
    private List<TabItemView> itemViews = new ArrayList<>();
    private OnTabClickListener listener;

    /**
     * One tab cell inflated from index_tag_item. Highlighting puts the top_tab_select drawable
     * behind the label and unhighlighting removes any background, so each new cell starts plain.
     */
    class TabItemView extends FrameLayout {
        private TextView label;

        public TabItemView(Context context) {
            this(context, null);
        }

        public TabItemView(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public TabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            LayoutInflater.from(getContext()).inflate(R.layout.index_tag_item, this, true);
            label = findViewById(R.id.index_tag_txt);
            setHighlighted(false);
        }

        public void setLabel(String title) {
            label.setText(title);
        }

        public void setHighlighted(boolean bool) {
            if (bool) {
                label.setBackgroundResource(R.drawable.top_tab_select);
            } else {
                label.setBackground(null);
            }
        }
    }


    public TabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public TabsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Copies the given list's entries, so later adds or removes on the caller's list don't change
     * the tabs; null leaves no tabs. Any earlier highlight is lost because every cell is
     * recreated.
     */
    public void setModels(List<TabModel> models) {
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
        }
        rebuildItems();
    }

    private void rebuildItems() {
        removeAllViews();
        itemViews.clear();
        for (int index = 0; index < models.size(); index++) {
            TabItemView itemView = new TabItemView(getContext());
            itemView.setLabel(models.get(index).title);
            itemViews.add(itemView);
            itemView.setOnClickListener(this);
            addView(itemView, getParam());
        }
    }

    private LinearLayout.LayoutParams getParam() {
        // Width 0 with weight 1 splits the strip evenly; e.g. three tabs on a 300 px wide view get
        // 100 px each.
        return new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
    }

    @Override
    public void onClick(View view) {
        // update uis
        for (int i = 0; i < itemViews.size(); i++) {
            // Views are matched by reference, so only the tapped cell stays highlighted, and the
            // listener gets that cell's index and the model at the same index.
            itemViews.get(i).setHighlighted(view == itemViews.get(i));
            if (view == itemViews.get(i) && listener != null) {
                listener.onTabClick(i, models.get(i));
            }
        }
    }

    public void setSelectedItem(int id){
        if (models == null) return;
        // an unknown id leaves the index past the end, so no tab stays highlighted
        int index = models.size();
        // With duplicate tabIds the first match wins. For example, ids 5, 7, 9 with id 7 give
        // index 1, which highlights only the second cell.
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).tabId == id) {
                index = i;
                break;
            }
        }
        if (index < 0) return;
        // Unlike onClick, this does not call the listener.
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setHighlighted(i == index);
        }
    }

    public void setTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public interface OnTabClickListener {
        void onTabClick(int index, TabModel model);
    }
}
