/*
 * Lists store programs in a RecyclerView and lets the user narrow them by name. filterByName
 * rebuilds filteredPrograms from the full programs list and refreshes. Counting, binding and
 * clicks all go through filteredPrograms, so a position always refers to the current filtered
 * list. Each row shows the cheapest item's price, with the old price struck through when
 * discounted, and taps on the more button or the info area go to the ProgramSelectionListener.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgram;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgramItem;
import ru.valvator.meltetra.R;

public class ProgramStoreAdapter extends RecyclerView.Adapter implements ProgramStoreAction {
    public final Context context;
    public final List<StoreProgram> programs;
    /**
     * Starts as the same list as programs, so everything is shown until the first filter.
     */
    public List<StoreProgram> filteredPrograms;
    public final ProgramSelectionListener listener;
    public ProgramStoreAdapter(Context context, List<StoreProgram> programs, ProgramSelectionListener listener) {
        this.filteredPrograms = new ArrayList<>();
        this.context = context;
        this.programs = programs;
        this.filteredPrograms = programs;
        this.listener = listener;
    }

    /**
     * Matches by case-insensitive substring: the quoted query plus ".*" is searched with find(),
     * so "card" keeps both "Cardio" and "Heart cardiology". An empty query keeps every program,
     * and regex characters in the query are matched literally.
     */
    public void filterByName(String name) {
        List<StoreProgram> copy = new CopyOnWriteArrayList<>(programs);
        filteredPrograms = new ArrayList<>();

        Pattern pattern = Pattern.compile(Pattern.quote(name.toLowerCase()) + ".*");

        for (int i = 0; i < copy.size(); i++) {
            StoreProgram program = copy.get(i);
            Matcher matcher = pattern.matcher(program.name.toLowerCase());
            if (matcher.find()) {
                filteredPrograms.add(program);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position, such as RecyclerView's -1 for an unbound holder, triggers a full
     * refresh instead of a selection.
     */
    public void onItemClick(int position) {
        if (position >= 0 && position < filteredPrograms.size()) {
            StoreProgram selected = filteredPrograms.get(position);
            listener.onProgramSelected(selected);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return filteredPrograms.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program_store, parent, false);
        return new ProgramStoreViewHolder(rootView, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ProgramStoreViewHolder holder = (ProgramStoreViewHolder) viewHolder;

        StoreProgram program = filteredPrograms.get(position);
        holder.image.setImageBitmap(program.image);

        holder.title.setText(program.name);
        holder.description.setText(program.shortDescription);

        if (program.items != null && !program.items.isEmpty()) {
            // Picks the cheapest item, and the strict comparison keeps the earliest on ties, so
            // prices 500, 300, 300 select the first 300. Prices must parse as integers, or
            // Integer.valueOf throws.
            StoreProgramItem minItem = program.items.get(0);

            for (StoreProgramItem item : program.items) {
                if (Integer.valueOf(minItem.price) > Integer.valueOf(item.price)) {
                    minItem = item;
                }
            }

            String price = minItem.price + " ";
            price = price + context.getString(R.string.roubles_short);

            // Differing prices count as a discount: the current price goes to discountPrice and
            // the old price is struck through in price. Example: price 300 and old price 500 show
            // 300 beside a struck 500, each followed by the short rouble string.
            if (!minItem.price.equals(minItem.oldPrice)) {
                String oldPrice = minItem.oldPrice + " ";
                oldPrice = oldPrice + context.getString(R.string.roubles_short);

                holder.discountPrice.setVisibility(View.VISIBLE);
                holder.discountPrice.setText(price);

                holder.price.setPaintFlags(holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG );
                holder.price.setVisibility(View.VISIBLE);
                holder.price.setText(oldPrice);

            } else {
                holder.discountPrice.setVisibility(View.GONE);
                holder.price.setVisibility(View.VISIBLE);

                // Recycled holders keep their paint flags, so a strike-through left by an earlier
                // discounted row is cleared here.
                if ((holder.price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
                    holder.price.setPaintFlags(holder.price.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }

                holder.price.setText(price);
            }

            String pricePerTimeTxt = " / " + minItem.semanticDuration;
            holder.pricePerTime.setVisibility(View.VISIBLE);
            holder.pricePerTime.setText(pricePerTimeTxt);

            // The prefix appears only when there are several items, because the price shown is
            // then the lowest of them.
            if (program.items.size() > 1) {
                holder.pricePrefix.setVisibility(View.VISIBLE);
            } else {
                holder.pricePrefix.setVisibility(View.GONE);
            }
        } else {
            // With no items, every price view is hidden.
            holder.discountPrice.setVisibility(View.GONE);
            holder.price.setVisibility(View.GONE);
            holder.pricePerTime.setVisibility(View.GONE);
            holder.pricePrefix.setVisibility(View.GONE);
        }
    }

    public static class ProgramStoreViewHolder extends RecyclerView.ViewHolder {

        public final ImageView image;
        public final TextView title, description, price, discountPrice, pricePerTime, pricePrefix;
        public final View infoHolder;
        public final Button moreButton;

        /**
         * The action is cast back to ProgramStoreAdapter on click, so only that adapter may be
         * passed here.
         */
        public ProgramStoreViewHolder(View itemView, final ProgramStoreAction action) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.program_store_item_image);
            this.title = (TextView) itemView.findViewById(R.id.program_store_item_title);
            this.description = (TextView) itemView.findViewById(R.id.program_store_item_desc);
            this.discountPrice = (TextView) itemView.findViewById(R.id.program_store_item_price_discount);
            this.price = (TextView) itemView.findViewById(R.id.program_store_item_price);
            this.pricePerTime = (TextView) itemView.findViewById(R.id.program_store_item_price_per_time);
            this.moreButton = (Button) itemView.findViewById(R.id.program_store_item_more);
            this.infoHolder = itemView.findViewById(R.id.program_store_item_info_holder);
            this.pricePrefix = (TextView) itemView.findViewById(R.id.program_store_item_price_from);

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ProgramStoreAdapter) action).onItemClick(getAdapterPosition());
                }
            });
            infoHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ProgramStoreAdapter) action).onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
