/*
 * Passes a tap on one medical card row to the adapter's listener. Only the card's id is handed
 * over. Each instance holds the card it was built for, so each row gets its own listener.
 */
package app.ui.medicalcard.click;

import android.view.View;

import ru.valvator.doctor.ui.medicalcard.MedicalCardSelectionFragment;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicalCard;

/**
 * OnClickListener для выбора медицинской карты
 */

public class MedicalCardSelectListener implements View.OnClickListener {

    public final MedicalCardSelectionFragment.MedicalCardAdapter selectionFragment;
    public final MedicalCard card;

    public MedicalCardSelectListener(MedicalCardSelectionFragment.MedicalCardAdapter selectionFragment, MedicalCard card){
        this.selectionFragment = selectionFragment;
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        selectionFragment.listener.onItemSelected(card.id);
    }
}
