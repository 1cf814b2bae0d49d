/*
 * Shows the confirmation step for a chosen slot: the doctor's avatar, name and professions, the
 * chosen date, and a license text with a tappable part. Its arguments come from newInstance. Its
 * host, captured in onAttach as a PostponeEnrollListener, is told when the user or the doctor data
 * is missing. The request button, the cancel button and the link are handled by listener classes
 * that receive this fragment, and PostponeActivity reads mRequestButton to enable it again after a
 * broadcast.
 */
package ru.valvator.doctor.ui.postpone;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.ButterKnife;

import app.doctor.data.AppState;
import app.chat.call.BaseCallFragment;
import app.ui.postpone.click.PostponeCancelListener;
import app.ui.postpone.click.PostponeLinkSpan;
import app.ui.postpone.click.PostponeRequestListener;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;
import ru.valvator.meltetra.R;

public class PostponeEnrollFragment extends BaseCallFragment {

    /**
     * Filled by PostponeEnrollFragment_ViewBinding when ButterKnife.bind runs in onCreateView;
     * null before that.
     */
    public ImageView mAvatar;
    public TextView mTitle;
    public TextView mProfessions;
    public Button mRequestButton;
    public Button mCancelButton;
    public SwitchCompat mAcceptSwitch;
    public TextView mLicenseText;
    public TextView mDateText;
    public ScrollView mScrollView;

    /**
     * Host callbacks; set in onAttach and cleared in onDetach.
     */
    public PostponeEnrollListener listener;

    public static final String TAG = PostponeEnrollFragment.class.getName();

    /**
     * Stores the four values under the extra keys the activity also uses; extra_schedule_date
     * holds text that is already formatted for display.
     */
    public static PostponeEnrollFragment newInstance(String doctorId, String scheduleId, String requestId, String date) {
        Bundle args = new Bundle();
        args.putString("extra_doctor_id", doctorId);
        args.putString("extra_schedule_id", scheduleId);
        args.putString("extra_request_id", requestId);
        args.putString("extra_schedule_date", date);
        PostponeEnrollFragment fragment = new PostponeEnrollFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An empty public constructor lets the framework recreate the fragment, so any state must live
     * in the arguments.
     */
    public PostponeEnrollFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement PostponeEnrollListener, or attaching throws.
        if (context instanceof PostponeEnrollListener) {
            listener = (PostponeEnrollListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_postpone_enroll, container, false);
        notifyCallAction(R.string.postpose_title);
        ButterKnife.bind(this, view);
        BaseUserInfo userInfo = AppState.getInstance().userInfo;
        FullDoctor fullDoctor = AppState.getInstance().getFullDoctor(
                getArguments().getString("extra_doctor_id"));
        // Without user info the host is asked to log in, and without the doctor's details to load
        // them. In both cases the view is returned with its texts unset and no button handlers.
        if (userInfo != null) {
            if (fullDoctor != null) {
                mAvatar.setImageBitmap(AppState.getInstance().getImage(fullDoctor.doctorId));
                String entireString = getString(R.string.license_agreement_text);
                String s = getString(R.string.license_agreement_clickable_substring);
                SpannableString span = new SpannableString(entireString);
                PostponeLinkSpan clickableSpan = new PostponeLinkSpan(this);
                // The clickable part is found by searching for the substring text inside the full
                // text. For example, a match at index 10 with length 6 makes the span cover
                // characters 10 up to 16, end exclusive.
                int start = entireString.indexOf(s);
                span.setSpan(clickableSpan, start, start + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mLicenseText.setText(span);
                // LinkMovementMethod is needed for a tap on the span to trigger its click.
                mLicenseText.setMovementMethod(LinkMovementMethod.getInstance());
                mTitle.setText(fullDoctor.getName());
                mProfessions.setText(fullDoctor.getProfessionsString());
                mDateText.setText(getArguments().getString("extra_schedule_date"));
                mRequestButton.setOnClickListener(new PostponeRequestListener(this));
                mCancelButton.setOnClickListener(new PostponeCancelListener(this));
            } else {
                listener.onDoctorMissing();
            }
        } else {
            listener.onLoginRequired();
        }


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by PostponeActivity. For example, onEnrollShown pushes the AgeFormatter screen,
     * and onBack pops the back stack or finishes.
     */
    public interface PostponeEnrollListener {
        void postpone(String postponeMessage, String requestId);
        void onBack();
        void onLoginRequired();
        void onEnrollShown();
        void onDoctorMissing();
    }
}
