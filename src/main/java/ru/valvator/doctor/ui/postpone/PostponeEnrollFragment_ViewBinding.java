/*
 * Binds each view field of PostponeEnrollFragment to its layout id. ButterKnife.bind finds this
 * class by the fragment's name and calls this constructor with the inflated view.
 */
package ru.valvator.doctor.ui.postpone;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import ru.valvator.meltetra.R;

public class PostponeEnrollFragment_ViewBinding implements Unbinder {
    /**
     * Every lookup is required: Utils.findRequiredViewAsType throws if an id is missing from the
     * layout or its view has another type, so the layout must contain all nine views. The
     * description strings only name the field in that error message.
     */
    public PostponeEnrollFragment_ViewBinding(PostponeEnrollFragment target, View source) {
        target.mAvatar = Utils.findRequiredViewAsType(source, R.id.postpone_enroll_avatar, "field 'mAvatar'",
                ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.postpone_enroll_title, "field 'mTitle'",
                TextView.class);
        target.mProfessions = Utils.findRequiredViewAsType(source, R.id.postpone_enroll_professions,
                "field 'mProfessions'", TextView.class);
        target.mRequestButton = Utils.findRequiredViewAsType(source, R.id.postpone_enroll_button,
                "field 'mRequestButton'", Button.class);
        target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.postpone_enroll_cancel,
                "field 'mCancelButton'", Button.class);
        target.mAcceptSwitch = Utils.findRequiredViewAsType(source, R.id.postpone_enroll_accept_switch,
                "field 'mAcceptSwitch'", SwitchCompat.class);
        target.mLicenseText = Utils.findRequiredViewAsType(source, R.id.postpone_enroll_license_info,
                "field 'mLicenseText'", TextView.class);
        target.mDateText = Utils.findRequiredViewAsType(source, R.id.postpone_enroll_date,
                "field 'mDateText'", TextView.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.postpone_enroll_scroll,
                "field 'mScrollView'", ScrollView.class);
    }

    @Override
    public void unbind() {
    }
}
