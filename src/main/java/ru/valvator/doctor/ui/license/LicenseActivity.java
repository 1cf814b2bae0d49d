/*
 * Hosts either the about page or the license in one swipe-refresh container. On the first
 * creation, the extra_show_about flag decides which fragment is added. When the about page reports
 * its agreement link, onLicenseAccepted puts a LicenseFragment in the same container and records
 * it on the back stack. Picker callbacks set the toolbar title from a string or a resource id.
 */
package ru.valvator.doctor.ui.license;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.about.AboutFragment;
import app.chat.call.PickerListener;
import app.license.listeners.LicenseBackClickListener;
import app.ui.license.LicenseFragment;

import ru.valvator.doctor.ui.base.ScrollableSwipeRefreshActivity;
import ru.valvator.meltetra.R;

/**
 * Shows the license text, or first the about page when started with startWithAbout; the agreement
 * link of the about page opens the license on top of it, and back returns to the about page.
 */
public class LicenseActivity extends ScrollableSwipeRefreshActivity implements LicenseFragment.LicenseListener, PickerListener {

    public Toolbar toolbar;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LicenseActivity.class));
    }

    public static void startWithAbout(Context context) {
        Intent intent = new Intent(context, LicenseActivity.class);
        // onCreate reads this flag with a default of false, so start opens the license directly.
        intent.putExtra("extra_show_about", true);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new LicenseBackClickListener(this));
        // The refresh layout is linked to the same container that both fragments are placed in.
        bindRefreshLayout(R.id.license_refresh, new int[]{R.id.license_fragment_container});

        // On recreation the fragment manager restores the shown fragment and the back stack.
        if (savedInstanceState == null) {
            Fragment fragment;
            String tag;
            if (getIntent().getBooleanExtra("extra_show_about", false)) {
                fragment = new AboutFragment();
                tag = AboutFragment.TAG;
            } else {
                fragment = new LicenseFragment();
                tag = LicenseFragment.TAG18;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The first fragment is not put on the back stack, so a back press from it leaves the
            // activity instead of showing an empty container.
            transaction.add(R.id.license_fragment_container, fragment, tag);
            transaction.commit();
        }
    }

    @Override
    public void onLicenseAccepted() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.license_fragment_container, new LicenseFragment(), LicenseFragment.TAG18);
        transaction.addToBackStack(LicenseFragment.TAG18);
        transaction.commit();
    }

    @Override
    public void onValuePicked(String value) {
        // Looks the toolbar up by id, and leaves the title unchanged if no view with that id
        // exists.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(value);
        }
    }

    @Override
    public void onIndexPicked(int index) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // index is a string resource id.
            toolbar.setTitle(index);
        }
    }
}
