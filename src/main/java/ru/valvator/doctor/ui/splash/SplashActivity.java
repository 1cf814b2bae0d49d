/*
 * Runs the intro screen, made of a pager of SplashScreenFragment pages whose count depends on the
 * brand, a row of dot indicators kept in step with the pager, and two buttons that leave for the
 * login or user screen. A logged-in user is sent straight to the user screen. On first launch it
 * asks once for location access and records in shared preferences that it asked.
 */
package ru.valvator.doctor.ui.splash;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.doctor.data.AppState;
import app.chat.call.BaseActivity;
import app.mobile.core.ui.splash.PageChangeListener;
import app.splash.SplashScreenFragment;
import app.format.LocaleDates;

import ru.valvator.doctor.ui.loginsms.LoginOrRegisterActivity;
import ru.valvator.doctor.ui.user.UserActivity;
import ru.valvator.meltetra.R;

public class SplashActivity extends BaseActivity {

    public ViewPager pager;
    public List<ImageView> dots;

    private static final String[] REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private static final int REQUEST_CODE_PERMISSIONS = 8;

    /**
     * Page count by brand: 1 for ROSTELECOM, 3 for IMEDICUS or MELTETRA, 4 otherwise. The brand
     * checks run once, when the class loads.
     */
    public static int pageCount = 4;
    static {
        if(LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
            pageCount = 1;
        } else if(LocaleDates.Brand.hasTag(LocaleDates.Brand.IMEDICUS)
                || LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA)) {
            pageCount = 3;
        }
    }

    /**
     * Static entry points that call the matching instance method on the given activity.
     */
    public static void launchLogin(SplashActivity activity) {
        activity.openLoginScreen();
    }

    public static void launchUser(SplashActivity activity) {
        activity.openUserScreen();
    }

    public static void selectDot(SplashActivity activity, int selectedIndex) {
        activity.updateDots(selectedIndex);
    }

    /**
     * Walks all pageCount slots and gives only the selected one the filled drawable; with 3 pages
     * and index 1, dots 0 and 2 stay unselected. dots must hold pageCount entries, which onCreate
     * ensures only when the dots layout exists and there is more than one page.
     */
    public final void updateDots(int selectedIndex) {
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = dots.get(i);
            Drawable dotImage = ContextCompat.getDrawable(this, i == selectedIndex
                    ? R.drawable.ic_dot_selected : R.drawable.ic_dot_not_selected);
            dot.setImageDrawable(dotImage);
        }
    }

    public final void openLoginScreen() {
        Bundle extras = new Bundle();
        // The launch is marked with launch_from_splash set to true, and finishing removes the
        // splash so that back does not return to it.
        extras.putBoolean("launch_from_splash", true);
        LoginOrRegisterActivity.startWithExtras(this, extras);
        finish();
    }

    public final void openUserScreen() {
        startActivity(new Intent(this, UserActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // finish() only schedules the close, so the setup below still runs before the activity
        // goes away.
        if (AppState.getInstance().logged) {
            startActivity(new Intent(this, UserActivity.class));
            finish();
        }

        pager = (ViewPager) findViewById(R.id.pager);
        PagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);

        SharedPreferences preferences = getSharedPreferences("user_preferences", MODE_PRIVATE);
        // The flag is committed synchronously before asking, so the prompt appears at most once
        // across launches, even if denied. The flag is also set below API 23, where nothing is
        // requested.
        if (!preferences.getBoolean("requested_permissions", false)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("requested_permissions", true);
            editor.commit();
            // Runtime permissions exist from API 23 on; only permissions not yet granted are
            // requested, and an empty list skips the prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> requestPermissions = new ArrayList<>();
                for (String permission : REQUIRED_PERMISSIONS) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions.add(permission);
                    }
                }
                if (!requestPermissions.isEmpty()) {
                    ActivityCompat.requestPermissions(this, requestPermissions.toArray(new String[requestPermissions.size()]), REQUEST_CODE_PERMISSIONS);
                }
            }
        }

        findViewById(R.id.splash_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginScreen();
            }
        });

        findViewById(R.id.splash_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserScreen();
            }
        });

        dots = new ArrayList<>();
        LinearLayout dotsLayout = (LinearLayout) findViewById(R.id.dots);
        // With a single page or no dots layout, no dots are made and no page listener is added,
        // leaving dots empty.
        if (dotsLayout != null && pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                ImageView dot = new ImageView(this);
                dot.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_dot_not_selected));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // getDimension returns pixels for the current density, truncated by the cast and
                // used for both side margins.
                int marginDp = (int) getResources().getDimension(R.dimen.dot_horizontal_margin);
                params.setMargins(marginDp, 0, marginDp, 0);
                dotsLayout.addView(dot, params);
                dots.add(dot);
            }
            // Marks the starting page before the page listener is attached.
            updateDots(pager.getCurrentItem());
            pager.addOnPageChangeListener(new PageChangeListener(this));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Builds each page on demand; FragmentPagerAdapter keeps created fragments in the
     * FragmentManager and calls getItem only for positions that have none yet.
     */
    public class IntroPagerAdapter extends FragmentPagerAdapter {

        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            SplashScreenFragment fragment = new SplashScreenFragment();
            Bundle args = new Bundle();
            // The 0-based page position is stored under the extra_screen_count key.
            args.putInt("extra_screen_count", position);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
