/*
 * RecyclerView that asks for more data once the last visible item comes within itemsBeforeEnd of
 * the end. Its adapter base class marks the loading row as a null entry in its list. On scroll, if
 * the adapter is not loading and the end is near, setLoading(true) appends that row and onLoadMore
 * is called. The caller then appends the new items and calls setLoading(false), which removes the
 * null rows. The scroll check casts to LinearLayoutManager and LoadMoreAdapter, so both are
 * required.
 */
package ru.valvator.doctor.utils.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import ru.valvator.meltetra.R;

public class ScrollableRecyclerView extends RecyclerView {
    public ScrollableRecyclerView.OnLoadMoreListener loadMoreListener;
    /**
     * Extra items past the last visible one that still count as the end; 0 triggers only when the
     * last item is visible.
     */
    public int itemsBeforeEnd = 0;

    public ScrollableRecyclerView(Context context) {
        super(context);
    }

    public ScrollableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemsBeforeEnd(int itemsBeforeEnd) {
        this.itemsBeforeEnd = itemsBeforeEnd;
    }

    /**
     * Each call adds another scroll listener but replaces the single loadMoreListener; the loading
     * flag keeps duplicate listeners from triggering twice.
     */
    public void setUpScrolling(ScrollableRecyclerView.OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        this.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalCount = getLayoutManager().getItemCount();
                int lastVisibleItem = ((LinearLayoutManager)getLayoutManager()).findLastVisibleItemPosition();
                ScrollableRecyclerView.LoadMoreAdapter adapter = (ScrollableRecyclerView.LoadMoreAdapter) getAdapter();

                // E.g. 20 items with the last visible at position 15: itemsBeforeEnd 4 triggers
                // (20 <= 20), but 3 does not (20 <= 19 is false).
                if (!adapter.loading && totalCount <= lastVisibleItem + 1 + itemsBeforeEnd) {
                    // Loading is set before onLoadMore, so scroll events during the load do not
                    // request again.
                    adapter.setLoading(true);
                    ScrollableRecyclerView.OnLoadMoreListener listener = ScrollableRecyclerView.this.loadMoreListener;
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
            }
        });
    }

    public abstract static class LoadMoreAdapter<VH extends ViewHolder> extends Adapter<ViewHolder> {
        private static final int VIEW_ITEM = 0;
        private static final int VIEW_PROGRESS = 100;

        public final int loadingLayoutRes;
        public boolean loading;
        /**
         * Stored as given and changed in place by setLoading, so the caller's list must allow add
         * and remove.
         */
        public List items;

        public LoadMoreAdapter(List items, int loadingLayoutRes) {
            loading = false;
            this.items = items;
            this.loadingLayoutRes = loadingLayoutRes;
        }

        /**
         * Acts only on a change. True appends one null at the end, and false removes every null.
         * The refresh is posted to a later message so that notifyDataSetChanged does not run
         * inside the scroll callback that called this.
         */
        public void setLoading(boolean loading) {
            if (this.loading != loading) {
                if (loading) {
                    items.add(null);
                } else if (items != null && !items.isEmpty()) {
                    items.removeAll(Collections.singleton(null));
                }

                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            // Assigned even when unchanged, which has no effect.
            this.loading =  loading;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is shown as the progress row.
            if (items.get(position) == null) return VIEW_PROGRESS;
            else return VIEW_ITEM;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof ScrollableRecyclerView.LoadMoreAdapter.ProgressViewHolder) {
                ((ScrollableRecyclerView.LoadMoreAdapter.ProgressViewHolder)holder).progressBar.setIndeterminate(true);
            } else {
                // Other holders go to the subclass with the adapter position, which counts the
                // progress row.
                bindItemViewHolder(holder, position);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_PROGRESS) {
                View progressItemView = LayoutInflater.from(parent.getContext()).inflate(loadingLayoutRes, parent, false);
                return new ScrollableRecyclerView.LoadMoreAdapter.ProgressViewHolder(progressItemView);
            } else {
                return createItemViewHolder(parent, viewType);
            }
        }

        public abstract ViewHolder createItemViewHolder(ViewGroup parent, int viewType);
        public abstract void bindItemViewHolder(ViewHolder holder, int position);

        public static class ProgressViewHolder extends ViewHolder {
            public final ProgressBar progressBar;

            public ProgressViewHolder(View itemView) {
                super(itemView);
                // The loadingLayoutRes layout must contain a view with id item_loading.
                progressBar = itemView.findViewById(R.id.item_loading);
            }
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
