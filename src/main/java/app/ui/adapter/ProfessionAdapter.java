/*
 * Supplies profession choices through an ArrayAdapter whose filter, whatever the typed text,
 * replaces the shown items with sourceProfessions. The separate professions list starts with a
 * single all-professions entry and can be swapped through setProfessions. That list is not the
 * adapter's own item list.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.Profession;
import ru.valvator.meltetra.R;

public class ProfessionAdapter extends ArrayAdapter<Profession> {
    public Filter filter;
    public List<Profession> professions = new ArrayList<>();
    /**
     * Must be set before filtering runs, because performFiltering reads its size.
     */
    public List<Profession> sourceProfessions;
    public List<Profession> getProfessions() {
        return professions;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused for every getFilter call.
        if (filter == null) {
            filter = new ProfessionFilter();
        }
        return filter;
    }

    public ProfessionAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        professions.add(Profession.createAllProfessionSelection(context.getString(R.string.all_professions)));
    }

    public class ProfessionFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.values = sourceProfessions;
            results.count = sourceProfessions.size();

            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Clears and then refills the adapter's items. An empty result invalidates the view
            // instead of notifying a change.
            clear();
            addAll((List<Profession>) results.values);
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    public void setProfessions(List<Profession> professions) {
        this.professions = professions;
    }
}
