/*
 * Shows each program as a row with its image, underlined name, collapsible short description and a
 * nested list of its codewords, and lets the user pick one active codeword, delete one or open its
 * details. ActiveProgramAdapter binds rows from the filtered programs list, builds a
 * CodewordAdapter for every bound row and remembers it in codewordAdapters under that row's
 * position. Clicks in a codeword row travel from CodewordViewHolder through its CodewordAdapter up
 * to ActiveProgramAdapter, which updates the isActive flags across the remembered codeword lists
 * and forwards the event to the ProgramActionListener. Brand tags from LocaleDates decide which
 * buttons, labels and layout rules a row shows.
 */
package app.program.list;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.doctor.list.ui.ListDividerDecoration;
import app.format.LocaleDates;

import app.util.text.ViewUtils;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.Program;
import ru.valvator.meltetra.R;

/**
 * getPrograms returns allPrograms, the list given to the constructor, so the base filter always
 * searches the full list while the inherited programs field holds the subset currently shown.
 */
public class ActiveProgramAdapter extends BaseProgramAdapter implements CodewordCallback {

    /**
     * Keyed by the program row position each adapter was bound for. SparseArray.append falls back
     * to put for a key that is not larger than the last one, so binding a position again replaces
     * its entry instead of adding a second one.
     */
    public final SparseArray<CodewordAdapter> codewordAdapters;

    public final Context context;
    public final ProgramActionListener listener;
    /**
     * The base programs field starts as this same list object and is replaced by a new list on
     * each filter call.
     */
    public List<Program> allPrograms;

    public ActiveProgramAdapter(final Context context, final List<Program> programs, final ProgramActionListener listener, final View emptyView) {
        super(programs, emptyView, listener);

        this.allPrograms = programs;
        this.codewordAdapters = new SparseArray<>();
        this.context = context;
        this.listener = listener;
    }

    /**
     * Counts the filtered list rather than allPrograms, so the row count follows the last filter
     * call.
     */
    @Override
    public int getItemCount() {
        return programs.size();
    }

    /**
     * A new CodewordAdapter is built on every bind, so its selectable flag starts out true again.
     * The row position passed to it indexes the filtered list and later serves as programPosition
     * for check and delete events.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Program program = programs.get(position);
        if (holder instanceof ActiveProgramViewHolder) {
            final ActiveProgramViewHolder vh = ((ActiveProgramViewHolder) holder);

            vh.descView.setText(program.descriptionShort);
            vh.imageView.setImageBitmap(program.image);

            final CodewordAdapter adapter = new CodewordAdapter(context, program.codewords, position, this);
            vh.codewordList.setAdapter(adapter);
            codewordAdapters.append(position, adapter);

            final TextView titleView = vh.titleView;
            final String text = program.name;
            final SpannableString content = new SpannableString(text);
            // The span covers every character of the name, from index 0 up to its length.
            content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
            titleView.setText(content);
        }
    }

    /**
     * The holder gets this adapter as its callback, so the program button can reach onItemClick.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = ViewUtils.inflateView(parent, R.layout.list_item_program_active, parent, false);
        return new ActiveProgramViewHolder(view, this);
    }

    @Override
    public List<Program> getPrograms() {
        return allPrograms;
    }

    /**
     * Handles a radio click reported by a codeword row. A programPosition outside the filtered
     * list only triggers a full rebind, and the listener is not called. When checked is true, the
     * codeword is marked active and every other active codeword in the remembered adapters is
     * cleared, so at most one stays active across those lists. Each of those adapters is then made
     * non-selectable and redrawn. When checked is false, no flags change. In both cases the
     * listener receives the program found at programPosition in the filtered list.
     */
    public void setCodewordChecked(final int programPosition, final Program.Codeword codeword, final boolean checked) {
        if (programPosition < 0 || programPosition >= programs.size()) {
            notifyDataSetChanged();
        } else {
            if (checked) {
                codeword.isActive = true;
                for (int i = 0; i < codewordAdapters.size(); ++i) {
                    final int position = codewordAdapters.keyAt(i);
                    final CodewordAdapter holder = codewordAdapters.get(position);
                    for (int j = 0; j < holder.codewords.size(); ++j) {
                        final Program.Codeword x = holder.codewords.get(j);
                        // The comparison uses equals, so a codeword that equals the checked one
                        // keeps its flag.
                        if (!codeword.equals(x) && x.isActive) {
                            x.isActive = false;
                        }
                        // These two lines sit inside the loop over codewords, so an adapter with
                        // an empty codeword list stays selectable and is not redrawn.
                        holder.selectable = false;
                        holder.notifyDataSetChanged();
                    }
                }
            }
            // The program comes from programs, the filtered list, while the delete path reads
            // allPrograms.
            final Program program = programs.get(programPosition);
            listener.onCodewordChecked(program, codeword, checked);
        }
    }

