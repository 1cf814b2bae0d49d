/*
 * Shows a row of icon-only filter chips built from a list of Filters.Additional and lets the user
 * toggle at most one of them. The constructor keeps only the items whose id matches an
 * AdditionalFilterType. Each view holder reports taps back to the adapter through onIndexChanged.
 * That method updates selectedPosition, passes the chosen filter (or null when it is deselected)
 * to the controller, and then redraws every row, where onBindViewHolder highlights the selected
 * position.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.doctor.list.ui.DoctorListCallback;
import app.doctor.list.ui.OnIndexChangedListener;
import app.util.text.ViewUtils;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Filters;
import ru.valvator.meltetra.R;

public class AdditionalFilterAdapter extends RecyclerView.Adapter implements OnIndexChangedListener {

    /**
     * Maps each supported filter id to its icon drawable. Items are matched by the id value, not
     * by ordinal, and the ids here run from 1 to 10 with no repeats.
     */
    public enum AdditionalFilterType {

        ALLERGY(R.drawable.add_filter_allergy, 3),
        COLD(R.drawable.add_filter_cold, 1),
        GENDER(R.drawable.add_filter_gender, 2),
        CHILD(R.drawable.add_filter_child, 4),
        STOMACHE(R.drawable.add_filter_stomache, 5),
        TRAUMA(R.drawable.add_filter_trauma, 6),
        HEADACHE(R.drawable.add_filter_headache, 7),
        ANXIETY(R.drawable.add_filter_anxiety, 8),
        ANALYSIS(R.drawable.add_filter_analysis, 9),
        HEART(R.drawable.add_filter_heart, 10);

        public int iconRes, id;

        AdditionalFilterType(int iconRes, int id) {
            this.iconRes = iconRes;
            this.id = id;
        }
    }

    /**
     * Empty marker interface. onIndexChanged casts the stored instance to DoctorListCallback to
     * reach its controller, so whatever is assigned must be of that type or a ClassCastException
     * follows.
     */
    public interface SelectionListener {}

    public static class AdditionalFilterViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public FrameLayout holder;

        public AdditionalFilterViewHolder(View itemView, final OnIndexChangedListener listener) {
            super(itemView);

            icon = itemView.findViewById(R.id.list_item_additional_filter_image);

            holder = itemView.findViewById(R.id.list_item_additional_filter_image_holder);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 (NO_POSITION) while the item is being removed
                    // or laid out. onIndexChanged ignores such indexes but still refreshes the
                    // list.
                    listener.onIndexChanged(getAdapterPosition());
                }
            });
        }

    }

    /**
     * -1 means no filter is selected; any other value is an index into items.
     */
    public int selectedPosition = -1;

    public List<Filters.Additional> items = new ArrayList<>();

    public SelectionListener selectionListener;

    /**
     * Copies only the items whose id has an AdditionalFilterType and keeps their order. For
     * example, ids [1, 42, 3] keep the items with ids 1 and 3. The caller's list is read, not
     * stored.
     */
    public AdditionalFilterAdapter(List<Filters.Additional> items) {
        for (Filters.Additional item : items) {
            int itemId = item.id;
            boolean isContain = false;
            for (AdditionalFilterType type : AdditionalFilterType.values()) {
                if (type.id == itemId) {
                    isContain = true;
                    break;
                }
            }
            if (isContain) {
                this.items.add(item);
            }
        }
    }

    @Override
    public void onIndexChanged(int index) {
        // Tapping the selected row again clears the selection. With selectedPosition 2,
        // onIndexChanged(2) sends null to the controller and resets the selection to -1, while
        // onIndexChanged(4) sends item 4 and moves the selection there.
        if (index >= 0 && index < items.size()) {
            if (selectedPosition != index) {
                if (selectionListener != null) {
                    Filters.Additional item = items.get(index);
                    ((DoctorListCallback) selectionListener).controller.setFilters(item);
                }
                selectedPosition = index;

            } else{
                if (selectionListener != null)
                    ((DoctorListCallback) selectionListener).controller.setFilters((Filters.Additional) null);

                selectedPosition = -1;
            }
        }
        // Redraws all rows so that the highlight moves off the old row. This also runs for
        // out-of-range indexes.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdditionalFilterViewHolder filterHolder = (AdditionalFilterViewHolder) holder;
        Filters.Additional item = items.get(position);

        int iconId = item.id;
        Integer iconRes = null;

        // Looks up the icon by id again. The constructor has already dropped unknown ids, so the
        // GONE branch applies only if the public items list is changed after construction.
        for (AdditionalFilterType type : AdditionalFilterType.values()) {
            if (type.id == iconId) {
                iconRes = type.iconRes;
                break;
            }
        }
        if (iconRes != null) {
            // The else branch resets the background because a recycled holder may still carry the
            // highlight from an earlier position.
            if (position == selectedPosition) {
                filterHolder.holder.setBackgroundColor(ContextCompat.getColor(filterHolder.icon.getContext(), R.color.additional_filter_selected_backgroind_color));
            } else {
                filterHolder.holder.setBackground(null);
            }
            filterHolder.itemView.setVisibility(View.VISIBLE);
            filterHolder.icon.setImageDrawable(ContextCompat.getDrawable(filterHolder.icon.getContext(), iconRes));
        } else {
            filterHolder.itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the adapter itself as the click listener so that taps reach onIndexChanged.
        return new AdditionalFilterViewHolder(
                ViewUtils.inflateView(parent, R.layout.list_item_additional_filter, parent, false), this);
    }
}
