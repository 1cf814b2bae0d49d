/*
 * A dialog for entering a promo code, built from a custom layout whose own button is its only
 * action. onAttach requires the host to implement ActivatePromoDialogListener. The click handler
 * checks the code's length and either shows an error on the TextInputLayout or passes the code to
 * the host and closes the dialog.
 */
package app.doctor.profile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import ru.valvator.meltetra.R;

public class PromoDialogFragment extends DialogFragment {

    public interface ActivatePromoDialogListener {
        public void activatePromo(String promo);
    }

    public ActivatePromoDialogListener mListener;
    public EditText promoEdit;
    public Button activateButton;
    public TextInputLayout promoLayout;

    /**
     * Accepts 3 to 15 characters inclusive: "AB" (2) fails, while 3 and 15 characters pass and 16
     * fails. The same error string is shown for both bounds, and the text is passed on untrimmed.
     */
    public final View.OnClickListener activateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String promo = String.valueOf(promoEdit.getText());
            if (promo.length() < 3 || promo.length() > 15) {
                promoLayout.setErrorEnabled(true);
                promoLayout.setError(getString(R.string.promo_too_short));
            } else {
                // Clears any earlier error before handing the code to the host and dismissing.
                promoLayout.setErrorEnabled(false);
                promoLayout.setError("");
                mListener.activatePromo(promo);
                dismiss();
            }

        }
    };

    public PromoDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach, with the host named in the message, rather than later when the button
        // is clicked and mListener is used.
        if (context instanceof ActivatePromoDialogListener) {
            mListener = (ActivatePromoDialogListener) context;
        } else {
            throw new RuntimeException(context + " must implement ActivatePromoDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container once setView
        // hands it the view.
        View promoView = inflater.inflate(R.layout.fragment_promo, null);
        promoEdit = promoView.findViewById(R.id.promo_edit);
        promoLayout = promoView.findViewById(R.id.promo_til);
        activateButton = promoView.findViewById(R.id.promo_activate);
        activateButton.setOnClickListener(activateClickListener);


        builder.setView(promoView);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
