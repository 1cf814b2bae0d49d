/*
 * Shows a bottom sheet dialog whose layout and action depend on an integer request code passed as
 * an argument. show adds at most one instance per tag. onCreateView picks the layout, and for the
 * home-number code it labels the action button with the support phone. A layout listener expands
 * the sheet fully. Tapping the action button dismisses the sheet and, if the host activity
 * implements SheetActionListener, reports the request code to it.
 */
package app.consult.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.doctor.data.AppState;

import ru.valvator.meltetra.R;

/**
 * Bottom sheet contains info about service
 */

public class ServiceInfoSheet extends BottomSheetDialogFragment {

    public AppCompatImageButton closeButton;
    public Button actionButton;
    public SheetActionListener actionListener;

    /**
     * Read from the arguments in onCreateView, defaulting to REQUEST_HOME_NUMBER when the
     * arguments or the key are missing. It is later passed to onRequestResult.
     */
    public int requestCode;

    public static final int REQUEST_HOME_NUMBER = 1;
    private static final int REQUEST_MELTETRA_PROGRAM = 2;

    public static void show(FragmentManager fm, int requestCode) {
        final String tag = ServiceInfoSheet.class.getName();
        // If a sheet with this tag is already in the manager the call does nothing, so repeated
        // calls do not stack dialogs and a different requestCode is dropped.
        DialogFragment fragment = (DialogFragment) fm.findFragmentByTag(tag);

        if (fragment == null) {
            Bundle args = new Bundle();
            args.putInt("request_code", requestCode);

            ServiceInfoSheet dialog = new ServiceInfoSheet();
            dialog.setArguments(args);
            dialog.show(fm, tag);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Hosts that do not implement the interface are accepted; the action button then only
        // dismisses the sheet.
        if (context instanceof SheetActionListener) {
            actionListener = (SheetActionListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        requestCode = REQUEST_HOME_NUMBER;
        Bundle args = getArguments();
        if (args != null) {
            requestCode = args.getInt("request_code", REQUEST_HOME_NUMBER);
        }

        // Only REQUEST_MELTETRA_PROGRAM picks the program layout; every other code, including unknown
        // ones, gets the concierge layout.
        int layoutId = (REQUEST_MELTETRA_PROGRAM == requestCode) ? R.layout.fragment_meltetra_program : R.layout.fragment_medconcierge;
        View view = inflater.inflate(layoutId, container, false);

        closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(clickListener);

        actionButton = view.findViewById(R.id.action_button);
        actionButton.setOnClickListener(clickListener);

        // Only the home-number code replaces the button text. A null support phone keeps the
        // layout's own text.
        if (REQUEST_HOME_NUMBER == requestCode) {
            String phone = AppState.getInstance().projectInfo.supportPhone;
            if (phone != null) {
                actionButton.setText(phone);
            }
        }

        return view;
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == closeButton) {
                dismiss();
            } else if (view == actionButton) {
                // The sheet is dismissed first and the code reported after. actionListener is
                // cleared in onDetach, so it may be null by then.
                dismiss();
                if (actionListener != null) {
                    actionListener.onRequestResult(requestCode);
                }
            }
        }
    };

    @Override
    public void onDetach() {
        actionListener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // expand the sheet fully once it is laid out
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // getDialog is cast to BottomSheetDialog, which BottomSheetDialogFragment creates.
                // design_bottom_sheet is the container the material library uses for the sheet.
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(0);
            }
        });
    }

    @Override
    public int getTheme() {
        return R.style.AppBottomSheetDialogTheme;
    }

    public interface SheetActionListener {
        void onRequestResult(int requestCode);
    }
}