    /**
     * Looks up the row views once and wires the title toggle and the program button. The codeword
     * list is set up as a vertical list with dividers and over-scroll disabled, and it takes no
     * part in nested scrolling.
     */
    public static class ActiveProgramViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView titleView;
        public final TextView descView;
        public final RecyclerView codewordList;
        public final Button button;
        public final CodewordCallback callback;

        public ActiveProgramViewHolder(final View itemView, final CodewordCallback callback) {
            super(itemView);

            this.imageView = (ImageView) itemView.findViewById(R.id.program_item_image);
            this.titleView = (TextView) itemView.findViewById(R.id.program_item_title);
            this.descView = (TextView) itemView.findViewById(R.id.program_item_desc);
            this.codewordList = itemView.findViewById(R.id.program_item_container);
            this.codewordList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            this.codewordList.addItemDecoration(new ListDividerDecoration(itemView.getContext(), false));
            codewordList.setNestedScrollingEnabled(false);
            // Returning true lets change animations reuse the existing holder instead of animating
            // between two copies of the row.
            final DefaultItemAnimator animator = new DefaultItemAnimator() {
                @Override
                public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder holder) {
                    return true;
                }
            };
            codewordList.setOverScrollMode(View.OVER_SCROLL_NEVER);
            codewordList.setItemAnimator(animator);
            button = (Button) itemView.findViewById(R.id.program_item_button);
            // The button is hidden for MELTETRA here, and for BEELINE and TELEDOC below, where title
            // and image go too and the description stays visible.
            if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA)) {
                button.setVisibility(View.GONE);
            }

            // Each tap on the title flips the description between GONE and VISIBLE and swaps the
            // trailing arrow: it points up while the description is shown and down while it is
            // hidden.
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
                    // getAdapterPosition can be NO_POSITION, which is -1, while the layout is
                    // being updated. The range check in onItemClick turns that case into a rebind
                    // instead of a click.
                    final int position = getAdapterPosition();
                    ((BaseProgramAdapter) callback).onItemClick(position);
                }
            });
            if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE) || LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {
                button.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                descView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds one program's codewords. position is the owning program row, and callback is the
     * ActiveProgramAdapter that the row click handlers cast it back to. The selectable flag is
     * copied into each holder at bind time and decides whether radio clicks are reported or
     * reverted.
     */
    public static class CodewordAdapter extends RecyclerView.Adapter implements CodewordOwner {

        public final Context context;
        public final List<Program.Codeword> codewords;
        public final int position;
        public final CodewordCallback callback;
        /**
         * Starts out true. setCodewordChecked sets it to false once a codeword has been checked,
         * and a rebind of the program row builds a fresh adapter where it is true again.
         */
        public boolean selectable = true;

        public CodewordAdapter(final Context context, List<Program.Codeword> codewords, final int position, final CodewordCallback callback) {
            this.codewords = codewords;
            this.position = position;
            this.callback = callback;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return codewords.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final CodewordViewHolder vh = ((CodewordViewHolder) holder);
            // The flag is copied on every bind, so a recycled holder picks up this adapter's
            // current value.
            vh.selectable = this.selectable;

            final Program.Codeword codeword = codewords.get(position);
            // A null entry leaves the recycled row's views as they were.
            if (codeword == null) {
                // ignore
            } else {

                // For MELTETRA the delete button is hidden unless isPremium is true; null counts as
                // false. It is never made visible again here, so a recycled row stays hidden.
                if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA)) {
                    final Boolean isPremium = codeword.isPremium;
                    if (isPremium == null || !isPremium) {
                        vh.deleteButton.setVisibility(View.GONE);
                    }
                }
                vh.nameView.setText(codeword.title);
                final String name = codeword.title;
                // A title that is null or contains only whitespace hides the name view.
                if(name == null || name.trim().isEmpty()) {
                    vh.nameView.setVisibility(View.GONE);
                }
                vh.typeView.setText(codeword.code);
                String desc = codeword.description;
                // The description view is set visible or gone on every bind, depending on whether
                // the text is non-empty.
                if (desc == null || desc.isEmpty()) {
                    vh.descView.setVisibility(View.GONE);
                } else {
                    vh.descView.setVisibility(View.VISIBLE);
                    vh.descView.setText(codeword.description);
                }
                if (codeword.isActual) {
                    try {
                        // dateFinish is read as seconds and converted to milliseconds before
                        // formatting; for example 1700000000 becomes 1700000000000, shown after
                        // the preposition_till string. Long.parseLong throws NumberFormatException
                        // for null, empty or non-numeric text, and in that case the unknown string
                        // is shown instead.
                        final long timeInThousands = Long.parseLong(codeword.dateFinish);
                        final String dateStamp = LocaleDates.shortDate.format(TimeUnit.SECONDS.toMillis(timeInThousands));
                        vh.dateView.setText(context.getString(R.string.preposition_till) + " " + dateStamp);
                    } catch (NumberFormatException e) {
                        vh.dateView.setText(context.getString(R.string.unknown));
                    }
                } else {
                    // A codeword that is not actual shows the policy_not_actual text in place of a
                    // date.
                    vh.dateView.setText(context.getString(R.string.policy_not_actual));
                }
                // Only actual codewords get a radio, checked according to isActive. INVISIBLE
                // hides the radio but still reserves its space in the layout.
                if (codeword.isActual) {
                    vh.radioButton.setVisibility(View.VISIBLE);
                    vh.radioButton.setChecked(codeword.isActive);
                } else {
                    vh.radioButton.setVisibility(View.INVISIBLE);
                }
                // For BEELINE the radio is removed, the inner layout is aligned to its parent's
                // left edge and the code is hidden. The cast requires the layout's parameters to
                // be RelativeLayout.LayoutParams.
                if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
                    vh.radioButton.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.getLayout().getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    vh.getLayout().setLayoutParams(params);
                    vh.typeView.setVisibility(View.GONE);
                } else {
                    vh.typeView.setVisibility(View.VISIBLE);
                }
                // The row background follows isActive on every bind, whatever state the radio was
                // left in.
                vh.setHighlighted(codeword.isActive);
                if (LocaleDates.Brand.hasTag(LocaleDates.Brand.BEELINE)) {
                    vh.discountsView.setVisibility(View.VISIBLE);
                    final StringBuilder discounts = new StringBuilder();
                    // A newline follows each discount that does not equal the list's last element;
                    // for example, descriptions A, B and C give "A\nB\nC".
                    for (final Program.Discount discount : codeword.discounts) {
                        discounts.append(discount.description);
                        if (discount.equals(codeword.discounts.get(codeword.discounts.size() - 1))) {
                            // skip new line in the final of text
                        } else {
                            discounts.append("\n");
                        }
                    }
                    vh.discountsView.setText(discounts.toString());
                } else {
                    vh.discountsView.setVisibility(View.GONE);
                }
                // For MF the date view is hidden; for every other brand it is shown.
                if (LocaleDates.Brand.hasTag(LocaleDates.Brand.MF)) {
                    vh.dateView.setVisibility(View.GONE);
                } else {
                    vh.dateView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Each holder receives this adapter as its CodewordOwner, and the click handlers cast
            // it back to CodewordAdapter to reach codewords, position and callback.
            final View view = ViewUtils.inflateView(parent, R.layout.list_item_policy, parent, false);
            return new CodewordViewHolder(view, this);
        }

        public static class CodewordViewHolder extends RecyclerView.ViewHolder {
            public final View itemView;
            public final CompoundButton radioButton;
            public final TextView nameView;
            public final TextView typeView;
            public final TextView dateView;
            public final TextView descView;
            public final TextView discountsView;
            public final ViewGroup layout;
            public final ImageButton deleteButton;
            public final CodewordOwner callback;
            /**
             * Copied from the adapter at bind time and read by the radio click handler.
             */
            public boolean selectable;

            public ViewGroup getLayout() {
                return layout;
            }

            public CodewordViewHolder(final View itemView, final CodewordOwner callback) {
                super(itemView);
                this.itemView = itemView;
                this.radioButton = itemView.findViewById(R.id.policy_item_radio);
                this.nameView = itemView.findViewById(R.id.policy_item_name);
                this.typeView = itemView.findViewById(R.id.policy_item_type);
                this.dateView = itemView.findViewById(R.id.policy_item_date);
                this.descView = itemView.findViewById(R.id.policy_item_desc);
                this.discountsView = itemView.findViewById(R.id.policy_item_discounts);
                this.layout = itemView.findViewById(R.id.policy_item_layout);
                this.callback = callback;

                this.deleteButton = (ImageButton) itemView.findViewById(R.id.policy_item_delete);

                this.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Both positions are checked before use. A codeword position out of range
                        // rebinds this list, and a program position outside allPrograms rebinds
                        // the program list. Only a valid pair reaches onCodewordDelete.
                        final int position = getAdapterPosition();
                        final CodewordAdapter adapter = (CodewordAdapter) callback;
                        if (position >= 0 && position < adapter.codewords.size()) {
                            final Program.Codeword codeword = adapter.codewords.get(position);
                            final int programPosition = adapter.position;
                            final ActiveProgramAdapter programAdapter = (ActiveProgramAdapter) adapter.callback;
                            // the program is taken from the full (unfiltered) list
                            if (programPosition >= 0 && programPosition < programAdapter.allPrograms.size()) {
                                final Program program = programAdapter.allPrograms.get(programPosition);
                                programAdapter.listener.onCodewordDelete(program, codeword);
                            } else {
                                programAdapter.notifyDataSetChanged();
                            }
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                // CompoundButton toggles its checked state before this listener runs, so isChecked
                // already holds the new state. When the row is selectable, a click that checks the
                // button highlights the row and reports true. A click that would uncheck it is
                // undone and reported as false, so tapping a radio never clears it. When the row
                // is not selectable, the toggle is reverted and the highlight follows the restored
                // state.
                this.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        if (selectable) {
                            if (radioButton.isChecked()) {
                                setHighlighted(radioButton.isChecked());
                                final boolean checked = radioButton.isChecked();
                                final int position = getAdapterPosition();
                                final CodewordAdapter adapter = (CodewordAdapter) callback;
                                if (position >= 0 && position < adapter.codewords.size()) {
                                    final Program.Codeword codeword = adapter.codewords.get(position);
                                    ((ActiveProgramAdapter) adapter.callback).setCodewordChecked(adapter.position, codeword, checked);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                radioButton.setChecked(true);
                                final int position = getAdapterPosition();
                                final CodewordAdapter adapter = (CodewordAdapter) callback;
                                if (position >= 0 && position < adapter.codewords.size()) {
                                    final Program.Codeword codeword = adapter.codewords.get(position);
                                    ((ActiveProgramAdapter) adapter.callback).setCodewordChecked(adapter.position, codeword, false);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            radioButton.setChecked(!radioButton.isChecked());
                            setHighlighted(radioButton.isChecked());
                        }
                    }
                });

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Opening codeword details from the row is disabled for MELTETRA.
                        if (!LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA)) {
                            // A position out of range rebinds this list instead of opening
                            // details.
                            final int position = getAdapterPosition();
                            final CodewordAdapter adapter = (CodewordAdapter) callback;
                            if (position >= 0 && position < adapter.codewords.size()) {
                                final CodewordCallback owner = adapter.callback;
                                final Program.Codeword codeword = adapter.codewords.get(position);
                                ((ActiveProgramAdapter) owner).listener.onCodewordDetails(codeword);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }

            /**
             * Uses the program_active colour for a checked row and white otherwise, each resolved
             * through the row's own context.
             */
            public void setHighlighted(final boolean isChecked) {
                if (isChecked) {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.program_active));
                } else {
                    itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                }
            }

        }
    }

    /**
     * Empty marker interface implemented by CodewordAdapter. Holders receive their adapter through
     * it and cast it back.
     */
    public interface CodewordOwner {
    }

}
