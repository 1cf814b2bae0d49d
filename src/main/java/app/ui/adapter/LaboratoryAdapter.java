/*
 * Shows laboratories in a RecyclerView, each row with its address, metro, weekly schedule, phone
 * and a price looked up from shared app state. The adapter keeps a collapsed/expanded flag per
 * laboratory in checkedStates, which syncSelection rebuilds. Each view holder sends its clicks
 * back through the ItemCallback methods. A row tap toggles that flag and redraws one row, while
 * the choose buttons and the map link pass the laboratory at that position on to the
 * LaboratoryListListener.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.doctor.data.AppState;
import app.laboratory.map.LaboratoryListFragment.LaboratoryListListener;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Checkup;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Laboratory;
import ru.valvator.doctor.utils.view.ScrollableRecyclerView;
import ru.valvator.meltetra.R;

public class LaboratoryAdapter extends ScrollableRecyclerView.LoadMoreAdapter<LaboratoryAdapter.LaboratoryViewHolder> implements ItemCallback {
    /**
     * The same list is handed to the superclass, so positions here index both getItemCount and the
     * checkedStates lookups.
     */
    public List<Laboratory> laboratories;
    public LaboratoryListListener listener;
    /**
     * Holds the flag passed to bind as selected, where true collapses the info block behind a down
     * arrow and false expands it. It is keyed by Laboratory equality, so equal laboratories share
     * one flag.
     */
    public Map<Laboratory, Boolean> checkedStates;

    public LaboratoryAdapter(List<Laboratory> laboratories, LaboratoryListListener listener) {
        super(laboratories, R.layout.list_item_loading);
        this.listener = listener;
        this.laboratories = laboratories;
        // Must run before any bind, so that every laboratory has a flag to unbox.
        syncSelection();
    }

    /**
     * Rebuilds the flag map for the current list. Laboratories seen before keep their flag, new
     * ones start at true (collapsed), and laboratories no longer in the list are dropped. Call it
     * after changing laboratories and before rebinding. Example: flags {A=false} with list [A, B]
     * give {A=false, B=true}.
     */
    public final void syncSelection() {
        Map<Laboratory, Boolean> checked = new HashMap<>();
        for (Laboratory lab : laboratories) {
            // checkedStates is null on the first call from the constructor, so every laboratory
            // then starts at true.
            if (checkedStates != null && checkedStates.containsKey(lab)) {
                checked.put(lab, checkedStates.get(lab));
            } else {
                checked.put(lab, true);
            }
        }
        checkedStates = checked;
    }

    @Override
    public int getItemCount() {
        return laboratories.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {
        // Passes the adapter itself as the ItemCallback, so the holder's clicks reach onSelect,
        // onRemove and onUpdate below.
        return new LaboratoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_laboratory, parent, false), this);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Laboratory laboratory = laboratories.get(position);
        boolean checked = checkedStates.get(laboratory);
        ((LaboratoryViewHolder)viewHolder).bind(laboratory, true, checked, true);
    }

    @Override
    public void onSelect(int position) {
        if (position >= 0 && position < laboratories.size()) {
            Laboratory laboratory = laboratories.get(position);
            boolean current = checkedStates.get(laboratory);
            checkedStates.put(laboratory, !current);
            notifyItemChanged(position);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onRemove(int position) {
        if (position >= 0 && position < laboratories.size()) {
            listener.onLaboratoryChanged(laboratories.get(position));
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onUpdate(int position) {
        if (position >= 0 && position < laboratories.size()) {
            listener.onLaboratorySelected(laboratories.get(position));
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the views of one laboratory row plus the per-day schedule text views, built once per
     * inflated row and reused by each bind.
     */
    public static class LaboratoryViewHolder extends RecyclerView.ViewHolder {
        public View scheduleHolder, infoHolder, priceHolder, phoneHolder;
        public TextView watchOnMap, metro, address, title, phone, price;
        public ImageView dropDown;
        public Button chooseButton, chooseButtonUpper;
        public Map<String, TextView> dayViews;
        public LaboratoryViewHolder(View itemView, final ItemCallback listener) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.list_item_laboratory_title);
            this.address = (TextView) itemView.findViewById(R.id.list_item_laboratory_address);
            this.priceHolder = itemView.findViewById(R.id.list_item_laboratory_price_holder);
            this.phoneHolder = itemView.findViewById(R.id.list_item_laboratory_phone_holder);
            this.phone = (TextView) itemView.findViewById(R.id.list_item_laboratory_phone);
            this.price = (TextView) itemView.findViewById(R.id.list_item_laboratory_price);
            this.metro = (TextView) itemView.findViewById(R.id.list_item_laboratory_metro);
            this.infoHolder = itemView.findViewById(R.id.list_item_laboratory_info_holder);
            this.watchOnMap = (TextView) itemView.findViewById(R.id.list_item_laboratory_watch_on_map);
            this.scheduleHolder = itemView.findViewById(R.id.list_item_laboratory_schedule_holder);
            this.dropDown = (ImageView) itemView.findViewById(R.id.list_item_laboratory_drop_down);
            this.chooseButton = (Button) itemView.findViewById(R.id.list_item_laboratory_choose);
            this.chooseButtonUpper = (Button) itemView.findViewById(R.id.list_item_laboratory_choose_upper);
            // With a callback, the buttons, the map link and the row tap are wired up. Without
            // one, the arrow, the lower choose button and the map link are hidden.
            if (listener != null) {
                chooseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRemove(getAdapterPosition());
                    }
                });
                chooseButtonUpper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRemove(getAdapterPosition());
                    }
                });
                watchOnMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onUpdate(getAdapterPosition());
                    }
                });
                // A row tap toggles only while the arrow is showing, and bind controls that
                // through showSelection.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dropDown.getVisibility() == View.VISIBLE) {
                            listener.onSelect(getAdapterPosition());
                        }
                    }
                });
            } else {
                this.dropDown.setVisibility(View.GONE);
                this.chooseButton.setVisibility(View.GONE);
                this.watchOnMap.setVisibility(View.GONE);
            }
            // Each DAY_OF_WEEK id must name a layout row that holds a time view and a day-of-week
            // view. The time views are keyed by the day's display name, which bind matches against
            // each schedule entry's dayOfWork.
            this.dayViews = new HashMap<>();
            for (Laboratory.Schedule.DAY_OF_WEEK dayOfWeek : Laboratory.Schedule.DAY_OF_WEEK.values()) {
                ViewGroup schedule = itemView.findViewById(dayOfWeek.getId());
                String dayOfWeekName = dayOfWeek.getUIName(schedule.getContext());
                TextView scheduleWorkTime = (TextView) schedule.findViewById(R.id.laboratory_schedule_time);
                dayViews.put(dayOfWeekName, scheduleWorkTime);
                TextView scheduleDayOfWeek = (TextView) schedule.findViewById(R.id.laboratory_schedule_day_of_week);
                scheduleDayOfWeek.setText(dayOfWeekName);
                // Weekend days get a different background from work days.
                int drawableResource = dayOfWeek.isWeekend()? R.drawable.background_laboratory_weekend : R.drawable.background_laboratory_work_day;
                scheduleDayOfWeek.setBackground(ContextCompat.getDrawable(scheduleDayOfWeek.getContext(), drawableResource));
            }
        }
        /**
         * Fills the row from one laboratory. Visibility is set on both branches of each check
         * because holders are recycled and would otherwise keep the previous row's state.
         */
        public void bind(Laboratory laboratory, boolean showSelection, boolean selected, boolean showMore) {
            title.setText(laboratory.partner_display);
            String addr = laboratory.address;
            // With a city, the address reads as the city, a comma, then the address; otherwise it
            // is the address alone.
            if (laboratory.city != null) {
                addr = laboratory.city + ", " + laboratory.address;
            }
            address.setText(addr);
            if (laboratory.metro != null) {
                metro.setVisibility(View.VISIBLE);
                metro.setText(laboratory.metro.metro);
                metro.setCompoundDrawablesWithIntrinsicBounds(laboratory.metro.getDrawable(metro.getContext()), null, null, null);
            } else {
                metro.setVisibility(View.GONE);
            }
            if (!showSelection) {
                watchOnMap.setVisibility(View.GONE);
                dropDown.setVisibility(View.GONE);
            } else {
                watchOnMap.setVisibility(View.VISIBLE);
                dropDown.setVisibility(View.VISIBLE);
            }
            // When selected is true the row is collapsed: the info block is hidden and the down
            // arrow is shown. When false, the info block is shown with the up arrow.
            if (selected) {
                infoHolder.setVisibility(View.GONE);
                dropDown.setImageDrawable(ContextCompat.getDrawable(dropDown.getContext(), R.drawable.ic_arrow_drop_down_appcolor));
            } else {
                infoHolder.setVisibility(View.VISIBLE);
                dropDown.setImageDrawable(ContextCompat.getDrawable(dropDown.getContext(), R.drawable.ic_arrow_drop_up_appcolor));
            }
            if (showMore) {
                scheduleHolder.setVisibility(View.VISIBLE);
                if (laboratory.schedule != null && !laboratory.schedule.isEmpty()) {
                    // Clears every day first, so a recycled row doesn't keep times from another
                    // laboratory.
                    for (TextView dayView : dayViews.values()) {
                        dayView.setText("");
                    }
                    for (Laboratory.Schedule sch : laboratory.schedule) {
                        // Days whose name has no matching row are skipped; days missing from the
                        // schedule are left blank.
                        TextView dayTextView = dayViews.get(sch.dayOfWork);
                        if (dayTextView != null) {
                            dayTextView.setText(sch.generateFullName(dayTextView.getContext()));
                        }
                    }
                    scheduleHolder.setVisibility(View.VISIBLE);
                } else {
                    scheduleHolder.setVisibility(View.GONE);
                }
            } else {
                scheduleHolder.setVisibility(View.GONE);
            }
            String phoneTxt = laboratory.phone;
            if (phoneTxt != null && !phoneTxt.isEmpty()) {
                phoneHolder.setVisibility(View.VISIBLE);
                phone.setText(laboratory.phone);
            } else {
                phoneHolder.setVisibility(View.GONE);
            }
            String priceTxt = null;
            // Scans all checkups of the current offer in shared app state. When several share the
            // laboratory's partner name, the last one's price wins. Example: matches priced 900
            // and then 1200 show 1200 followed by the short rouble string.
            for (Checkup checkup : AppState.getInstance().consultState.checkupInfo.offer.checkups) {
                if (checkup.partner.name.equals(laboratory.partner)) {
                    priceTxt = checkup.price;
                }
            }
            if (priceTxt != null && !priceTxt.isEmpty()) {
                priceHolder.setVisibility(View.VISIBLE);
                String rouble = price.getContext().getString(R.string.roubles_short) ;
                String fullPrice = priceTxt + " " + rouble;
                price.setText(fullPrice);
            } else {
                priceHolder.setVisibility(View.GONE);
            }

        }
    }
}
