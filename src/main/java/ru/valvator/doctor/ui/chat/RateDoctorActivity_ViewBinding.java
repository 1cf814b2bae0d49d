/*
 * Binds RateDoctorActivity's view fields and handlers from its layout. The close and submit
 * buttons call close and rateDoctor through debouncing click listeners, and touches on the root
 * layout call closeKeyboard. Every lookup uses a findRequired method, so a missing id fails at
 * bind time with the quoted field description instead of leaving a null field. unbind does
 * nothing, so the fields keep their views and the listeners stay attached.
 */
package ru.valvator.doctor.ui.chat;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.valvator.meltetra.R;

public final class RateDoctorActivity_ViewBinding implements Unbinder
{
    /**
     * Silences the lint warning that the touch listener never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    public RateDoctorActivity_ViewBinding(final RateDoctorActivity target, View source)
    {
        View closeView = Utils.findRequiredView(source, R.id.rate_doctor_close, "field 'mClose' and method 'close'");
        target.mClose = Utils.castView(closeView, R.id.rate_doctor_close, "field 'mClose'", ImageButton.class);
        // Debouncing ignores repeated clicks in quick succession, so a double tap on submit does
        // not send the rating twice.
        closeView.setOnClickListener(new DebouncingOnClickListener()
                {
                    @Override
                    public void doClick(View v)
                    {
                        target.close();
                    }
                });
        target.mRateDoctorLayout = Utils.findRequiredView(source, R.id.rate_doctor_layout, "field 'mRateDoctorLayout' and method 'closeKeyboard'");
        // The listener returns closeKeyboard's result, which is always true, so every touch on the
        // layout is consumed after the keyboard is hidden.
        target.mRateDoctorLayout.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        return target.closeKeyboard();
                    }
                });
        View submitView = Utils.findRequiredView(source, R.id.rate_doctor_submit, "field 'mSubmit' and method 'rateDoctor'");
        target.mSubmit = Utils.castView(submitView, R.id.rate_doctor_submit, "field 'mSubmit'", Button.class);
        submitView.setOnClickListener(new DebouncingOnClickListener()
                {
                    @Override
                    public void doClick(View v)
                    {
                        target.rateDoctor();
                    }
                });
        // These views have no handlers. Each is found and type-checked in a single call.
        target.mDoctorAvatar = Utils.findRequiredViewAsType(source, R.id.rate_doctor_avatar, "field 'mDoctorAvatar'", CircleImageView.class);
        target.mComment = Utils.findRequiredViewAsType(source, R.id.rate_doctor_comment, "field 'mComment'", EditText.class);
        target.mName = Utils.findRequiredViewAsType(source, R.id.rate_doctor_name, "field 'mName'", TextView.class);
        target.mProfession = Utils.findRequiredViewAsType(source, R.id.rate_doctor_profession, "field 'mProfession'", TextView.class);
        target.mStarContainer = Utils.findRequiredViewAsType(source, R.id.rate_doctor_star_container, "field 'mStarContainer'", ViewGroup.class);
    }

    @Override
    public void unbind()
    {
    }
}
