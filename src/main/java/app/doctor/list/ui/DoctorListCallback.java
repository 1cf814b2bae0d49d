/*
 * Selection listener for the additional-filter adapter. It holds a controller but implements no
 * callbacks of its own.
 */
package app.doctor.list.ui;

import app.ui.adapter.AdditionalFilterAdapter;

public class DoctorListCallback implements AdditionalFilterAdapter.SelectionListener {
    public final DoctorListController controller;

    public DoctorListCallback(DoctorListController controller) {
        this.controller = controller;
    }
}
