/*
 * Abstract list fragment that stacks a progress view, a pull-to-refresh RecyclerView and an empty
 * view in one FrameLayout, fed by loader 110 with itself as callbacks. Scrolling near the end
 * restarts that loader for the next page. Pulling or tapping the empty view restarts it with a
 * refresh flag. The create methods called from onCreateView assign progressView, emptyView,
 * refreshView and layoutManager, and onViewCreated and the scroll listener depend on those fields.
 */
package com.sankuai.android.spawn.recyclerview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sankuai.android.spawn.R;
import com.sankuai.android.spawn.base.BaseFragment;

import java.util.List;

/**
 * 基于RecycleView的基础类
 */
public abstract class
        BaseRecyclerFragment<T> extends BaseFragment
        implements LoaderManager.LoaderCallbacks<List<T>>, PullToRefreshBase.OnRefreshListener

{
    /**
     * Item count recorded when the last page load finished; a larger count marks the pending load
     * as done.
     */
    private int lastItemCount = 0;

    private LinearLayoutManager layoutManager;


    /**
     * How close to the end, in items, scrolling may come before the next page is requested.
     */
    private int threshold = 5;
    // Loading flag
    private boolean loading = false;
    private View progressView;
    private View emptyView;
    private boolean refreshing = false;
    private PullToRefreshRecyclerView refreshView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        FrameLayout result = new FrameLayout(context);
        result.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The children overlap in this order (progress, list, empty), so the empty view draws on
        // top.
        View view = createProgressView(context);
        result.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view = createRefreshView();
        result.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        result.addView(createEmptyView());

        // createProgressView leaves progress GONE, so it is switched on here until the first data
        // arrives.
        progressView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);


        return result;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 加载数据，初始化loader
        getLoaderManager().initLoader(110, null, this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView.setOnRefreshListener(this);
        // 设置滑动监听接口
        RecyclerView recyclerView = refreshView.getRefreshableView();
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Child count is the number of rows currently laid out, roughly those on screen.
                final int oldCount = layoutManager.getChildCount();
                // 总条目数
                final int totalItemCount = layoutManager.getItemCount();
                // 第一条可见条目位置
                final int firstVisible = layoutManager.findFirstVisibleItemPosition();
                // loading is cleared only here, once the adapter holds more items than when the
                // request was made.
                if (loading
                        && (totalItemCount > lastItemCount)) {// 当刷新出数据后
                    loading = false;
                    lastItemCount = totalItemCount;
                }
                // 判断是否要加载下一页的条件
                if ((!loading) && totalItemCount - oldCount <= firstVisible + threshold) {
                    // Example: 20 items with 8 laid out and first visible at 7 gives 20 - 8 = 12
                    // <= 7 + 5, so the next page is requested under the same loader id.
                    loading = true;
                    getLoaderManager()
                            .restartLoader(110, null,
                                    BaseRecyclerFragment.this);
                }
            }
        });
    }



    protected View createRefreshView() {
        // Inflated without a parent, so the layout params given in onCreateView decide its size.
        refreshView = (PullToRefreshRecyclerView) LayoutInflater.from(getActivity()).inflate(R.layout.recycle_list_view, null);

        layoutManager = new LinearLayoutManager(getActivity());
        ((RecyclerView) refreshView.getRefreshableView()).setLayoutManager(layoutManager);
        return refreshView;
    }

    protected View createEmptyView() {
        LinearLayout localLinearLayout = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.empty_text, null);
        TextView localTextView = (TextView) localLinearLayout.findViewById(R.id.text);
        localTextView.setText(getEmptyText());
        // Kept in a field so onCreateView can hide it and refresh() can hide it again.
        emptyView = localLinearLayout;
        localLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the empty view retries through the same path as a pull.
                refresh();
            }
        });
        return localLinearLayout;
    }


    protected CharSequence getEmptyText() {
        return getString(R.string.empty_info);
    }

    protected LinearLayout createProgressView(Context paramContext) {
        LinearLayout localLinearLayout = new LinearLayout(paramContext);
        // Vertical, centered and initially GONE, holding the inflated progress layout at
        // wrap-content size.
        localLinearLayout.setOrientation(1);
        localLinearLayout.setVisibility(8);
        localLinearLayout.setGravity(17);
        localLinearLayout.addView(
                LayoutInflater.from(paramContext).inflate(R.layout.progress_layout, null),
                new FrameLayout.LayoutParams(-2, -2));
        this.progressView = localLinearLayout;
        return localLinearLayout;
    }

    private void refresh() {
        // A page load started by scrolling blocks refresh, since both use loader 110.
        if (this.loading) {
            return;
        }
        this.refreshView.setRefreshing();
        this.refreshing = true;

        if (this.emptyView != null) {
            this.emptyView.setVisibility(8);
        }
        if (this.progressView != null) {
            this.progressView.setVisibility(0);
        }
        Bundle localBundle = new Bundle();
        // The bundle reaches onCreateLoader, where a refresh can be told apart from a next-page
        // load, which passes null.
        localBundle.putBoolean("refresh", true);
        getLoaderManager().restartLoader(110, localBundle, this);
    }
}
