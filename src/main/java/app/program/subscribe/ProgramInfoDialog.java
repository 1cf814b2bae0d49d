/*
 * Shows a program's discounts and description in a dialog placed at the top of the window. The
 * discounts come from the "extra_params" parcelable list and become one line per discount. The
 * description comes from "extra_desc", and its view is hidden when that value is null or empty.
 */
package app.program.subscribe;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.Program;
import ru.valvator.meltetra.R;

public class ProgramInfoDialog extends DialogFragment {

    public static final String TAG = ProgramInfoDialog.class.getName();

    public List<Program.Discount> discounts;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        discounts = getArguments().getParcelableArrayList("extra_params");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        StringBuilder discountsList = new StringBuilder();
        for (Program.Discount d: discounts) {
            discountsList.append(d.description).append(": ");
            // A null hitsCount means no limit. Otherwise, for hitsCount 5 and hitsCountUsed 2, the
            // line reads "<description>: 5 <used label>: 2".
            if (d.hitsCount != null) {
                discountsList.append(d.hitsCount).append(" ").append(getString(R.string.hits_used)).append(": ").append(d.hitsCountUsed);
            } else {
                discountsList.append(getString(R.string.hits_unlimited));
            }

            // A line break is added after each entry except one equal to the last, so the text
            // does not end with an empty line.
            if (!d.equals(discounts.get(discounts.size() - 1))) discountsList.append("\n");
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.dialog_fragment_program_info, null);

        TextView discountUsage = dialogView.findViewById(R.id.program_info_discounts);
        discountUsage.setText(discountsList.toString());

        TextView programDescription = dialogView.findViewById(R.id.program_info_description);
        String desc = getArguments().getString("extra_desc");
        if (desc == null || desc.isEmpty()) {
            programDescription.setVisibility(View.GONE);
        } else {
            programDescription.setText(desc);
        }

        builder.setView(dialogView);

        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs after onCreateDialog, so the dialog and its window already exist here.
        getDialog().getWindow().setGravity(Gravity.TOP);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
