/*
 * Shows a scrollable row of tabs and keeps it in step with a ViewPager. The layout holds one
 * TabStrip whose children are the TabViews of the tabs list, in order, and each Tab's position
 * equals its index there. setupWithViewPager links the two in both directions: pageListener turns
 * page changes into selectTab with movePager false, and tab clicks call selectTab with movePager
 * true. adapterObserver rebuilds every tab when the adapter's data changes. selectTab is the only
 * place that changes selectedTab. It updates both affected views, redraws the indicator, scrolls
 * and notifies listeners, while tabOperation decides the red points in TabView.update.
 */
package com.zallerex.infrastructure.basic;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs over a ViewPager. Each page title becomes a {@link TabView}, a direct view that
 * callers may style; the selected tab is underlined in the indicator colour, and a tab whose
 * position the tab operation accepts shows a red point.
 */
public class TabLayout extends HorizontalScrollView {
    /** The tabs keep their own widths and the row scrolls. */
    public static final int MODE_SCROLLABLE = 0;
    /** The tabs share the width of the layout. */
    public static final int MODE_FIXED = 1;

    /**
     * All three are called from selectTab, which loops over a copy of the list so a listener may
     * remove itself while being called.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** One tab: its position in the row, its text and its view. */
    public static final class Tab {
        private final TabLayout parent;
        /**
         * Stays -1 until addTab sets it to the tab's index, and removeAllTabs puts it back to -1.
         */
        private int position = -1;
        private CharSequence text;
        private TabView view;

        private Tab(TabLayout parent) {
            this.parent = parent;
        }

        public int getPosition() {
            return position;
        }

        public CharSequence getText() {
            return text;
        }

        /**
         * Returns this so calls can be chained, as populateFromPagerAdapter does; before addTab
         * there is no view, and the TabView constructor shows the text later.
         */
        public Tab setText(CharSequence text) {
            this.text = text;
            if (view != null) {
                view.update();
            }
            return this;
        }

        public TabView getView() {
            return view;
        }

        public boolean isSelected() {
            return parent.selectedTab == this;
        }

        /**
         * Passes true so the pager follows; selecting the tab that is already selected only
         * reports onTabReselected.
         */
        public void select() {
            parent.selectTab(this, true);
        }

        public boolean hasRedDot() {
            return view != null && view.redPoint.getVisibility() == View.VISIBLE;
        }

        /**
         * Has no effect before addTab, and the next update, from a selection change, setText or
         * setTabOpertion, sets the visibility from tabOperation again.
         */
        public void setRedDot(boolean shown) {
            if (view != null) {
                view.redPoint.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** The view of a tab: its text and, over its corner, the red point. */
    public final class TabView extends FrameLayout {
        private final Tab tab;
        private final TextView textView;
        private final View redPoint;

        TabView(Context context, Tab tab) {
            super(context);
            this.tab = tab;
            // Sides get 12dp of padding; the red point is 6dp square, at the top end corner and
            // 8dp down.
            int padding = dp(12);
            setPadding(padding, 0, padding, 0);
            setClickable(true);
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine();
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            redPoint = new View(context);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            redPoint.setBackgroundDrawable(dot);
            int size = dp(6);
            LayoutParams pointParams = new LayoutParams(size, size, Gravity.TOP | Gravity.END);
            pointParams.topMargin = dp(8);
            addView(redPoint, pointParams);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabView.this.tab.select();
                }
            });
            // Runs in the constructor so the text, red point and selected state show as soon as
            // the view exists.
            update();
        }

        public Tab getTab() {
            return tab;
        }

        public TextView getTextView() {
            return textView;
        }

        void update() {
            textView.setText(tab.text);
            // The point shows only when tabOperation is set and the tab has a position; e.g. a
            // predicate true for 2 marks the third tab.
            redPoint.setVisibility(tabOperation != null && tab.position >= 0 && tabOperation.test(tab.position) ? VISIBLE : GONE);
            // A ViewGroup passes the selected state on to its children, so a colour state list on
            // the text follows the selection.
            setSelected(tab.isSelected());
        }
    }

