/*
 * Calls onLoadMore when a RecyclerView using a LinearLayoutManager comes to rest with its last
 * item fully visible, but only if the latest scroll moved toward later items. onScrolled records
 * the direction of each scroll delta, and onScrollStateChanged checks that flag when scrolling
 * goes idle.
 */
package com.wk.mobilesign.utils.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class RecyclerViewOnEndlessScrollListener extends RecyclerView.OnScrollListener {
    private boolean isSlidingUpward = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The cast throws if the RecyclerView uses a different layout manager type.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        //获取最后一个完全显示的ItemPosition
        int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
        int totalItemCount = manager.getItemCount();
        // 判断是否滚动到底部，并且是向上滚动
        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == (totalItemCount - 1) && isSlidingUpward) {
            // 加载更多功能的代码
            onLoadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A positive dy means the content moved toward later items. The delta reported just before
        // idle decides whether onLoadMore may fire.
        isSlidingUpward = dy > 0;
    }

    public abstract void onLoadMore();
}
