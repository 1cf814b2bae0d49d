package ru.valvator.doctor.ui.start;

import android.view.View;

import butterknife.Unbinder;

import app.ui.click.b_2;
import app.ui.click.c_2;

import app.data.ApiRequests;

import ru.valvator.meltetra.R;

public class StartErrorFragment_ViewBinding implements Unbinder {

  /**
   * The retry button starts the version check again, using the hosting activity as context.
   * getActivity() is null if the fragment is detached.
   */
  public StartErrorFragment_ViewBinding(final StartErrorFragment target, View source) {
    View view;
    view = c_2.a(source, R.id.start_error_button, "method 'repeat'");
    view.setOnClickListener(new b_2() {
      @Override
      public void a(View clicked) {
        new ApiRequests(target.getActivity()).requestWorkingVersion();
      }
    });
  }
}
