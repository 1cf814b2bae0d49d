/*
 * Dialog without a title that shows a hint passed in the arguments under
 * LABORATORY_DIALOG_HINT_TEXT; its OK button dismisses it. When the arguments are missing or the
 * text is empty, the text from the layout stays.
 */
package app.chat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ru.valvator.meltetra.R;
import androidx.fragment.app.DialogFragment;

public class LaboratoryHintDialog extends DialogFragment {

    public Button okButton;
    public TextView hintText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be removed before any content is added, so this comes before the
        // inflate.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View v = inflater.inflate(R.layout.fragment_laboratory_hint, container);

        hintText = (TextView) v.findViewById(R.id.hint_text);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String text = bundle.getString("LABORATORY_DIALOG_HINT_TEXT", "");
            if (!text.isEmpty()) {
                hintText.setText(text);
            }
        }

        okButton = (Button) v.findViewById(R.id.ok_button);
        okButton.setOnClickListener(dismissListener);

        return v;
    }

    /**
     * This field is set at construction, before onCreateView assigns okButton. It dismisses the
     * dialog only for clicks from that button.
     */
    public View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == okButton) {
                dismiss();
            }
        }
    };

}
