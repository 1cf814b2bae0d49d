/*
 * Decides on each load-more signal whether to ask the host for another page. If the non-null
 * transaction count equals the count at the last request, it clears the loading state instead.
 */
package app.account.fragments;

import ru.valvator.doctor.utils.view.ScrollableRecyclerView;

public class TransactionsScrollListener implements ScrollableRecyclerView.OnLoadMoreListener {
    public int lastCount;

    public final RefillFragment fragment;

    public TransactionsScrollListener(RefillFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        if (RefillFragment.getAdapter(fragment) == null) return;
        // lastCount starts at 0, so an empty list stops loading at once. Ten rows request more,
        // and ten again stop.
        if (fragment.getTransactionAdapter().getTransactionCount() == lastCount) {
            fragment.getTransactionAdapter().setLoading(false);
        } else {
            lastCount = fragment.getTransactionAdapter().getTransactionCount();
            fragment.listener.loadMoreTransactions();
        }
    }
}
