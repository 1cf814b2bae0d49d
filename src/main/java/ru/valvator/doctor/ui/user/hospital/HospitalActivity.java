/*
 * Shows one hospital's info fragment, passing it the hospital id taken from the launching intent.
 * The activity also hosts the doctor-list and hospital-info callbacks: it forwards load requests
 * to ApiRequests and opens doctor profiles or the filter screen. While started, it ends the info
 * fragment's loading state when the hospital_list local broadcast arrives.
 */
package ru.valvator.doctor.ui.user.hospital;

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

import app.util.AgeFormatter;

import app.data.ApiRequests;
import app.chat.call.PickerListener;
import app.hospital.HospitalInfoFragment;
import app.doctor.list.ui.DoctorListController;

import ru.valvator.doctor.ui.base.ScrollableSwipeRefreshActivity;
import ru.valvator.doctor.ui.doctor.DoctorProfileActivity;
import ru.valvator.doctor.ui.user.FilterActivity;
import ru.valvator.doctor.utils.pojo.auxiliary.DoctorListSearchInfo;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Doctor;
import ru.valvator.meltetra.R;

public class HospitalActivity extends ScrollableSwipeRefreshActivity implements DoctorListController.DoctorListHost, HospitalInfoFragment.HospitalInfoListener, PickerListener {

    public ApiRequests presenter = new ApiRequests(this);

    /**
     * The caller supplies the hospital id, which onCreate reads back from this extra.
     */
    public static void launch(Activity activity, String hospitalId) {
        Intent intent = new Intent(activity, HospitalActivity.class);
        intent.putExtra("extra_hospital_id", hospitalId);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital);

        // Looked up before anything is added, because after recreation the fragment manager has
        // already restored the fragment, and replacing it would discard that restored instance.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_hospital_fragment_container);
        bindRefreshLayout(R.id.activity_hospital_refresh, new int[]{R.id.activity_hospital_fragment_container});

        if (fragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            String hospitalId = getIntent().getStringExtra("extra_hospital_id");
            fragment = new HospitalInfoFragment();
            Bundle arguments = new Bundle();
            arguments.putString("extra_hospital_id", hospitalId);
            fragment.setArguments(arguments);
            transaction.replace(R.id.activity_hospital_fragment_container, fragment, HospitalInfoFragment.TAG);
            // A plain commit is enough here: onCreate runs before any state is saved.
            transaction.commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so finishLoading is called only while the
        // activity is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(hospitalReceiver, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.hospital_list"));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hospitalReceiver);
    }

    @Override
    public void onSearchClick() {
        FilterActivity.startForHospitalList(this);
    }

    @Override
    public void onScheduleSelected(String doctorId, Doctor.Schedule schedule) {
        // Opens the profile at the date already parsed into the chosen schedule.
        DoctorProfileActivity.startWithDate(this, doctorId, schedule.parsedDate);
    }

    @Override
    public void loadDoctors(DoctorListSearchInfo info) {
        presenter.loadDoctors(info);
    }

    @Override
    public void showLoadError() {
        // A failed doctor load closes the whole screen rather than showing an error.
        finish();
    }

    @Override
    public void onDoctorsRefreshed() {
        // After the list refreshes, the favourites are requested again.
        presenter.loadFavoriteDoctors();
    }

    @Override
    public void onDoctorSelected(Doctor doctor) {
        DoctorProfileActivity.start(this, doctor.id);
    }

    @Override
    public void loadMoreDoctors(DoctorListSearchInfo info) {
        // Later pages go through updateDoctors, while the first page and new searches use
        // loadDoctors.
        presenter.updateDoctors(info);
    }

    public BroadcastReceiver hospitalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishLoading(HospitalInfoFragment.TAG);
        }
    };

    @Override
    public void onBackClick() {
        // Back pops one fragment while any remain on the back stack and closes the activity only
        // when none are left. The keyboard is hidden in both cases.
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
        AgeFormatter.hideKeyboard(this);
    }

    @Override
    public void onValuePicked(String title) {}

    @Override
    public void onIndexPicked(int pos) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // As in the fast-consult screen, pos goes to setTitle(int) as a string resource id.
            toolbar.setTitle(pos);
        }
    }
}
