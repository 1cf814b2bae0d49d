/*
 * Lets the user rate a doctor for a consultation request and attach a comment, then sends the
 * rating through ApiRequests. The doctor and request ids arrive as intent extras set by open.
 * loadDoctor fills the header from AppState's cache or asks the presenter to load the doctor.
 * onStateChanged re-runs loadDoctor when AppState reports info or an avatar for that doctor. The
 * activity closes when a local broadcast for the rate-doctor action arrives while it is started.
 */
package ru.valvator.doctor.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.chat.call.BaseActivity;
import app.chat.fragment.RatingStarClickListener;
import app.net.ActionReceiver;
import app.util.AgeFormatter;


import butterknife.ButterKnife;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.meltetra.R;

public final class RateDoctorActivity extends BaseActivity implements AppState.StateListener
{

    public static void open(Context context, String requestId, String doctorId)
    {
        Intent intent = new Intent(context, RateDoctorActivity.class);
        // These extra keys must match the ones rateDoctor, loadDoctor and onStateChanged read
        // back.
        intent.putExtra("extra_doctor_id", doctorId);
        intent.putExtra("extra_request_id", requestId);
        context.startActivity(intent);
    }

    public ImageButton mClose;
    public View mRateDoctorLayout;
    public Button mSubmit;
    public CircleImageView mDoctorAvatar;
    public EditText mComment;
    public TextView mName;
    public TextView mProfession;
    public ViewGroup mStarContainer;

    /**
     * Handles both network calls in this class: sending the rating and loading doctor info.
     */
    public final ApiRequests presenter = new ApiRequests(this);

    /**
     * 0 means no star chosen yet. rateDoctor accepts only 1 to 5, and the value is written out in
     * onSaveInstanceState under "saved_resolution".
     */
    public int rating = 0;

    public void close()
    {
        finish();
    }

    public boolean closeKeyboard()
    {
        AgeFormatter.hideKeyboard(this);
        // Returning true tells the touch listener set in the view binding that the event was
        // consumed.
        return true;
    }

    public void rateDoctor()
    {
        // String.valueOf turns the Editable into a String, so an empty field sends an empty
        // comment.
        final String comment = String.valueOf(mComment.getText());
        final String requestId = getIntent().getStringExtra("extra_request_id");
        // Example: rating 0 (no star tapped) shows the error toast and sends nothing, while rating
        // 3 sends the request id, 3 and the comment.
        if (rating > 5 || rating < 1)
        {
            Toast.makeText(this, R.string.rate_doctor_wrong_resolution, Toast.LENGTH_SHORT).show();
        }
        else
        {
            presenter.sendCallResolution(requestId, rating, comment);
        }
    }

    public final void loadDoctor()
    {
        final String doctorId = getIntent().getStringExtra("extra_doctor_id");
        final FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);

        if (doctor != null)
        {
            // The doctor is cached but the avatar may not be yet, so the default drawable is shown
            // until a DOCTOR_AVATAR event triggers another loadDoctor.
            if (AppState.getInstance().getImage(doctorId) != null)
            {
                mDoctorAvatar.setImageBitmap(AppState.getInstance().getImage(doctorId));
            }
            else
            {
                mDoctorAvatar.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.avatar));
            }

            mName.setText(doctor.getName());
            mProfession.setText(doctor.getProfessionsString());
        }
        else if (doctorId != null)
        {
            // The doctor is not cached, so it is requested. A later FULL_DOCTOR_INFO event for
            // this id calls loadDoctor again. Without a doctor id nothing is loaded.
            presenter.loadDoctorInfo(doctorId);
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, so a broadcast sent while the activity is
     * stopped does not close it.
     */
    public final ActionReceiver closeReceiver = new ActionReceiver()
    {
        @Override
        public void handleSuccess(Context context, Intent intent)
        {
            RateDoctorActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_doctor);
        // Binding fills mStarContainer and the other view fields, so it must come before the star
        // loop and loadDoctor use them.
        ButterKnife.bind(this);

        // Added here and removed in onDestroy, so state events reach the activity for its whole
        // lifetime.
        AppState.getInstance().listeners.add(this);

        for (int counter = 0; counter < 5; counter++)
        {
            ImageView view = new ImageView(this);
            view.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.big_raiting_stroke));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins((int) (getResources().getDimension(R.dimen.standard_view_margin)), 0, (int) (getResources().getDimension(R.dimen.standard_view_margin)), 0);
            view.setLayoutParams(params);
            // counter + 1 numbers the stars 1 to 5, the range rateDoctor accepts.
            view.setOnClickListener(new RatingStarClickListener(this, counter + 1));
            mStarContainer.addView(view);
        }

        loadDoctor();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AppState.getInstance().listeners.remove(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("saved_resolution", rating);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        IntentFilter filter = new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.rate_doctor");
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, filter);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle args)
    {
        if (event == AppState.StateEvent.FULL_DOCTOR_INFO
                || event == AppState.StateEvent.DOCTOR_AVATAR)
        {
            // Both events carry the doctor id under "extra_id", and events for any other doctor
            // are ignored.
            final String docId = args.getString("extra_id");
            if (docId != null && docId.equals(getIntent().getStringExtra("extra_doctor_id")))
            {
                loadDoctor();
            }
        }
    }
}
