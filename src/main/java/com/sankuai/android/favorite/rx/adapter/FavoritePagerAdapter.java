/*
 * Supplies three favorite list pages, one for each page type 1, 2 and 3, with titles taken from
 * pageTitles. It remembers each fragment it creates by position so that getFragment can return it
 * later.
 */
package com.sankuai.android.favorite.rx.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;

import com.sankuai.android.favorite.rx.fragment.FavoriteListFragment;

/**
 * Class: FavoritePagerAdapter
 * Package: com.sankuai.android.favorite.rx.adapter
 */
public class FavoritePagerAdapter extends FragmentPagerAdapter {

    public static final int[] pageTypes = new int[]{1, 2, 3};

    public static SparseArrayCompat<String> pageTitles = new SparseArrayCompat<>();

    private SparseArrayCompat<Fragment> fragments = new SparseArrayCompat<>();

    static {
        pageTitles.put(1, "商家");
        pageTitles.put(2, "团购");
        pageTitles.put(3, "内容");
    }

    protected FavoritePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // FragmentPagerAdapter calls getItem only when no fragment exists yet for the position.
        // getFragment therefore returns null for any position this adapter has not created.
        Fragment f = FavoriteListFragment.newInstance(pageTypes[i]);
        fragments.put(i, f);
        return f;
    }

    @Override
    public int getCount() {
        return pageTypes.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position indexes pageTypes, and that value keys pageTitles. A missing title gives an
        // empty string.
        return pageTitles.get(pageTypes[position], "");
    }

    public Fragment getFragment(int position) {
        return fragments.get(position, null);
    }
}
