/*
 * Shows the "about" section of a doctor's profile, drawn from the AppState singleton by the id
 * given to newInstance. It covers degree and qualification, the address of the first current
 * workplace, a consultant or expert level badge, and a short info text. The fragment listens to
 * AppState from attach to detach and redraws on FULL_DOCTOR_INFO. onCreateView binds the views,
 * then draws once. When AppState has no such doctor, updateInfo calls notifyParent instead.
 */
package app.doctor.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import app.doctor.data.AppState;
import app.format.LocaleDates;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.WorkPlace;
import ru.valvator.meltetra.R;

public class DoctorAboutFragment extends DoctorBaseFragment implements AppState.StateListener {

    public String doctorId;
    public NestedScrollView scrollView;
    public TextView gradeView;
    public TextView workPlaceView;
    public TextView infoView;
    public TextView levelView;
    public ImageView levelImage;
    public View levelHolder;
    public View gradeHolder;
    public View workPlaceHolder;
    public static DoctorAboutFragment newInstance(@NonNull String doctorId) {
        Bundle args = new Bundle();
        args.putString("extra_doctor_id", doctorId);

        DoctorAboutFragment fragment = new DoctorAboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public DoctorAboutFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach until detach, so a FULL_DOCTOR_INFO event can reach updateInfo
        // before onCreateView has run.
        AppState.getInstance().listeners.add(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppState.getInstance().listeners.remove(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_doctor_about, container, false);


        // Must be read before updateInfo, which looks the doctor up by this id.
        doctorId = getArguments().getString("extra_doctor_id");

        scrollView = root.findViewById(R.id.doctor_profile_about_scroll);
        gradeView = root.findViewById(R.id.doctor_about_grade);
        levelView = root.findViewById(R.id.doctor_about_level);
        levelImage = root.findViewById(R.id.doctor_about_level_image);
        workPlaceView = root.findViewById(R.id.doctor_about_work_place);
        infoView = root.findViewById(R.id.doctor_about_info);
        gradeHolder = root.findViewById(R.id.doctor_about_grade_holder);
        workPlaceHolder = root.findViewById(R.id.doctor_about_work_place_holder);
        levelHolder = root.findViewById(R.id.doctor_about_level_holder);
        // Called last because it writes to every view found above.
        updateInfo();

        return root;
    }


    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle bundle) {
        switch (event) {
            case FULL_DOCTOR_INFO:
                updateInfo();
                break;
        }
    }

    @Override
    public void onProfileChanged() {
        if (scrollView != null) {
            scrollView.setScrollY(0);
        }
    }

    public final void updateInfo() {
        FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);

        if (doctor != null) {
            // With degree text D and qualification Q this gives "D. Q.". With only Q it gives "
            // Q.", and with both empty it gives two spaces, which trim to empty and hide the grade
            // row.
            StringBuilder gradeBuilder = new StringBuilder();
            gradeBuilder.append(doctor.getDegreeText(getContext()));
            gradeBuilder.append(doctor.getDegreeText(getContext()).equals("") ? " " : ". ");
            gradeBuilder.append(doctor.getQualificationText(getContext()));
            gradeBuilder.append(doctor.getQualificationText(getContext()).equals("") ? " " : ".");
            gradeView.setText(gradeBuilder.toString());
            if (gradeBuilder.toString().trim().isEmpty()) {
                gradeHolder.setVisibility(View.GONE);
            } else {
                gradeHolder.setVisibility(View.VISIBLE);
            }
            // Only the first current workplace is shown; an empty list hides the row.
            WorkPlace place = !doctor.works.current.isEmpty() ? doctor.works.current.get(0) : null;
            if (place != null) {
                workPlaceHolder.setVisibility(View.VISIBLE);
                String address = place.getAddress();
                workPlaceView.setText(address);
            } else {
                workPlaceHolder.setVisibility(View.GONE);
            }

            if (LocaleDates.Brand.hasTag(LocaleDates.Brand.ROSTELECOM)) {
                // This hides the whole level row. Cases 1 and 2 below make only levelView visible,
                // not levelHolder, so for this brand the row stays hidden at every level.
                levelHolder.setVisibility(View.GONE);
            }

            // A missing or non-numeric level counts as 0. Levels
            // other than 1 and 2 hide the row.
            switch (parseLevel(doctor.level)) {
                // Level 1 shows the consultant text and icon, and level 2 the expert ones. Nothing
                // here makes levelHolder visible again, so once the default case hides it, it
                // stays hidden for this view.
                case 1:
                    levelView.setVisibility(View.VISIBLE);
                    levelView.setText(R.string.consultant);
                    levelImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.doctor_profile_consultant));
                    break;
                case 2:
                    levelView.setVisibility(View.VISIBLE);
                    levelView.setText(R.string.expert);
                    levelImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.doctor_profile_expert));
                    break;
                default:
                    levelHolder.setVisibility(View.GONE);
                    break;
            }

            infoView.setText(doctor.shortInfo);
        } else {
            notifyParent();
        }

    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for text such as " 1" with
     * spaces, so both yield 0. "+2" parses to 2.
     */
    private static int parseLevel(String level) {
        try {
            return Integer.parseInt(level);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
