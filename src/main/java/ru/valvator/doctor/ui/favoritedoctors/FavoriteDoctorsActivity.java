/*
 * Hosts FavoriteDoctorsFragment inside a swipe-refresh layout and passes the fragment's list
 * callbacks to ApiRequests: the first page, the next page, and a reload of the favourites on
 * refresh. While the activity is started, a local broadcast on the doctor-list action ends the
 * refresh for the fragment tagged TAG4. A tap on a doctor opens DoctorProfileActivity, and a tap
 * on a schedule slot opens it at the slot's date. The fragment sets the toolbar title through
 * onIndexPicked.
 */
package ru.valvator.doctor.ui.favoritedoctors;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.chat.call.PickerListener;
import app.data.ApiRequests;
import app.doctor.list.ui.DoctorListController;
import app.ui.favorites.FavoriteDoctorsBackListener;
import app.ui.favorites.FavoriteDoctorsFragment;

import ru.valvator.doctor.ui.base.ScrollableSwipeRefreshActivity;
import ru.valvator.doctor.ui.doctor.DoctorProfileActivity;
import ru.valvator.doctor.ui.user.FilterActivity;
import ru.valvator.doctor.utils.pojo.auxiliary.DoctorListSearchInfo;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Doctor;
import ru.valvator.meltetra.R;

/**
 * Shows the user's favourite doctors and forwards the doctor-list actions to ApiRequests.
 */
public class FavoriteDoctorsActivity extends ScrollableSwipeRefreshActivity implements DoctorListController.DoctorListHost,
        FavoriteDoctorsFragment.FilterClickListener, PickerListener {

    /**
     * Created by the field initializer before onCreate runs, so every host callback below can use
     * it.
     */
    public ApiRequests presenter = new ApiRequests(this);

    public Toolbar toolbar;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, FavoriteDoctorsActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_doctors);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new FavoriteDoctorsBackListener(this));

        // Links the refresh layout to the fragment container, whose id must match the one used for
        // the fragment transaction below.
        bindRefreshLayout(R.id.favorite_doctors_refresh, new int[]{R.id.favorite_doctors_fragment_container});

        // After a restore the fragment already exists, and adding it again would duplicate it.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.favorite_doctors_fragment_container);
        if (fragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.favorite_doctors_fragment_container, new FavoriteDoctorsFragment(), FavoriteDoctorsFragment.TAG4);
            transaction.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered only between onStart and onStop, so a stopped activity does
        // not end any loading. The action string must match the sender's exactly.
        LocalBroadcastManager.getInstance(this).registerReceiver(doctorListReceiver, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.doctor_list"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(doctorListReceiver);
    }

    @Override
    public void onFilterClicked() {
        FilterActivity.startForFavoriteList(this);
    }

    @Override
    public void loadDoctors(DoctorListSearchInfo info) {
        presenter.loadDoctors(info);
    }

    /**
     * A request for the next page goes to updateDoctors, not loadDoctors, and carries the same
     * search info.
     */
    @Override
    public void loadMoreDoctors(DoctorListSearchInfo info) {
        presenter.updateDoctors(info);
    }

    /**
     * A pull-to-refresh reloads the favourites list rather than calling loadDoctors with search
     * info.
     */
    @Override
    public void onDoctorsRefreshed() {
        presenter.loadFavoriteDoctors();
    }

    @Override
    public void onDoctorSelected(Doctor doctor) {
        DoctorProfileActivity.start(this, doctor.id);
    }

    @Override
    public void onScheduleSelected(String doctorId, Doctor.Schedule schedule) {
        // The doctor id comes from the caller, not the schedule, and parsedDate makes the profile
        // open at that slot's day.
        DoctorProfileActivity.startWithDate(this, doctorId, schedule.parsedDate);
    }

    public BroadcastReceiver doctorListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast on the action ends the loading, whatever its extras say and whether
            // the request succeeded or failed.
            finishLoading(FavoriteDoctorsFragment.TAG4);
        }
    };

    @Override
    public void onValuePicked(String title) {}

    @Override
    public void onIndexPicked(int pos) {
        if (toolbar != null) {
            // pos is a string resource id (the fragment passes its title).
            toolbar.setTitle(pos);
        }
    }
}
