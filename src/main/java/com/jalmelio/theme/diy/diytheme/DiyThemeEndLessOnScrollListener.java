/*
 * Counts items on each scroll and asks the subclass for the next page once the last item is
 * visible and the previous page's items have arrived. mCurrentPage, mPreviousTotal and mLoading
 * carry that state between calls.
 */
package com.jalmelio.theme.diy.diytheme;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 滑到列表底部时加载下一页。第1页由调用方自己加载，这里从第2页开始，
 * 只有在上一页的数据到来（条目数增加）后才会再请求下一页
 */
public abstract class DiyThemeEndLessOnScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager mLayoutManager;
    private int mCurrentPage = 1;
    private int mPreviousTotal = 0;
    private boolean mLoading = true;

    public DiyThemeEndLessOnScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int totalItemCount = mLayoutManager.getItemCount();
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        // Example: 10 items with item 9 visible clears mLoading, records 10 and requests page 2 in
        // the same call. Nothing more is requested until the count exceeds 10, so a page that adds
        // no items stops paging.
        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }
        if (!mLoading && totalItemCount > 0 && lastVisibleItem >= totalItemCount - 1) {
            mCurrentPage++;
            mLoading = true;
            onLoadMore(mCurrentPage);
        }
    }

    public abstract void onLoadMore(int currentPage);
}
