/*
 * Handles the doctor-list toolbar menu. The filter item starts FilterActivity in its doctor-list
 * mode from the fragment's activity, and any other item is reported as unhandled.
 */
package app.consult.ui;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import ru.valvator.doctor.ui.user.FilterActivity;
import ru.valvator.meltetra.R;

public class FilterMenuListener implements Toolbar.OnMenuItemClickListener {
    public final DoctorListFragment fragment;

    public FilterMenuListener(DoctorListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_doctor_filter:
                // getActivity is null once the fragment is detached, so this relies on clicks
                // arriving only while it is attached.
                FilterActivity.startForDoctorList(fragment.getActivity());
                break;
            default:
                result = false;
                break;
        }

        return result;
    }
}
