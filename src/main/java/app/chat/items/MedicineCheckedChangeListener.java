/*
 * Keeps the buy button of a conclusion row in step with the medicine checkboxes. On any checkbox
 * change it rescans every row instead of trusting the one event, so the button state always
 * reflects all visible boxes.
 */
package app.chat.items;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ru.valvator.meltetra.R;

public class MedicineCheckedChangeListener implements CheckBox.OnCheckedChangeListener {

    public final ConclusionItem.ConclusionViewHolder holder;

    public MedicineCheckedChangeListener(ConclusionItem.ConclusionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The buy button is enabled while at least one visible medicine is checked
        boolean checked = false;
        // The scan stops at the first visible ticked box; for example, if only a hidden row is
        // ticked, checked stays false and the button is disabled.
        for (int i = 0; i < holder.medicationsList.getChildCount(); i++) {
            final CheckBox checkBox = (CheckBox) holder.medicationsList.getChildAt(i).findViewById(R.id.medicineCheckBox);
            if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
                if (checkBox.isChecked()) {
                    checked = true;
                    break;
                }
            }
        }
        holder.buyButton.setEnabled(checked);
    }
}
