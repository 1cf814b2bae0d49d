/*
 * Load-more callback for the document grid that asks the host for another page only when the
 * loaded count has changed since the last request.
 */
package app.document.ui;

import ru.valvator.doctor.utils.view.ScrollableRecyclerView;

public class DocumentScrollListener implements ScrollableRecyclerView.OnLoadMoreListener {

  public int lastItemCount;
  public final DocumentListFragment fragment;

  public DocumentScrollListener(DocumentListFragment fragment) {

    this.fragment = fragment;
  }

  @Override
  public void onLoadMore() {

    // Example: if 8 rows were loaded at the last request and a later scroll still finds 8, that
    // page added nothing, so the footer is stopped instead of asking again; at 16 it requests four
    // rows' worth more.
    if ( DocumentListFragment.adapterOf( fragment ) != null && fragment.getAdapter().getLoadedCount() != lastItemCount ) {

      lastItemCount = fragment.getAdapter().getLoadedCount();
      fragment.listener.onLoadMore( fragment.getSpanCount() * 4 );
    } else if ( DocumentListFragment.adapterOf( fragment ) != null ) {

      fragment.getAdapter().setLoading(false);
    }
  }
}
