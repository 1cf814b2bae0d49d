/*
 * Scroll listener for the document grid that only passes scroll events to the base class; the
 * fragment argument is not kept.
 */
package app.document.ui;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollEventListener extends RecyclerView.OnScrollListener {

  public ScrollEventListener(DocumentListFragment fragment) { }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

    super.onScrolled(recyclerView, dx, dy);
  }
}
