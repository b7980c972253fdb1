/*
 * Extends RecyclerView so that scrolling down to the last adapter item asks a listener to load
 * more. The constructor installs one internal scroll listener that first forwards every event to
 * the single listener stored by the overridden addOnScrollListener. On downward scrolls it then
 * compares the last visible position from the layout manager with the adapter's item count. It
 * fires only when an adapter was set through the LoadMoreRecyclerAdapter overload, that adapter
 * reports both isLoadingOk and isLoading, and a load-more listener is set. For staggered grids,
 * visible positions are reduced across spans.
 */
package com.lordevan.app.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.lordevan.app.ui.adapter.LoadMoreRecyclerAdapter;

/**
 * <pre>
 *     desc   : RecyclerView 实现加载更多
 * </pre>
 */
public class LoadMoreRecyclerView extends RecyclerView {
    private OnScrollListener onScrollListener;
    private LoadMoreListener loadMoreListener;
    private LoadMoreRecyclerAdapter adapter;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Registers through super directly, because this class's own addOnScrollListener only
        // stores a listener and never adds it.
        super.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (onScrollListener != null) {
                    onScrollListener.onScrolled(recyclerView, dx, dy);
                }
                // With no typed adapter, or with zero items, there is nothing to page, so only the
                // forwarding above runs.
                if (adapter == null || adapter.getItemCount() == 0) {
                    return;
                }
                int totalItemcount = adapter.getItemCount();
                // Example: with 20 items and last visible position 19, 19 + 1 >= 20 makes
                // isLastItem true; at position 18 it is false.
                boolean isLastItem = (getLastVisiblePosition() + 1 >= totalItemcount);
                // dy > 0 limits the trigger to downward scrolls, so scrolling back up at the
                // bottom never fires it. It can fire on each downward onScrolled call while the
                // last item stays visible, as long as both adapter flags stay true.
                if (isLastItem && adapter.isLoadingOk && dy > 0
                        && loadMoreListener != null && adapter.isLoading) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * Only this overload records the adapter. A call that resolves to the inherited
     * setAdapter(Adapter) leaves this field null, so load-more never triggers.
     */
    public void setAdapter(LoadMoreRecyclerAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;
    }

    /**
     * Works like getLastVisiblePosition, but takes the smallest position across spans and returns
     * 0 for other layout managers.
     */
    private int getFirstVisiblePosition() {
        int firstVisibleItemPosition = 0;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            firstVisibleItemPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            firstVisibleItemPosition = ((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            // The array is sized to the span count because findFirstVisibleItemPositions fills in
            // one entry per span.
            int[] firstPositions = new int[layoutManager.getSpanCount()];
            firstPositions = layoutManager.findFirstVisibleItemPositions(firstPositions);
            firstVisibleItemPosition = getMinPositions(firstPositions);
        }
        return firstVisibleItemPosition;
    }

    /**
     * 获取最后一个可见的position
     */
    private int getLastVisiblePosition() {
        int lastVisibleItemPosition = 0;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            int[] lastPositions = new int[layoutManager.getSpanCount()];
            lastPositions = layoutManager.findLastVisibleItemPositions(lastPositions);
            lastVisibleItemPosition = getMaxPosition(lastPositions);
        } else {
            // For any other layout manager, the last item index is treated as visible, so the
            // bottom check passes whenever the other conditions hold.
            lastVisibleItemPosition = getLayoutManager().getItemCount() - 1;
        }
        return lastVisibleItemPosition;
    }

    /**
     * 返回数组中最小的值
     */
    private int getMinPositions(int[] positions) {
        int size = positions.length;
        // Starts at Integer.MAX_VALUE so that any real position replaces it; an empty array
        // returns MAX_VALUE unchanged.
        int minPosition = Integer.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            minPosition = Math.min(minPosition, positions[i]);
        }
        return minPosition;
    }

    /**
     * 返回数组中最大的数
     */
    private int getMaxPosition(int[] positions) {
        int size = positions.length;
        // Starts at Integer.MIN_VALUE so any position replaces it; for spans {7, 9, 8} it returns
        // 9.
        int maxPosition = Integer.MIN_VALUE;
        for (int i = 0; i < size; i++) {
            maxPosition = Math.max(maxPosition, positions[i]);
        }
        return maxPosition;
    }

    /**
     * Stores instead of adding: each call replaces the previous listener, and calls through this
     * method never reach the list kept by super.
     */
    @Override
    public void addOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
