/*
 * Shows programs as simple rows with an image, an underlined name, a short description that the
 * title toggles, and a button that reports the program click. Rows come from the filtered programs
 * list, while getPrograms hands filter the full allPrograms list.
 */
package app.program.list;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.format.LocaleDates;

import app.util.text.ViewUtils;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.Program;
import ru.valvator.meltetra.R;

public class ProgramAdapter extends BaseProgramAdapter {

    /**
     * Returned by getPrograms as the source list that filter searches.
     */
    public List<Program> allPrograms;

    @Override
    public List<Program> getPrograms() {
        return allPrograms;
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Program program = programs.get(position);
        // A null entry leaves the recycled row's views as they were.
        if (program == null) {
            // ignore
        } else {
            if (holder instanceof ProgramViewHolder) {
                final ProgramViewHolder vh = (ProgramViewHolder) holder;
                vh.imageView.setImageBitmap(program.image);
                vh.descView.setText(program.descriptionShort);
                final TextView titleView = vh.titleView;
                final String text = program.name;
                // The underline span covers the whole name, from index 0 up to its length.
                final SpannableString content = new SpannableString(text);
                content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                titleView.setText(content);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = ViewUtils.inflateView(parent, R.layout.list_item_program, parent, false);
        // Passing this as the callback lets the row button reach onItemClick.
        return new ProgramViewHolder(view, this);
    }

    /**
     * Passes null for the program list, the empty view and the listener. getItemCount and
     * onBindViewHolder read programs, so it has to be assigned before the adapter is bound.
     */
    protected ProgramAdapter() {
        super(null, null, null);
    }

    public static class ProgramViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView titleView;
        public final TextView descView;
        public final Button button;
        public final ItemCallback callback;

        public ProgramViewHolder(final View itemView, final ItemCallback callback) {
            super(itemView);

            this.imageView = (ImageView) itemView.findViewById(R.id.program_item_image);
            this.titleView = (TextView) itemView.findViewById(R.id.program_item_title);
            this.descView = (TextView) itemView.findViewById(R.id.program_item_desc);
            this.button = (Button) itemView.findViewById(R.id.program_item_button);
            // For MELTETRA the program button is hidden, although its click listener is still set
            // below.
            if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA)) {
                button.setVisibility(View.GONE);
            }

            // Each tap on the title flips the description between GONE and VISIBLE, with the arrow
            // pointing up while it is shown and down while it is hidden.
            this.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (descView.getVisibility() == View.GONE) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_up, 0);
                        descView.setVisibility(View.VISIBLE);
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down, 0);
                        descView.setVisibility(View.GONE);
                    }
                }
            });
            this.callback = callback;
            this.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // NO_POSITION, which is -1, fails the range check in onItemClick and causes a
                    // rebind instead of a click.
                    final int position = getAdapterPosition();
                    ((BaseProgramAdapter) callback).onItemClick(position);
                }
            });
        }
    }

}
