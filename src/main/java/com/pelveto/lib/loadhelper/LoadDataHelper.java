/*
 * Loads a list into a BaseQuickAdapter one page at a time. A pull refresh starts again at page 1,
 * and reaching the list's bottom asks for the next page. The caller reports each answer back
 * through onLoadSuccess or onLoadFail. mPage, mLoading and mNoMore are shared by these paths, and
 * a short page stops bottom loads until the next refresh.
 */
package com.pelveto.lib.loadhelper;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelveto.pulllayout.SimplePullLayout;

import java.util.List;

/**
 * 列表分页加载: pull to refresh loads page 1, the end of the list loads the next page.
 */
public class LoadDataHelper<T> {
    public static final int PAGE_SIZE = 10;

    private final BaseQuickAdapter<T> mAdapter;
    private final IListDataRequestEngine mEngine;
    private SimplePullLayout mPullLayout;
    private int mPage = 1;
    private boolean mLoading;
    private boolean mNoMore;

    public LoadDataHelper(Activity activity, ViewGroup listParent, BaseQuickAdapter<T> adapter, IListDataRequestEngine engine) {
        mAdapter = adapter;
        mEngine = engine;
        // Only direct children of listParent are searched, and each RecyclerView found gets the
        // bottom listener.
        for (int i = 0; i < listParent.getChildCount(); i++) {
            if (listParent.getChildAt(i) instanceof RecyclerView) {
                ((RecyclerView) listParent.getChildAt(i)).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // canScrollVertically(1) is false once nothing lies below the visible
                        // area, and that includes a list whose rows all fit.
                        if (!recyclerView.canScrollVertically(1)) loadMore();
                    }
                });
            }
        }
    }

    public void attachBasePullLayout(SimplePullLayout pullLayout) {
        mPullLayout = pullLayout;
        pullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh skips the mLoading and mNoMore checks, so it always sends a request for
                // page 1.
                resetPager();
                request();
            }
        });
    }

    public void resetPager() {
        mPage = 1;
        mNoMore = false;
    }

    private void loadMore() {
        // mPage > 1 keeps page 1 for refresh only, and mLoading drops repeated bottom events while
        // a request is still out.
        if (!mLoading && !mNoMore && mPage > 1) request();
    }

    private void request() {
        mLoading = true;
        mEngine.requestData(mPage, PAGE_SIZE);
    }

    public void onLoadSuccess(List<T> data) {
        // Clears the loading flag and stops the spinner before the data is applied.
        onLoadFail();
        if (mPage == 1) {
            mAdapter.setNewData(data);
        } else {
            mAdapter.addData(data);
        }
        // 不满一页: 没有更多了
        mNoMore = data.size() < PAGE_SIZE;
        // With PAGE_SIZE 10, ten rows on page 1 leave mNoMore false and mPage 2, so the next
        // bottom event asks for page 2.
        mPage++;
    }

    /**
     * 这次加载结束
     */
    public void onLoadFail() {
        mLoading = false;
        if (mPullLayout != null) mPullLayout.setRefreshing(false);
    }
}
