/*
 * Builds a bottom sheet of attach actions from boolean arguments. The sheet is a vertical list of
 * clickable rows, and addOption fills each one with an icon, a two-line label and one of the small
 * row listener classes. The host context must implement AttachDialogListener; onAttach stores it
 * in listener and onDetach clears it, so row taps reach the host only while the fragment is
 * attached. Gallery is always offered, while camera, file, document and delete appear only when
 * their argument flags are true. Each shown row listener forwards one callback to the host and
 * then dismisses the sheet.
 */
package app.document.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.LinkedList;
import java.util.Queue;

import app.format.LocaleDates;
import app.util.text.ViewUtils;
import ru.valvator.meltetra.R;

public class AttachDialogFragment extends BottomSheetDialogFragment {

  public static final String className = AttachDialogFragment.class.getName();

  /**
   * Host callbacks, taken from the context in onAttach and cleared in onDetach; the row listeners
   * call through this field and then dismiss the sheet.
   */
  public AttachDialogFragment.AttachDialogListener listener;

  /**
   * Fills one row with an icon followed by a padded label that is limited to two lines and ends
   * with an ellipsis, then makes the entire row the click target.
   */
  public final void addOption(ViewGroup root, int iconRes, int stringRes, View.OnClickListener listener) {

    ImageView icon = new ImageView( getContext() );
    icon.setImageDrawable( ContextCompat.getDrawable( getContext(), iconRes) );
    // When the brand check passes, the icon gets a fixed square size from a dimension resource;
    // otherwise the ImageView keeps its default layout params.
    if ( LocaleDates.Brand.hasTag( LocaleDates.Brand.UDOCTOR ) ) {

      int size = getResources().getDimensionPixelSize( R.dimen.attach_fragment_udoctor_icon_size );
      icon.setLayoutParams( new LinearLayout.LayoutParams( size, size ) );
    }

    TextView text = new TextView( getContext() );
    final int padding = getContext().getResources().getDimensionPixelOffset( R.dimen.attach_fragment_padding );
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
    params.gravity = Gravity.CENTER_VERTICAL;
    text.setLayoutParams( params );
    text.setPadding( padding, 0, padding, 0 );

    text.setTextAppearance( getContext(), R.style.AttachDialogText );
    text.setText( getString( stringRes ) );
    text.setGravity( Gravity.CENTER_VERTICAL );
    text.setLines( 2 );
    text.setEllipsize( TextUtils.TruncateAt.END );

    root.addView( icon );
    root.addView( text );

    // The listener goes on the row rather than on the icon or the text, so a tap anywhere in the
    // row counts.
    root.setOnClickListener( listener );
  }

  @Override
  public void onAttach(Context context) {

    super.onAttach(context);

    // Fails at attach time when the host lacks the callbacks, instead of failing on the first tap.
    if (!( context instanceof AttachDialogFragment.AttachDialogListener)) {

      throw new RuntimeException( ViewUtils.appendContext( context, new StringBuilder(), " must implement AttachFragmentListener" ) );
    }

    listener = (AttachDialogFragment.AttachDialogListener) context;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState ) {

    // Arguments must have been set on the fragment; a flag that is missing counts as false.
    boolean showCamera = getArguments().getBoolean( "extra_show_camera_option", false );
    boolean showFile = getArguments().getBoolean( "extra_show_file_option", false );
    boolean showDocument = getArguments().getBoolean( "extra_show_document_option", false );
    boolean showDelete = getArguments().getBoolean( "extra_show_delete_option", false );

    // Counts the rows to build: 4, plus one for camera, minus one for each of file, document and
    // delete that is hidden. All flags true gives 5, all false gives 4 - 1 - 1 - 1 = 1 (gallery
    // only), and camera alone gives 4 + 1 - 3 = 2. This count must equal the number of addOption
    // calls below, because each call polls one row.
    int options = 4 + (showCamera ? 1 : 0) - (showFile ? 0 : 1) - (showDocument ? 0 : 1) - (showDelete ? 0 : 1);

    LinearLayout root = new LinearLayout( getContext() );
    LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
    root.setOrientation( LinearLayout.VERTICAL );
    root.setLayoutParams( rootParams );

    // Empty rows wait here in creation order; each option below polls the next one, which fixes
    // the display order.
    Queue<ViewGroup> rows = new LinkedList<>();

    for ( int i = 0; i < options; i++ ) {

      final int padding = getContext().getResources().getDimensionPixelOffset( R.dimen.attach_fragment_padding );

      LinearLayout row = new LinearLayout( getContext() );
      row.setPadding( padding, padding, padding, padding );
      LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT );
      row.setOrientation( LinearLayout.HORIZONTAL );
      rowParams.weight = 1.0F;
      row.setLayoutParams( rowParams );
      root.addView( row );
      rows.add( row );

      // Gives each row the theme's selectable-item background so taps show touch feedback; the
      // TypedArray is recycled as soon as the id is read.
      int[] attrs = new int[]{ R.attr.selectableItemBackground };
      TypedArray typedArray = getContext().obtainStyledAttributes( attrs );
      int backgroundResource = typedArray.getResourceId( 0, 0 );
      row.setBackgroundResource( backgroundResource );
      typedArray.recycle();
    }

    if ( showCamera ) {

      addOption(
          rows.poll(),
          LocaleDates.Brand.hasTag( LocaleDates.Brand.UDOCTOR ) ? R.drawable.camera : R.drawable.attach_camera,
          R.string.dialog_attach_camera,
          new AttachCameraListener(this) );
    }
    // Gallery has no flag and is always added; it comes second when camera is shown and first
    // otherwise.
    addOption(
        rows.poll(),
        LocaleDates.Brand.hasTag( LocaleDates.Brand.UDOCTOR ) ? R.drawable.gallery : R.drawable.attach_gallery,
        R.string.dialog_attach_gallery,
        new AttachGalleryListener(this) );
    if ( showFile ) {

      addOption(
          rows.poll(),
          LocaleDates.Brand.hasTag( LocaleDates.Brand.UDOCTOR ) ? R.drawable.upload : R.drawable.attach_file,
          R.string.dialog_attach_file,
          new AttachFileListener(this) );
    }
    if ( showDocument ) {

      addOption( rows.poll(), R.drawable.attach_documents, R.string.dialog_attach_document, new AttachDocumentListener(this) );
    }
    if ( showDelete ) {

      addOption( rows.poll(), R.drawable.attach_delete, R.string.dialog_attach_delete_photo, new AttachDeleteListener(this) );
    }

    return root;
  }

  @Override
  public void onDetach() {

    super.onDetach();
    // Cleared so the fragment keeps no reference to the host after detaching.
    listener = null;
  }

  public interface AttachDialogListener {

    void onCameraSelected();
    void onGallerySelected();
    void onFileSelected();
    void onDocumentsSelected();
    void onDeleteSelected();
  }
}
