/*
 * Binds the no-slots dialog's text view to ScheduleNoSlotsDialogFragment.text and makes its button
 * request a refresh through the fragment's listener.
 */
package ru.valvator.doctor.ui.doctor;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.valvator.meltetra.R;

public class ScheduleNoSlotsDialogFragment_ViewBinding implements Unbinder {
    public ScheduleNoSlotsDialogFragment_ViewBinding(final ScheduleNoSlotsDialogFragment target, View source) {
        target.text = Utils.findRequiredViewAsType(source, R.id.schedule_no_slots_text, "field 'text'", TextView.class);
        View button;
        // The button is stored in no field. Its click calls the listener that the fragment's
        // onAttach stored, then dismisses the dialog, so the refresh is requested before the
        // dialog closes.
        button = Utils.findRequiredView(source, R.id.schedule_no_slots_button, "method 'clickButton'");
        button.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.listener.onRefreshRequested();
                target.dismiss();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
