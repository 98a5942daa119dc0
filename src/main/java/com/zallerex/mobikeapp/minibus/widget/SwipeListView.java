/*
 * List view with a footer progress row that asks a listener for more items when scrolling stops at
 * the end, and that drives a SwipeRefreshLayout for pull-to-refresh. attach must be called first
 * to connect the listener and the refresh layout. After loading, the listener should call
 * finishLoading, which hides the footer and stops the refresh spinner. Item clicks are passed on
 * without the row id.
 */
package com.zallerex.mobikeapp.minibus.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

public class SwipeListView extends ListView implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClicked(AdapterView<?> parent, View view, int position);
    }

    public interface LoadMoreListener {
        void onLoadMore();
        void onRefresh();
    }

    private View footerView;
    private TextView footerInfo;
    private ProgressBar footerProgress;

    private LoadMoreListener loadMoreListener;
    private SwipeRefreshLayout refreshLayout;

    private int lastVisibleIndex;
    private int totalItemCount;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        footerView = LayoutInflater.from(context).inflate(R.layout.list_view_footer_layout, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerInfo = (TextView) footerView.findViewById(R.id.list_footer_info);

        // isSelectable false keeps the footer from being clicked as an item; the footer still
        // counts toward the total item count seen in onScroll.
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
        setOnItemClickListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when the final row is on screen and scrolling has come to rest, so each stop
        // at the bottom triggers another load request.
        if (lastVisibleIndex == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
            if (null != loadMoreListener && getAdapter() != null && getAdapter().getCount() > 0) {
                footerView.setVisibility(VISIBLE);
                loadMoreListener.onLoadMore();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // One past the last visible position: 10 rows shown from position 10 of 20 give 20, which
        // equals the total only when the final row is visible.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }


    public void attach(LoadMoreListener presenter, SwipeRefreshLayout refreshLayout) {
        this.loadMoreListener = presenter;
        this.refreshLayout = refreshLayout;
        // refreshLayout must not be null, and this replaces any refresh listener already set on
        // it.
        this.refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        if (loadMoreListener != null) {
            // Turning the spinner on explicitly makes it show even when onRefresh is called from
            // code rather than from a swipe.
            refreshLayout.setRefreshing(true);
            loadMoreListener.onRefresh();
        }
    }

    public void finishLoading() {
        footerView.setVisibility(GONE);
        if (null != refreshLayout) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void setItemListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClicked(parent, view, position);
        }
    }
}
