/*
 * Collects the medicines whose visible checkboxes are ticked in a conclusion row and sends them as
 * one shop request. Each selection becomes a product id and quantity pair. The list is placed in a
 * bundle under "medications" and sent with the apothecary shop URI through a new ApiClient built
 * on the application context.
 */
package app.chat.items;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import java.util.ArrayList;

import app.data.ApiClient;
import ru.valvator.doctor.utils.pojo.okhttp.medicalcard.MedicationsHolder;
import ru.valvator.meltetra.R;

public class MedicineBuyClickListener implements View.OnClickListener {

    public final ConclusionItem.ConclusionViewHolder holder;

    public MedicineBuyClickListener(ConclusionItem.ConclusionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        final ArrayList<MedicationsHolder.BuyMedicine> medications = new ArrayList<>();

        // Row position i doubles as the index into medicationsHolder.medications, so the rows must
        // appear in the same order as that list.
        for (int i = 0; i < holder.medicationsList.getChildCount(); i++) {
            final CheckBox checkBox = (CheckBox) holder.medicationsList.getChildAt(i).findViewById(R.id.medicineCheckBox);
            // Rows without a checkbox, or with a hidden one, are skipped even if their box is
            // ticked.
            if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
                if (checkBox.isChecked()) {
                    final MedicationsHolder.Medicine m = holder.medicationsHolder.medications.get(i);
                    // The product id is narrowed with intValue before it is paired with the
                    // quantity.
                    medications.add(new MedicationsHolder.BuyMedicine(m.product.id.intValue(), m.quantity));
                }
            }
        }
        Context ctx = holder.buyButton.getContext();
        Bundle args = new Bundle();
        args.putParcelableArrayList("medications", medications);
        ApiClient apiClient = new ApiClient(ctx.getApplicationContext());
        // The request bundle is built from args and then gets the URI added, so it carries the
        // medications list together with the URI.
        Bundle request = new Bundle(args);
        request.putString("uri", "/mobile/apothecary/shop/");
        apiClient.sendRequest(request);
    }
}
