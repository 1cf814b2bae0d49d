/*
 * Turns the list's load-more signal into a paging request to the host. It asks the host for more
 * only when the item count has changed since the last request; otherwise it just switches the
 * loading indicator off.
 */
package app.laboratory.map;

import ru.valvator.doctor.utils.view.ScrollableRecyclerView;

public class LaboratoryScrollListener implements ScrollableRecyclerView.OnLoadMoreListener {

    public final LaboratoryListFragment owner;

    /**
     * Item count at the last paging request; it starts at 0.
     */
    public int lastCount;

    public LaboratoryScrollListener(LaboratoryListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadMore() {
        // Example: with 20 items the first call records 20 and asks for more. If the next call
        // still sees 20, no request is made and loading is turned off.
        if (LaboratoryListFragment.adapterOf(owner) != null && LaboratoryListFragment.adapterOf(owner).getItemCount() != lastCount) {
            lastCount = LaboratoryListFragment.adapterOf(owner).getItemCount();
            owner.laboratoryListListener.onListEnd();
        } else {
            if (LaboratoryListFragment.adapterOf(owner) != null) {
                LaboratoryListFragment.adapterOf(owner).setLoading(false);
            }
        }
    }

}
