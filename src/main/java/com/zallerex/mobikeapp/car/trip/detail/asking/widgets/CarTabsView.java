/*
 * Shows a horizontal row of equal-width tabs, one per TripPriceBean, and marks one of them as
 * selected. setModels replaces the list and rebuilds the tabs, then clicks the first one, so the
 * default selection and the listener call both go through onClick. The tabs list and the models
 * list share indexes because both are filled in the same loop. onClick reports the clicked index
 * with its model to the OnTabClickListener.
 */
package com.zallerex.mobikeapp.car.trip.detail.asking.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.car.api.response.TripPriceBean;

import java.util.ArrayList;
import java.util.List;

public class CarTabsView extends LinearLayout implements View.OnClickListener{
    private List<TabItemView> tabs;
    private List<TripPriceBean> models;
    private OnTabClickListener tabClickListener;

    public CarTabsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tabs = new ArrayList<>();
        setOrientation(HORIZONTAL);
    }

    public CarTabsView(Context context) {
        this(context,null);
    }

    public CarTabsView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * models must not be null, because rebuildTabs reads its size. An empty list leaves no tabs
     * and fires no selection. Set the listener first if it should hear the default selection of
     * index 0.
     */
    public void setModels(List<TripPriceBean> models){
        this.models = models;
        rebuildTabs();
    }

    private void rebuildTabs(){
        this.removeAllViews();
        tabs.clear();
        for(int i = 0; i < models.size(); i++) {
            TabItemView tabItemView = new TabItemView(getContext());
            tabItemView.setTitle(models.get(i).getCarTypeName());
            tabs.add(tabItemView);
            tabItemView.setOnClickListener(this);
            addView(tabItemView,getParam());
        }
        // select the first tab by default
        if (tabs.size() > 0){
            tabs.get(0).performClick();
        }
    }

    private LayoutParams getParam(){
        // Width 0 with weight 1 gives every tab an equal share of the row; with three models each
        // tab takes a third.
        return new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
    }

    @Override
    public void onClick(View v) {
        // Every tab is updated, not only the clicked one, so the previous selection is cleared.
        // Clicking the second of three tabs unselects tabs 0 and 2, selects tab 1 and calls
        // onTabSelected(1, models.get(1)).
        for(int i = 0; i < tabs.size(); i++){
            tabs.get(i).setSelectedState(v == tabs.get(i));
            if (v == tabs.get(i) && tabClickListener != null){
                tabClickListener.onTabSelected(i,models.get(i));
            }
        }
    }

    public void setTabClickListener(OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    class TabItemView extends FrameLayout {
        private View selectionTag;
        private TextView label;

        public TabItemView(Context context) {
            this(context,null);
        }

        public TabItemView(Context context, AttributeSet attrs) {
            this(context, attrs,0);
        }

        public TabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            LayoutInflater.from(getContext()).inflate(R.layout.ridehailing_asking_car_button,this,true);
            label = (TextView) findViewById(R.id.ridehailing_asking_car_text);
            selectionTag = findViewById(R.id.ridehailing_asking_car_tag);
            // Tabs start unselected; rebuildTabs then selects the first one through a click.
            setSelectedState(false);
        }

        public void setTitle(String label){
            this.label.setText(label);
        }

        public void setSelectedState(boolean selected){
            // Selection shows the tag view and switches the label between two fixed colours; the
            // unselected state hides the tag with GONE so it takes no space.
            if (selected) {
                selectionTag.setVisibility(VISIBLE);
                label.setTextColor(Color.parseColor("#373c43"));
            }else{
                selectionTag.setVisibility(GONE);
                label.setTextColor(Color.parseColor("#999ba1"));
            }
        }
    }

    public interface OnTabClickListener {
        void onTabSelected(int index, TripPriceBean model);
    }
}
