/*
 * Shows the support messengers screen alone under a toolbar, passing the optional theme and
 * message extras from the launching intent on as fragment arguments. Up pops the fragment back
 * stack when it has entries and otherwise finishes. Picker callbacks set the title.
 */
package ru.valvator.doctor.ui.loginsms;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.chat.call.BaseActivity;
import app.chat.call.PickerListener;
import app.auth.ui.SupportMessengersFragment;

import ru.valvator.meltetra.R;

public class SupportActivity extends BaseActivity implements PickerListener {

    public Toolbar toolbar;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_sms);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Only on first creation; after recreation the fragment manager restores the fragment with
        // its arguments.
        if (savedInstanceState == null) {
            Fragment fragment = new SupportMessengersFragment();
            String tag = SupportMessengersFragment.TAG;
            Bundle args = new Bundle();
            final String theme = getIntent().getStringExtra("extra_theme");
            // Absent extras are left out of the arguments rather than stored as null.
            if (theme != null) {
                args.putString("extra_theme", theme);
            }
            final String message = getIntent().getStringExtra("extra_message");
            if (message != null) {
                args.putString("extra_message", message);
            }
            fragment.setArguments(args);
            getSupportFragmentManager().popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // On first creation the container is empty, so no back stack entry is added and Up
            // finishes the activity directly.
            if (getSupportFragmentManager().findFragmentById(R.id.login_fragment_container) != null) {
                transaction.addToBackStack(tag);
            }
            transaction.replace(R.id.login_fragment_container, fragment, tag);
            // Allows the commit even after state is saved, at the cost of losing it if the
            // activity is recreated.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up pops one screen if any is stacked; otherwise the activity finishes.
        if (popFragment()) {
            return true;
        }
        finish();
        return true;
    }

    public boolean popFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void onIndexPicked(int current) {
        setTitle(current);
    }

    @Override
    public void onValuePicked(String value) {
        setTitle(value);
    }
}
