/*
 * Hosts FilterFragment for one of four list screens. Each static starter sets exactly one boolean
 * extra, and onCreate copies the first flag it finds into the fragment's arguments, checked in the
 * order dashboard, doctor list, hospital list, favorite list. Back navigation on the toolbar is
 * handled by FilterActivityCloseListener.
 */
package ru.valvator.doctor.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import app.util.AgeFormatter;

import app.filter.FilterActivityCloseListener;
import app.filter.FilterFragment;

import ru.valvator.meltetra.R;

public class FilterActivity extends AppCompatActivity {

    /**
     * Each key serves both as the intent extra name and as the fragment argument name.
     */
    public static final String EXTRA_FOR_DASHBOARD = "extra_for_dashboard";
    public static final String EXTRA_FOR_DOCTOR_LIST = "extra_for_doctor_list";
    public static final String EXTRA_FOR_HOSPITAL_LIST = "extra_for_hospital_list";
    public static final String EXTRA_FOR_FAVORITE_LIST = "extra_for_favorite_list";

    public static void startForDashboard(Activity activity) {
      Intent intent = new Intent(activity, FilterActivity.class);
      intent.putExtra(EXTRA_FOR_DASHBOARD, true);
      activity.startActivity(intent);
    }

    public static void startForDoctorList(Activity activity) {
      Intent intent = new Intent(activity, FilterActivity.class);
      intent.putExtra(EXTRA_FOR_DOCTOR_LIST, true);
      activity.startActivity(intent);
    }

    public static void startForFavoriteList(Activity activity) {
      Intent intent = new Intent(activity, FilterActivity.class);
      intent.putExtra(EXTRA_FOR_FAVORITE_LIST, true);
      activity.startActivity(intent);
    }

    public static void startForHospitalList(Activity activity) {
      Intent intent = new Intent(activity, FilterActivity.class);
      intent.putExtra(EXTRA_FOR_HOSPITAL_LIST, true);
      activity.startActivity(intent);
    }

    @Override
    public void attachBaseContext(Context newBase) {
      // The context returned by AgeFormatter.applySavedLocale is what the activity attaches, so
      // every resource lookup here goes through it.
      super.attachBaseContext(AgeFormatter.applySavedLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_filter);

      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
      toolbar.setTitle(getString(R.string.filter));
      toolbar.setNavigationOnClickListener(new FilterActivityCloseListener(this));

      Fragment fragment = new FilterFragment();
      Bundle bundle = new Bundle();
      // Order decides when several flags are set: with dashboard and doctor list both true, only
      // dashboard is passed on.
      if (getIntent().getBooleanExtra(EXTRA_FOR_DASHBOARD, false)) {
        bundle.putBoolean(EXTRA_FOR_DASHBOARD, true);
      } else if (getIntent().getBooleanExtra(EXTRA_FOR_DOCTOR_LIST, false)) {
        bundle.putBoolean(EXTRA_FOR_DOCTOR_LIST, true);
      } else if (getIntent().getBooleanExtra(EXTRA_FOR_HOSPITAL_LIST, false)) {
        bundle.putBoolean(EXTRA_FOR_HOSPITAL_LIST, true);
      } else if (getIntent().getBooleanExtra(EXTRA_FOR_FAVORITE_LIST, false)) {
        bundle.putBoolean(EXTRA_FOR_FAVORITE_LIST, true);
      } else {
        // finish only marks the activity to close. The code below still runs and commits a
        // FilterFragment with an empty argument bundle.
        finish();
      }
      fragment.setArguments(bundle);

      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      // replace rather than add: onCreate does not check savedInstanceState, so on recreation the
      // restored fragment is swapped for a new one instead of being doubled.
      transaction.replace(R.id.filter_fragment_container, fragment, FilterFragment.TAG);
      transaction.commit();
    }
}
