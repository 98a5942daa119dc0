/*
 * Hosts favorite pages in a view pager with sliding tabs and keeps one edit menu item in step with
 * whichever page is showing. Pages report item counts and edit-mode changes through
 * FavoriteStateListener, and reports from a page that is not current are ignored. Tapping the edit
 * button forwards to the current page's onChanged.
 */
package com.sankuai.android.favorite.rx.activity;

import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sankuai.android.favorite.R;
import com.sankuai.android.favorite.rx.adapter.FavoritePagerAdapter;
import com.sankuai.android.favorite.rx.listener.ChangeListener;
import com.sankuai.android.favorite.rx.listener.FavoriteStateListener;
import com.sankuai.android.favorite.view.FavoriteViewPager;
import com.sankuai.android.favorite.view.SlidingTabLayout;

public class FavoriteActivity extends BaseFavoriteActivity implements FavoriteStateListener {
    private MenuItem menuItem;
    private FavoriteViewPager viewPager;
    private FavoritePagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;

    /**
     * Does nothing when the current page does not implement ChangeListener.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final Fragment fragment = currentFragment();
            if (fragment != null && fragment instanceof ChangeListener) {
                ((ChangeListener) fragment).onChanged();
            }
        }
    };

    @Override
    public void onCountChanged(final Fragment fragment, final int count) {

        final Fragment current = currentFragment();
        // Compared by identity, so counts from pages that are not showing cannot hide or show the
        // menu for the visible one.
        if (current != null && current == fragment) {
            updateMenuVisibility(count);
        }
    }

    @Override
    public void onEditModeChanged(final Fragment fragment, final boolean editMode) {
        final Fragment current = currentFragment();
        if (current != null && current == fragment) {
            setEditMode(editMode);
        }
    }

    /**
     * Needs pagerAdapter and viewPager to be set, and both callers handle a null result.
     */
    private Fragment currentFragment() {
        return pagerAdapter.getFragment(viewPager.getCurrentItem());
    }

    private void updateMenuVisibility(final int count) {
        if (menuItem != null) {
            // A count of zero hides the edit item, and any positive count shows it.
            menuItem.setVisible(count > 0);
        }
    }

    private void setEditMode(final boolean editMode) {
        // menuItem may not exist yet, as in updateMenuVisibility.
        final TextView tv = menuItem != null
                ? (TextView) menuItem.getActionView().findViewById(R.id.edit) : null;
        if (editMode) {
            if (tv != null) {
                tv.setText(getString(R.string.favorite_done));
            }
            // While editing, swiping and tab taps are turned off so the page being edited stays in
            // view.
            viewPager.setSlidingEnabled(false);
            tabLayout.setTabsEnabled(false);
        } else {
            if (tv != null) {
                tv.setText(getString(R.string.favorite_edition));
            }
            viewPager.setSlidingEnabled(true);
            tabLayout.setTabsEnabled(true);
        }
    }
}
