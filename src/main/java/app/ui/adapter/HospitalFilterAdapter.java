/*
 * Lists HospitalFilter entries by name, with one layout for the selected view and another for
 * drop-down rows. Both getView and getDropDownView reuse convertView and keep the name TextView in
 * a HospitalViewHolder stored as the view's tag. The holder class is shared because each layout
 * needs only one text view, found under a different id in each.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.HospitalFilter;
import ru.valvator.meltetra.R;

public class HospitalFilterAdapter extends BaseAdapter {

	public final Context context;
	public final List<HospitalFilter> hospitals;

	public HospitalFilterAdapter(Context context, List<HospitalFilter> hospitals) {
		this.context = context;
		this.hospitals = hospitals;
	}

	public static class HospitalViewHolder {

		public TextView nameView;
	}

	@Override
	public int getCount() {
		return hospitals.size();
	}

	@Override
	public Object getItem(int i) {
		return hospitals.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, not hospital identifiers.
		return i;
	}

	@Override
	public View getView(int position, final View convertView, final ViewGroup parent) {

		View view = convertView;
		HospitalViewHolder holder;

		// Only a freshly inflated row gets a new holder. Recycled rows reuse the holder in their
		// tag.
		if (view == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.list_item_hospital_filter, parent, false);

			holder = new HospitalViewHolder();
			holder.nameView = view.findViewById(R.id.hospital_item_name);

			view.setTag(holder);
		}
		else {
			holder = (HospitalViewHolder) view.getTag();
		}

		holder.nameView.setText(hospitals.get(position).name);

		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		HospitalViewHolder holder;

		if (view == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.list_item_dropdown, parent, false);

			holder = new HospitalViewHolder();
			// Drop-down rows take the name view from the generic dropdown_item_name id rather than
			// hospital_item_name.
			holder.nameView = view.findViewById(R.id.dropdown_item_name);

			view.setTag(holder);
		}
		else {
			holder = (HospitalViewHolder) view.getTag();
		}

		holder.nameView.setText(hospitals.get(position).name);

		return view;
	}
}
