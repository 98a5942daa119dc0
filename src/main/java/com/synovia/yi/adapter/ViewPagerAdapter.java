/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each page object is the view itself:
 * instantiateItem adds the view at that position to the pager and returns it, and destroyItem
 * removes that same view.
 */
package com.synovia.yi.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> pageViews;

    public ViewPagerAdapter(List<View> pageViews) {
        super();
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key object.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ( (ViewPager) container).removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ( (ViewPager) container).addView(pageViews.get(position));
        // The same view is returned as the page's key, which is what isViewFromObject later
        // matches against.
        return pageViews.get(position);
    }
}
