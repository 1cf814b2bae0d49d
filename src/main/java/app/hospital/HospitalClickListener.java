/*
 * Bound to one hospital row, it passes that hospital's id to the adapter's HospitalSelectListener
 * when the row is tapped. The listener is read from the adapter at click time, not when this
 * object is created.
 */
package app.hospital;

import android.view.View;

import ru.valvator.doctor.utils.pojo.okhttp.Hospital;

public class HospitalClickListener implements View.OnClickListener {
    public final HospitalListFragment.HospitalAdapter listener;
    public final Hospital hospital;

    public HospitalClickListener(HospitalListFragment.HospitalAdapter hospitalAdapter, Hospital hospital) {
        this.listener = hospitalAdapter;
        this.hospital = hospital;
    }

    @Override
    public void onClick(View v) {
        listener.listener.onHospitalSelected(hospital.id);
    }
}
