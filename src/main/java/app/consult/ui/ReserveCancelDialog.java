/*
 * Offers three choices for a reserved consultation: pay it, close the dialog, or cancel the
 * reserve. newInstance copies the reserve's doctor, reserve and medical card ids into the fragment
 * arguments. onCreateDialog reads them back into fields, and the button handlers pass those fields
 * to the host activity through ReserveDialogListener. The listener is taken from the activity on
 * attach and cleared on detach.
 */
package app.consult.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.valvator.doctor.utils.pojo.okhttp.user.Reserve;
import ru.valvator.meltetra.R;

public class ReserveCancelDialog extends DialogFragment {
    public static final String TAG = ReserveCancelDialog.class.getName();

    public ReserveDialogListener listener;
    public String doctorId;
    public String reserveId;
    public String medicalCardId;

    public interface ReserveDialogListener {
        public void payReserve(String doctorId, String medicalCardId);

        public void cancelReserve(String id);
    }

    public ReserveCancelDialog() {
    }

    /**
     * Keeping the ids in the arguments, not only in fields, lets the framework restore them when
     * it recreates the dialog.
     */
    public static ReserveCancelDialog newInstance(Reserve reserve) {
        ReserveCancelDialog dialog = new ReserveCancelDialog();

        Bundle args = new Bundle();
        args.putString("extra_doctor_id", reserve.doctorId);
        args.putString("extra_reserve_id", reserve.id);
        args.putString("extra_medical_card_id", reserve.medicalCardId);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity must implement ReserveDialogListener, or this cast throws
        // ClassCastException.
        listener = (ReserveDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each id is passed on unchanged, including null if the reserve lacked it.
        doctorId = getArguments().getString("extra_doctor_id");
        reserveId = getArguments().getString("extra_reserve_id");
        medicalCardId = getArguments().getString("extra_medical_card_id");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(getString(R.string.dialog_process_request));
        // Paying needs the doctor and medical card ids, while cancelling below needs only the
        // reserve id.
        builder.setPositiveButton(getString(R.string.dialog_request_pay),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.payReserve(doctorId, medicalCardId);
                    }
                });
        builder.setNeutralButton(getString(R.string.dialog_request_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // AlertDialog closes itself after any of its buttons is clicked, so
                        // dismissing is this button's only action.
                        ReserveCancelDialog.this.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.dialog_request_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancelReserve(reserveId);
                    }
                });

        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }
}
