/*
 * Connection-error screen that StartActivity.showErrorFragment places in the start container; it
 * shows the app's version name from LocaleDates.
 */
package ru.valvator.doctor.ui.start;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import app.format.LocaleDates;

import ru.valvator.meltetra.R;

public class StartErrorFragment extends Fragment {

  public static final String TAG = StartErrorFragment.class.getName();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_start_error_connection, container, false);
    // ButterKnife.bind finds StartErrorFragment_ViewBinding by its name, and that class attaches
    // the retry click handler to the inflated view.
    ButterKnife.bind(this, view);

    TextView version = view.findViewById(R.id.version);
    version.setText(LocaleDates.versionName());

    return view;
  }
}
