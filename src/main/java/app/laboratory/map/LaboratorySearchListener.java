package app.laboratory.map;

import androidx.appcompat.widget.SearchView;

import b.w.y;

import ru.valvator.doctor.ui.laboratory.LaboratoryActivity;

public class LaboratorySearchListener implements SearchView.m {

    public final LaboratoryActivity activity;

    public LaboratorySearchListener(LaboratoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean a(String newText) {
        LaboratoryActivity.applyQuery(activity, newText);
        return true;
    }

    @Override
    public boolean b(String query) {
        LaboratoryActivity.applyQuery(activity, query);
        // On submit the query is applied and the keyboard helper is called; returning true marks
        // the event handled.
        y.b(activity);
        return true;
    }

}
