/*
 * Connects the fragment's list and add button to its layout. ButterKnife.bind finds this class by
 * the fragment's name and runs its constructor against the inflated view.
 */
package ru.valvator.doctor.ui.medicalcard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.valvator.meltetra.R;

public class MedicalCardSelectionFragment_ViewBinding implements Unbinder {
    public MedicalCardSelectionFragment_ViewBinding(final MedicalCardSelectionFragment target, View view) {
        // Required lookup: it throws if the id is missing from the layout or the view is not a
        // RecyclerView.
        target.recyclerView = Utils.findRequiredViewAsType(view, R.id.medical_card_list, "field 'recyclerView'",
                RecyclerView.class);
        // The button view is looked up once and used twice: cast for the field, and given the
        // click listener.
        View floatingActionButton = Utils.findRequiredView(view, R.id.medical_card_add_fab,
                "field 'floatingActionButton' and method 'addNewMedicalCard'");
        target.floatingActionButton = Utils.castView(floatingActionButton, R.id.medical_card_add_fab,
                "field 'floatingActionButton'", FloatingActionButton.class);
        // DebouncingOnClickListener drops rapid repeat taps. Each accepted tap reaches the host
        // through target.listener, so the fragment must still be attached.
        floatingActionButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.listener.onAddMedicalCard();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