    /** The row of tab views; it draws the indicator under the selected one. */
    private final class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            // Children are drawn first so the indicator lies over them, spanning the selected
            // view's left to right in the bottom indicatorHeight pixels; e.g. a 48px strip with a
            // 2px indicator fills rows 46 to 48.
            super.dispatchDraw(canvas);
            if (selectedTab == null || selectedTab.view == null || indicatorHeight <= 0) {
                return;
            }
            View selected = selectedTab.view;
            paint.setColor(indicatorColor);
            canvas.drawRect(selected.getLeft(), getHeight() - indicatorHeight, selected.getRight(), getHeight(), paint);
        }
    }

    private final TabStrip strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selectedTab;
    private int indicatorColor = Color.BLACK;
    /**
     * Counted in pixels: the constructor sets it to 2dp, the setter takes raw pixels, and 0 or
     * less hides the indicator.
     */
    private int indicatorHeight;
    private int mode = MODE_FIXED;
    /**
     * Null means no tab shows a red point.
     */
    private IndexPredicate tabOperation;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    /**
     * Both callbacks rebuild every tab, so Tab objects held from before end with position -1.
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateFromPagerAdapter();
        }

        @Override
        public void onInvalidated() {
            populateFromPagerAdapter();
        }
    };

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The bounds check ignores pages with no tab, and the identity check keeps a page
            // change from reporting a reselect; movePager is false because the pager is already
            // there.
            if (position >= 0 && position < tabs.size() && tabs.get(position) != selectedTab) {
                selectTab(tabs.get(position), false);
            }
        }
    };

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        // Set after super so the resources that dp reads are available.
        indicatorHeight = dp(2);
        strip = new TabStrip(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyMode();
    }

    private int dp(int value) {
        // Rounds to the nearest pixel; e.g. 6dp at density 2.75 is 16.5, plus 0.5 gives 17.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Which tabs show a red point; they are shown again at once. */
    public void setTabOpertion(IndexPredicate tabOperation) {
        this.tabOperation = tabOperation;
        for (Tab tab : tabs) {
            // Every tab in the list has a view, because addTab creates it.
            tab.view.update();
        }
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorColor = color;
        strip.invalidate();
    }

    public void setSelectedTabIndicatorHeight(int height) {
        indicatorHeight = height;
        strip.invalidate();
    }

    public int getTabMode() {
        return mode;
    }

    public void setTabMode(int mode) {
        this.mode = mode;
        applyMode();
    }

    private void applyMode() {
        // In fixed mode the viewport fill stretches the strip to the layout's width so that
        // weights can share it.
        setFillViewport(mode == MODE_FIXED);
        for (Tab tab : tabs) {
            tab.view.setLayoutParams(tabParams());
        }
    }

    private LinearLayout.LayoutParams tabParams() {
        // In fixed mode each tab gets width 0 and weight 1, so three tabs in 360px get 120px each;
        // in scrollable mode tabs wrap their content.
        return mode == MODE_FIXED
                ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        // A listener that is added twice is still notified only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.remove(listener);
    }

    public Tab newTab() {
        return new Tab(this);
    }

    public void addTab(Tab tab) {
        // Taken from the size before adding, which keeps positions equal to indices 0 to n-1.
        tab.position = tabs.size();
        tabs.add(tab);
        tab.view = new TabView(getContext(), tab);
        strip.addView(tab.view, tabParams());
    }

    /**
     * No listener hears of the lost selection; the old Tab objects keep their views but lose their
     * positions.
     */
    public void removeAllTabs() {
        strip.removeAllViews();
        for (Tab tab : tabs) {
            tab.position = -1;
        }
        tabs.clear();
        selectedTab = null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.position : -1;
    }

    /** Takes the tabs from the pager's titles and keeps the selection and the pager's page together. */
    public void setupWithViewPager(ViewPager pager) {
        // Detaches from the old pager and adapter first so they no longer drive this layout;
        // passing null just clears the tabs.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        if (pagerAdapter != null) {
            pagerAdapter.unregisterDataSetObserver(adapterObserver);
        }
        viewPager = pager;
        // The adapter is read only here, so an adapter that the pager gets later is not seen until
        // this is called again.
        pagerAdapter = pager != null ? pager.getAdapter() : null;
        if (pager != null) {
            pager.addOnPageChangeListener(pageListener);
        }
        if (pagerAdapter != null) {
            pagerAdapter.registerDataSetObserver(adapterObserver);
        }
        populateFromPagerAdapter();
    }

    private void populateFromPagerAdapter() {
        removeAllTabs();
        if (pagerAdapter == null) {
            return;
        }
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            addTab(newTab().setText(pagerAdapter.getPageTitle(i)));
        }
        // removeAllTabs has cleared selectedTab, so this always counts as a new selection and
        // listeners get onTabSelected for the pager's page.
        if (viewPager != null && viewPager.getCurrentItem() < tabs.size() && !tabs.isEmpty()) {
            selectTab(tabs.get(viewPager.getCurrentItem()), false);
        }
    }

    void selectTab(Tab tab, boolean movePager) {
        // selectedTab changes before the views update, so isSelected in each update already sees
        // the new selection.
        Tab previous = selectedTab;
        if (previous == tab) {
            for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
                listener.onTabReselected(tab);
            }
            return;
        }
        selectedTab = tab;
        // Listeners hear onTabUnselected only when there was a previous tab with a view, and
        // before onTabSelected.
        if (previous != null && previous.view != null) {
            previous.view.update();
            for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
                listener.onTabUnselected(previous);
            }
        }
        tab.view.update();
        strip.invalidate();
        // Centres the tab, clamped at 0; e.g. in a 360px layout a tab at left 400 and 120px wide
        // scrolls to 400 - 120 = 280.
        smoothScrollTo(Math.max(0, tab.view.getLeft() - (getWidth() - tab.view.getWidth()) / 2), 0);
        // The page comparison avoids a redundant move, and the resulting onPageSelected finds this
        // tab already selected and returns.
        if (movePager && viewPager != null && viewPager.getCurrentItem() != tab.position) {
            viewPager.setCurrentItem(tab.position);
        }
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            listener.onTabSelected(tab);
        }
    }
}
