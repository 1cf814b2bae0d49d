/*
 * Binds the phone-entry screen's views into RestorePasswordFragment fields and wires its submit
 * button and its optional login button to the fragment's listener.
 */
package ru.valvator.doctor.ui.login;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.valvator.doctor.utils.view.PhoneLayout;
import ru.valvator.meltetra.R;

public class RestorePasswordFragment_ViewBinding implements Unbinder {
    public RestorePasswordFragment_ViewBinding(final RestorePasswordFragment target, View source) {
        target.phoneLayout = Utils.findRequiredViewAsType(source, R.id.restore_phone, "field 'phoneLayout'", PhoneLayout.class);
        View view = Utils.findRequiredView(source, R.id.restore_button, "field 'submit' and method 'onSubmit'");
        target.submit = Utils.castView(view, R.id.restore_button, "field 'submit'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                String phone = target.phoneLayout.getPhone();
                String countryId = target.phoneLayout.getCountryId();
                // Phone and country id are read before validation but reach the listener only when
                // validatePhone passes. The button is disabled only in that case, so a failed
                // check leaves it usable for another try.
                if (target.phoneLayout.validatePhone()) {
                    target.listener.onSubmitPhone(countryId, phone);
                    target.submit.setEnabled(false);
                }
            }
        });
        // The login button is optional in the layout
        view = source.findViewById(R.id.restore_button_login);
        // findViewById returns null when the layout has no such id, so loginButton may be null,
        // and the click handler below is attached only when the view exists.
        target.loginButton = Utils.castView(view, R.id.restore_button_login, "field 'loginButton'", Button.class);
        if (view != null) {
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.listener.onLoginClick();
                }
            });
        }
    }

    @Override
    public void unbind() {
    }
}
