/*
 * Click handler that passes the click to the owner fragment's callbacks.scrollToTop and keeps no
 * state beyond the owner reference.
 */
package app.doctor.profile;

import android.view.View;

public class ToTopClickListener implements View.OnClickListener{

    public final DoctorProfileFragment owner;

    public ToTopClickListener(DoctorProfileFragment owner){
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.callbacks.scrollToTop();
    }
}
