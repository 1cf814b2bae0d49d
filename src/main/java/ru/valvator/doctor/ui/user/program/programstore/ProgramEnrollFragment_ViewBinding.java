/*
 * Fills the ProgramEnrollFragment fields from the inflated view and wires two clicks to the
 * fragment's listener. The enroll button checks the licence switch, disables itself, and then asks
 * either for payment details or for a direct purchase, depending on chargeRequired. The promo view
 * opens the promo dialog. unbind releases nothing, so the fields keep their views after unbinding.
 */
package ru.valvator.doctor.ui.user.program.programstore;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.valvator.meltetra.R;

/**
 * Links the views of fragment_program_enroll to the target's fields. Each lookup is required,
 * so a missing id throws during binding.
 */
public class ProgramEnrollFragment_ViewBinding implements Unbinder {
  public ProgramEnrollFragment_ViewBinding(final ProgramEnrollFragment target, View source) {
    target.imageView = Utils.findRequiredViewAsType(source, R.id.program_enroll_image, "field 'imageView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.program_enroll_title, "field 'titleView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.program_enroll_description, "field 'descriptionView'", TextView.class);
    target.licenseView = Utils.findRequiredViewAsType(source, R.id.program_enroll_license, "field 'licenseView'", TextView.class);
    target.switchView = Utils.findRequiredViewAsType(source, R.id.program_enroll_switch, "field 'switchView'", SwitchCompat.class);
    target.balanceView = Utils.findRequiredViewAsType(source, R.id.program_enroll_balance, "field 'balanceView'", TextView.class);
    target.priceView = Utils.findRequiredViewAsType(source, R.id.program_enroll_price, "field 'priceView'", TextView.class);
    target.chargedForView = Utils.findRequiredViewAsType(source, R.id.program_enroll_charged_for, "field 'chargedForView'", TextView.class);
    View view;
    // Looked up as a plain View first, so that the same reference can take the click listener
    // after it has been cast into the field.
    view = Utils.findRequiredView(source, R.id.program_enroll_button, "field 'button' and method 'buy'");
    target.button = Utils.castView(view, R.id.program_enroll_button, "field 'button'", Button.class);
    // The licence must be accepted first; the button then stays disabled until the purchase or
    // payment answer re-enables it. A charge goes to the payment, a covered price to the purchase.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // If the licence is not accepted, only a toast is shown and the button stays enabled, so
        // the user can accept and tap again.
        if (!target.switchView.isChecked()) {
          Toast.makeText(target.getContext(), R.string.toast_must_accept_license, Toast.LENGTH_SHORT).show();
          return;
        }
        target.button.setEnabled(false);
        // chargeRequired is read at click time, so whatever value the fragment last set decides
        // the path.
        if (target.chargeRequired) {
          target.listener.requestPaymentInfo();
        } else {
          target.listener.requestPurchase();
        }
      }
    });
    view = Utils.findRequiredView(source, R.id.program_enroll_promo, "method 'promo'");
    // DebouncingOnClickListener drops quick repeat taps, so one tap opens one promo dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.listener.showPromoDialog();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
