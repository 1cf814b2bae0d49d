/*
 * Wires the error screen's retry button. A click asks the server for the working version again,
 * through a new ApiRequests on the fragment's host activity.
 */
package ru.valvator.doctor.ui.start;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import app.data.ApiRequests;

import ru.valvator.meltetra.R;

public class StartErrorFragment_ViewBinding implements Unbinder {

  public StartErrorFragment_ViewBinding(final StartErrorFragment target, View source) {
    View view;
    view = Utils.findRequiredView(source, R.id.start_error_button, "method 'repeat'");
    // DebouncingOnClickListener drops rapid repeated taps, so one burst of clicks sends a single
    // request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        new ApiRequests(target.getActivity()).requestWorkingVersion();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
