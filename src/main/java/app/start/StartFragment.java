/*
 * Shows the start layout with its version text view filled from LocaleDates.versionName(); the
 * class keeps no state besides TAG.
 */
package app.start;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.format.LocaleDates;

import ru.valvator.meltetra.R;

public class StartFragment extends Fragment {


    public static final String TAG = StartFragment.class.getName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_start, container, false);
        TextView version = view.findViewById(R.id.version);
        // The text is read each time the view is created.
        version.setText(LocaleDates.versionName());

        return view;
    }


}
