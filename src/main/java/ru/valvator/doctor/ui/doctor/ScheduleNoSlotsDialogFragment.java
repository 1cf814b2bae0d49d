/*
 * Shows a dialog telling the user that no schedule slots are available. Its message depends on the
 * doctor id passed in the fragment's arguments under extra_doctor_id. The hosting activity must
 * implement ScheduleNoSlotsDialogListener. onAttach stores that activity as listener, and the
 * bound button calls it to request a refresh.
 */
package ru.valvator.doctor.ui.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import ru.valvator.meltetra.R;

public class ScheduleNoSlotsDialogFragment extends DialogFragment {

    public interface ScheduleNoSlotsDialogListener {
        void onRefreshRequested();
    }

    public static final String TAG = ScheduleNoSlotsDialogFragment.class.getName();

    public ScheduleNoSlotsDialogListener listener;

    public TextView text;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the listener throws a RuntimeException,
        // so the dialog never runs without a receiver for the refresh request.
        if (context instanceof ScheduleNoSlotsDialogListener) {
            listener = (ScheduleNoSlotsDialogListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ScheduleNoSlotsDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null parent is used because the view is handed to the AlertDialog rather than added to
        // a container. ButterKnife.bind must run before text is used, because bind is what fills
        // that field.
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_schedule_no_slots_dialog, null);
        ButterKnife.bind(this, view);

        builder.setView(view);
        String doctorId = getArguments().getString("extra_doctor_id");
        // The id "0" selects the fixed free-slots message; any other value is inserted into the
        // schedule_no_slots_info format string.
        if ("0".equals(doctorId)) {
            text.setText(getString(R.string.schedule_no_slots_info_free));
        } else {
            text
                    .setText(String.format(getString(R.string.schedule_no_slots_info), doctorId));
        }
        return builder.create();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


}
