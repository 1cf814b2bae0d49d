/*
 * Shows the user's documents from the shared AppState store as a grid, with a loading footer,
 * thumbnail requests, an empty placeholder and a multi-select mode driven from the activity's
 * toolbar. Store events arrive in handleStoreEvent and either refill the list from a copy of
 * AppState documents or rebind single rows. Opening, deleting, sending, adding and paging go out
 * through the host activity, which must implement DocumentFragmentListener. Selection state lives
 * both in the fragment's selectionMode flag and in the adapter's selectionMode and
 * selectedDocuments, which toggleSelection changes together with the toolbar items.
 */
package app.document.ui;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.chat.call.StoreAwareFragment;
import app.data.ApiRequests;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.doctor.list.ui.GridSpacingItemDecoration;
import app.util.text.ViewUtils;
import ru.valvator.doctor.utils.pojo.okhttp.user.Document;
import ru.valvator.doctor.utils.view.ScrollableRecyclerView;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class DocumentListFragment
    extends StoreAwareFragment
    implements DocumentListHost,
               ScrollableSwipeRefreshLayout.CanScrollCallback {

  public static final String className = DocumentListFragment.class.getName();

  /**
   * Host activity callbacks, set in onAttach and null after onDetach, so every call through this
   * field needs the fragment to be attached.
   */
  public DocumentFragmentListener listener;
  public ScrollableRecyclerView recyclerView;
  public ViewGroup emptyView;
  public Toolbar toolbar;
  /**
   * Fragment-side selection flag; toggleSelection flips it and keeps the adapter's own flag and
   * the toolbar items in step with it.
   */
  public boolean selectionMode = false;

  /**
   * Static access to the adapter; it returns null when the grid has not been created yet.
   */
  public static DocumentAdapter adapterOf(DocumentListFragment fragment) {

    return fragment.getAdapter();
  }

  @Override
  public void handleStoreEvent(AppState.StateEvent event, Bundle bundle) {

    switch ( event ) {

      // A new document list has arrived: the loading footer is stopped first, then the adapter is
      // refilled from the store.
      case DOCUMENTS: {

        if ( getAdapter() != null ) {

          getAdapter().setLoading( false );
        }

        refreshDocuments();
        break;
      }

      case DOCUMENT_IMAGE: {

        // A thumbnail arrived for this id, so every row holding that id is rebound to pick up the
        // new bitmap. The bundle is read without a null check, so this event needs one.
        String id = bundle.getString( "extra_id" );
        if ( getAdapter() != null ) {

          DocumentAdapter adapter = getAdapter();

          for ( int i = 0; i < adapter.documents.size(); i++ ) {

            Document current = adapter.documents.get( i );
            if ( current != null && current.id.equals( id ) ) {

              adapter.notifyItemChanged( i );
            }
          }
        }
        break;
      }

      case DOCUMENTS_DELETE: {

        // render list of documents
        List<Document> copy = null;
        // A fresh adapter over the copy replaces the old one. Any selection held by the old
        // adapter is lost, and the new adapter starts with selection mode off.
        if ( AppState.getInstance().documents != null ) {

          copy = new ArrayList<>( AppState.getInstance().documents );
        }

        if ( copy != null ) {

          recyclerView.setAdapter( new DocumentAdapter( getContext(), copy, this, null ) );
        }
        break;
      }
    }
  }

  @Override
  public boolean canScroll() {

    // A direction of -1 checks upward scrolling, so this is false when the grid is at its top or
    // has not been created yet.
    return recyclerView != null && recyclerView.canScrollVertically( -1 );
  }

  @Override
  public NavigationAction.Screen createObserver() {

    return NavigationAction.Screen.DOCUMENTS;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The toolbar belongs to the activity, so onDestroyView clears the menu inflated here;
    // inflateMenu adds items, so a second creation would otherwise add duplicate items.
    toolbar = getActivity().findViewById( R.id.toolbar );
    toolbar.setTitle( R.string.document_toolbar_title );
    toolbar.inflateMenu( R.menu.menu_document );
    toolbar.setOnMenuItemClickListener( new DocumentMenuListener(this) );

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onDestroyView() {

    super.onDestroyView();

    toolbar.getMenu().clear();
  }

  @Override
  public View createContentView(LayoutInflater inflater,
                                ViewGroup container,
                                Bundle savedInstanceState) {

    View content = inflater.inflate( R.layout.fragment_document, container, false );

    recyclerView = content.findViewById( R.id.document_grid );
    // The column count is computed once, when the view is created, from the screen width at that
    // moment.
    recyclerView.setLayoutManager( new GridLayoutManager( getContext(), getSpanCount() ) );
    recyclerView.setUpScrolling(new DocumentScrollListener(this));
    recyclerView.addItemDecoration( new GridSpacingItemDecoration( getContext(), R.dimen.standard_view_margin, getSpanCount() ) );
    recyclerView.addOnScrollListener( new ScrollEventListener(this) );

    // Change animations are turned off so the notifyItemChanged calls made for thumbnails and
    // selection rebind rows in place without a cross-fade.
    RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
    if ( animator instanceof SimpleItemAnimator ) {

      ( (SimpleItemAnimator) animator ).setSupportsChangeAnimations( false );
    }

    emptyView = content.findViewById( R.id.document_empty );

    // This needs recyclerView and emptyView assigned above; on the first run there is no adapter
    // yet, so refreshDocuments creates one.
    refreshDocuments();

    return content;
  }

  /**
   * Example: a 1080 px wide screen at density 2.625 is about 411 dp, and 411 / 240 rounds to 2
   * columns; a 1280 dp wide screen gives 5.33, which rounds to 5.
   */
  public final int getSpanCount() {

    Point point = new Point();
    getActivity().getWindowManager().getDefaultDisplay().getSize( point );
    float scale = getResources().getDisplayMetrics().density;
    // one column per 240dp of screen width, at least two
    return Math.max( Math.round( point.x / scale / 240.0F ), 2 );
  }

  /**
   * Called from item taps and long presses. The first call enters selection mode with only this
   * item selected; any later call leaves selection mode and drops the whole selection, whatever
   * item is passed.
   */
  public void toggleSelection( Document item ) {

    if ( ! selectionMode ) {

      selectionMode = true;

      toolbar.getMenu().findItem( R.id.menu_action_document_delete ).setVisible( true );
      toolbar.getMenu().findItem( R.id.menu_action_document_add ).setVisible( false );
      // Send is offered only when the fragment was opened with the extra_for_chat argument.
      if ( getArguments() != null && getArguments().getBoolean( "extra_for_chat", false ) ) {

        toolbar.getMenu().findItem( R.id.menu_action_document_send ).setVisible( true );
      }

      DocumentAdapter adapter = getAdapter();
      adapter.selectionMode = true;
      adapter.selectedDocuments = new ArrayList<>();
      adapter.selectedDocuments.add( item );
      // Every row is rebound so its checkbox appears and the chosen item shows as checked.
      if ( ! adapter.documents.isEmpty() ) {

        adapter.notifyItemRangeChanged( 0, adapter.documents.size() );
      }
    } else {

      selectionMode = false;

      toolbar.getMenu().findItem( R.id.menu_action_document_send ).setVisible( false );
      toolbar.getMenu().findItem( R.id.menu_action_document_delete ).setVisible( false );
      toolbar.getMenu().findItem( R.id.menu_action_document_add ).setVisible( true );

      DocumentAdapter.clearSelection( getAdapter() );
    }
  }

  public void exitSelectionMode() {

    selectionMode = false;

    toolbar.getMenu().findItem( R.id.menu_action_document_delete ).setVisible( false );
    toolbar.getMenu().findItem( R.id.menu_action_document_add ).setVisible( true );

    DocumentAdapter.clearSelection( getAdapter() );
  }

  /**
   * Rebuilds the grid from a copy of AppState documents, showing the empty placeholder instead
   * when that copy has no entries.
   */
  public final void refreshDocuments() {

    List<Document> copy = new ArrayList<>( AppState.getInstance().documents );
    if ( copy.isEmpty() ) {

      emptyView.setVisibility( View.VISIBLE );
      recyclerView.setVisibility( View.GONE );
    } else {

      emptyView.setVisibility( View.GONE );
      recyclerView.setVisibility( View.VISIBLE );

      if ( getAdapter() != null ) {

        DocumentAdapter adapter = getAdapter();

        // Selected entries are matched to the new list by id and replaced with its instances, so
        // the contains() check in binding finds them. Ids no longer present drop out of the
        // selection.
        if ( adapter.selectedDocuments != null ) {

          List<Document> selectedDocuments = new ArrayList<>();

          for (Document current : adapter.selectedDocuments ) {

            for ( Document doc : copy ) {

              if ( current.id.equals( doc.id ) ) {

                selectedDocuments.add( doc );
              }
            }
          }

          adapter.selectedDocuments = selectedDocuments;
        }

        // The adapter's list is the same object it passed to its base class, so it is refilled in
        // place rather than replaced.
        adapter.documents.clear();
        adapter.documents.addAll( copy );
        adapter.notifyDataSetChanged();
      } else {

        recyclerView.setAdapter( new DocumentAdapter( getContext(), copy, this, null ) );
      }
    }
  }

  public final DocumentAdapter getAdapter() {

    return recyclerView != null ? (DocumentAdapter) recyclerView.getAdapter() : null;
  }

  @Override
  public void onStart() {

    super.onStart();

    // An empty store triggers the first page of four rows at the current column count, for example
    // 8 documents on a two-column grid.
    if ( AppState.getInstance().documents.isEmpty() ) {

      listener.onLoadMore( getSpanCount() * 4 );
    }

    // Reopens the gate that the item click handler closes after opening an image.
    if ( recyclerView != null && recyclerView.getAdapter() != null ) {

      ( (DocumentAdapter) recyclerView.getAdapter() ).canOpen = true;
    }
  }

  @Override
  public void refresh() {

    // Pull-to-refresh starts a request for the document list; nothing here waits for the result.
    ApiRequests requests = new ApiRequests( getContext() );
    requests.refreshDocuments();
  }

  @Override
  public void onAttach(Context context) {

    super.onAttach(context);

    // Fails fast when the host does not implement the callbacks that this fragment's actions rely
    // on.
    if ( ! ( context instanceof DocumentFragmentListener) ) {

      throw new RuntimeException( ViewUtils.appendContext( context, new StringBuilder(), " must implement OnDocumentFragmentListener" ) );
    }

    listener = (DocumentFragmentListener) context;
  }

  @Override
  public void onDetach() {

    super.onDetach();
    listener = null;
  }

  public interface DocumentFragmentListener {

    void onAddRequested();
    void onDeleteRequested( Document document );
    void onSendRequested( List<Document> documents );
    void onOpenImage( Document document );
    void onOpenFile( Document document );
    void onThumbnailNeeded( Document document );
    void onLoadMore( int count );
  }

  /**
   * Grid adapter over Document rows, built on a load-more adapter that adds a loading footer. The
   * click and thumbnail code casts host back to DocumentListFragment to reach its listener.
   */
  public static class DocumentAdapter extends ScrollableRecyclerView.LoadMoreAdapter<DocumentAdapter.DocumentViewHolder> implements DocumentClickHandler {

    public final Context context;
    public final List<Document> documents;
    public final DocumentListHost host;

    /**
     * Null outside selection mode; while selection mode is on, it holds the checked documents
     * without duplicates.
     */
    public List<Document> selectedDocuments;
    public boolean canOpen = true;
    public boolean selectionMode = false;

    /**
     * Shared day.month.year formatter, used only while binding rows.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat( "dd.MM.yyyy" );

    public DocumentAdapter(Context context, List<Document> data, DocumentListHost host, DocumentScrollListener listener) {

      super(data, R.layout.list_item_loading_documents);

      this.context = context;
      this.documents = data;
      this.host = host;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

      final View view = ViewUtils.inflateView( parent, R.layout.list_item_document, parent, false );

      return new DocumentViewHolder( view, this, null );
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

      final Document item = documents.get( position );

      final DocumentViewHolder viewHolder = (DocumentViewHolder) holder;

      // Stub entries are placeholders, and their rows show only the spinner.
      if ( item.isStub() ) {

        viewHolder.imageView.setVisibility( View.GONE );
        viewHolder.infoHolder.setVisibility( View.GONE );
        viewHolder.loadingView.setVisibility( View.VISIBLE );
      } else {

        viewHolder.imageView.setVisibility( View.VISIBLE );
        viewHolder.infoHolder.setVisibility( View.VISIBLE );
        viewHolder.loadingView.setVisibility( View.GONE );

        viewHolder.imageView.setImageBitmap( item.getBitmap() );
        // Image documents fill the cell; other documents show their bitmap at its natural size.
        if ( item.isImage ) {

          ViewGroup.LayoutParams params = viewHolder.imageView.getLayoutParams();
          params.height = ViewGroup.LayoutParams.MATCH_PARENT;
          params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {

          ViewGroup.LayoutParams params = viewHolder.imageView.getLayoutParams();
          params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
          params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        viewHolder.nameView.setText( item.userFilename );

        // filemtime is in seconds and is converted to milliseconds for the formatter.
        String date = dateFormat.format( TimeUnit.SECONDS.toMillis( item.filemtime ) );
        viewHolder.timeView.setText( date );

        long size = item.filesize;
        String sizeText;
        // Thresholds are strict and division truncates: 1536 bytes shows as 1 kb, exactly 1024
        // shows as 1024 bytes, and 5,000,000 shows as 4 mb.
        if ( size > 1073741824L ) {

          sizeText = size / 1073741824L + " " + context.getString( R.string.gb );
        } else if ( size > 1048576L ) {

          sizeText = size / 1048576L + " " + context.getString( R.string.mb );
        } else if ( size > 1024L ) {

          sizeText = size / 1024L + " " + context.getString( R.string.kb );
        } else {

          sizeText = size + " " + context.getString( R.string.bytes );
        }
        viewHolder.sizeView.setText( sizeText );

        // The old listener is removed before setChecked, so a recycled holder does not report the
        // change against the item it showed before.
        viewHolder.checkBox.setOnCheckedChangeListener( null );
        if ( selectedDocuments != null && selectedDocuments.contains( item ) ) {

          viewHolder.checkBox.setChecked( true );
        } else {

          viewHolder.checkBox.setChecked( false );
        }
        if ( selectionMode ) {

          viewHolder.checkBox.setVisibility( View.VISIBLE );
          viewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

              setDocumentSelected( item, isChecked );
            }
          });

          viewHolder.infoHolder.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

              // Flipping the checkbox also fires its own listener, so setDocumentSelected runs
              // twice; its contains() check prevents a duplicate entry.
              viewHolder.checkBox.setChecked( ! viewHolder.checkBox.isChecked() );
              setDocumentSelected( item, viewHolder.checkBox.isChecked() );
            }
          } );
        } else {

          // Listeners set during an earlier selection-mode bind stay attached, but these hidden,
          // non-clickable views no longer deliver clicks to them.
          viewHolder.checkBox.setVisibility( View.GONE );
          viewHolder.checkBox.setClickable( false );
          viewHolder.infoHolder.setClickable( false );
        }
      }
    }

    public void setDocumentSelected( Document item, boolean isChecked ) {

      // Ignored outside selection mode, when selectedDocuments is null.
      if ( selectionMode ) {

        if ( isChecked ) {

          if ( ! selectedDocuments.contains( item ) ) {

            selectedDocuments.add( item );
          }
        } else {

          selectedDocuments.remove( item );
        }
      }
    }

    /**
     * Counts entries that are neither null nor stubs; for example, a list of 10 with one loading
     * stub gives 9.
     */
    public int getLoadedCount() {

      if ( documents != null ) {

        int count = 0;
        for ( Document document : documents ) {

          if ( document == null || document.isStub() ) {

            count += 1;
          }
        }

        return documents.size() - count;
      }

      return 0;
    }

    @Override
    public int getItemCount() {

      return documents != null ? documents.size() : 0;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

      super.onViewAttachedToWindow( holder );

      if ( holder instanceof DocumentViewHolder ) {

        final DocumentViewHolder tmp = (DocumentViewHolder) holder;
        final Document item = documents.get( holder.getAdapterPosition() );

        // A row without a bitmap asks the host for a thumbnail after 200 ms, on a new thread, so
        // the listener is called off the main thread. Detaching the row interrupts the sleep, so
        // rows that are scrolled past quickly send no request.
        if ( item.getBitmap() == null ) {

          tmp.loadThread = new Thread( new Runnable() {

            @Override
            public void run() {

              try {

                Thread.sleep( 200 );
                ( (DocumentListFragment) host ).listener.onThumbnailNeeded( item );
              } catch ( InterruptedException ignored ) { }
            }
          } );
          tmp.loadThread.start();
        }
      }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {

      super.onViewDetachedFromWindow( holder );

      if ( holder instanceof DocumentViewHolder ) {

        DocumentViewHolder tmp = (DocumentViewHolder) holder;
        if ( tmp.loadThread != null ) {

          tmp.loadThread.interrupt();
        }
      }
    }

    /**
     * Turns selection off in the adapter and rebinds all rows so their checkboxes hide; the
     * toolbar and the fragment's flag are left to the caller.
     */
    public static void clearSelection( DocumentAdapter adapter ) {

      adapter.selectionMode = false;
      adapter.selectedDocuments = null;
      if ( ! adapter.documents.isEmpty() ) {

        adapter.notifyItemRangeChanged( 0, adapter.documents.size() );
      }
    }

    public static class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

      public final ImageView imageView;
      public final TextView nameView;
      public final TextView timeView;
      public final TextView sizeView;
      public final View infoHolder;
      public final ProgressBar loadingView;
      public final CheckBox checkBox;
      public final DocumentClickHandler clickHandler;

      /**
       * Thread started when the row was attached without a bitmap; it is kept so that detaching
       * can interrupt it.
       */
      public Thread loadThread;

      public DocumentViewHolder(View v, DocumentClickHandler handler, DocumentScrollListener scrollListener) {

        super(v);

        imageView = v.findViewById( R.id.document_item_image );
        nameView = v.findViewById( R.id.document_item_text );
        timeView = v.findViewById( R.id.document_item_time );
        sizeView = v.findViewById( R.id.document_item_size );
        infoHolder = v.findViewById( R.id.document_item_info_holder );
        loadingView = v.findViewById( R.id.document_item_loading );
        checkBox = v.findViewById( R.id.document_item_checkbox );

        clickHandler = handler;

        v.setOnClickListener(this);
        v.setOnLongClickListener( this );
      }

      @Override
      public void onClick(View v) {

        // Outside selection mode, a tap opens the document, with images going through the canOpen
        // gate. In selection mode, a tap outside the info area calls toggleSelection, which leaves
        // selection mode.
        int position = getLayoutPosition();
        DocumentAdapter adapter = (DocumentAdapter) clickHandler;
        Document item = adapter.documents.get( position );
        if ( adapter.selectionMode ) {

          ( (DocumentListFragment) adapter.host ).toggleSelection( item );
        } else if ( ! item.isStub() ) {

          if ( item.isImage ) {

            // an image opens only once until the fragment starts again
            if ( adapter.canOpen ) {

              adapter.canOpen = false;
              ( (DocumentListFragment) adapter.host ).listener.onOpenImage( item );
            }
          } else {

            ( (DocumentListFragment) adapter.host ).listener.onOpenFile( item );
          }
        }
      }

      @Override
      public boolean onLongClick(View v) {

        // A long press enters selection mode with this item, or leaves selection mode if it is
        // already on; returning true consumes the press, so no tap follows.
        int position = getLayoutPosition();
        DocumentAdapter adapter = (DocumentAdapter) clickHandler;
        Document item = adapter.documents.get( position );
        ( (DocumentListFragment) adapter.host ).toggleSelection( item );
        return true;
      }
    }
  }

  /**
   * Empty marker type; the adapter implements it, and each view holder casts its handler back to
   * DocumentAdapter.
   */
  public interface DocumentClickHandler { }
}
