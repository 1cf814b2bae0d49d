/*
 * Shows one store program, fetched from AppState by the id in the fragment arguments. onCreateView
 * loads the program, selects its first item, registers a tab selection listener built with this
 * fragment and calls bindProgram. bindProgram fills the header, builds one tab per item when there
 * are two or more, styles the tabs and then calls bindItemDetails for the selected item. On a
 * PROGRAM_STORE event, onStateChanged reloads the program and re-selects the item with the same id
 * before binding again. The host activity must implement ProgramStoreItemListener.
 */
package ru.valvator.doctor.ui.user.program.programstore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.doctor.data.AppState;
import app.ui.program.listeners.StoreItemTabListener;
import app.doctor.list.ui.VerticallyOffsetDrawable;

import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgram;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgramItem;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

/**
 * фрагмент одной программы из маркета
 */
public class ProgramStoreItemFragment extends Fragment implements ScrollableSwipeRefreshLayout.CanScrollCallback, AppState.StateListener {
    public static final String TAG = ProgramStoreItemFragment.class.getName();

    /**
     * Argument key under which newInstance stores the program id that onCreateView reads back.
     */
    private static final String EXTRA_PROGRAM_ID = "extra_program_id";

    /**
     * Puts the program id in the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static ProgramStoreItemFragment newInstance(String programId) {
        Bundle args = new Bundle();
        args.putString(EXTRA_PROGRAM_ID, programId);
        ProgramStoreItemFragment f = new ProgramStoreItemFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * These view fields are assigned by ProgramStoreItemFragment_ViewBinding when onCreateView
     * calls ButterKnife.bind.
     */
    public ImageView imageView;
    public TextView titleView;
    public Button buyButton;
    public TextView priceView;
    public TextView oldPriceView;
    public TextView descView;
    public ViewGroup discountsHolder;
    public TextView timeView;
    public TextView includes;
    public TabLayout tabLayout;

    /**
     * Host activity, cast in onAttach and set to null in onDetach.
     */
    public ProgramStoreItemListener listener;

    /**
     * selectedItem is one of program's items and decides which prices, duration and discounts
     * appear and which tab is highlighted.
     */
    public StoreProgram program;
    public StoreProgramItem selectedItem;


    /**
     * onProgramMissing fires when the id finds no program or a program without items;
     * onBuyRequested receives the shown program and selected item when the buy button is clicked.
     */
    public interface ProgramStoreItemListener
    {
        void onProgramMissing();
        void onBuyRequested(StoreProgram program, StoreProgramItem programItem);
    }

    /**
     * Repaints every tab. The tab whose tag equals selectedItem gets a primary-colour background
     * and white text; every other tab gets a new, uncoloured GradientDrawable and black text. Each
     * tab must already have the custom view and item tag set by bindProgram.
     */
    public final void updateTabStyles()
    {
        int cornerRadius = (int) getResources().getDimension(R.dimen.program_store_item_title_corner_round);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            GradientDrawable tabBg = new GradientDrawable();

            TextView titleTv = (TextView) tab.getCustomView().findViewById(R.id.tab_store_item_title);

            if (tab.getTag().equals(selectedItem)) {
                tabBg.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                titleTv.setTextColor(Color.WHITE);

                // select
                if (tabLayout.getTabAt(0).equals(tab)) {
                    // The eight radii are x,y pairs for the top-left, top-right, bottom-right and
                    // bottom-left corners, so the first tab rounds only its left side.
                    float[] radii = new float[8];
                    radii[0] = radii[1] = radii[6] = radii[7] = cornerRadius;
                    radii[2] = radii[3] = radii[4] = radii[5] = 0.0f;

                    tabBg.setCornerRadii(radii);
                }
                else if (tabLayout.getTabAt(tabLayout.getTabCount() - 1).equals(tab)) {
                    // The last tab rounds only its right side. A middle tab stays square.
                    float[] radii = new float[8];
                    radii[0] = radii[1] = radii[6] = radii[7] = 0.0f;
                    radii[2] = radii[3] = radii[4] = radii[5] = cornerRadius;

                    tabBg.setCornerRadii(radii);
                }
                else {
                    tabBg.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f});
                }
            }
            else {
                titleTv.setTextColor(Color.BLACK);
            }

            // The background is replaced on every call, so a tab that was selected before loses
            // its colour.
            tab.getCustomView().setBackground(tabBg);
        }
    }

    /**
     * Fills the price, description, duration and discount rows from selectedItem and program. Both
     * must be non-null, and price must be non-null because equals is called on it.
     */
    public final void bindItemDetails()
    {
        // price
        String priceStr = selectedItem.price + " " + getContext().getString(R.string.roubles_short);
        // With no discount, for example price "990" and oldPrice "990", only oldPriceView is
        // shown, with any strikethrough left by a previous item removed.
        if (selectedItem.price.equals(selectedItem.oldPrice)) {
            oldPriceView.setText(priceStr);

            if ((oldPriceView.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) > 0) {
                oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            priceView.setVisibility(View.GONE);
        }
        else {
            // If the prices differ, priceView shows the new price and oldPriceView shows the old
            // price struck through.
            priceView.setVisibility(View.VISIBLE);
            String oldPriceStr = selectedItem.oldPrice + " " + getContext().getString(R.string.roubles_short);

            this.priceView.setText(priceStr);
            this.oldPriceView.setText(oldPriceStr);

            oldPriceView.setPaintFlags(oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        descView.setText(program.description);

        // time
        final String timePrompt = getString(R.string.time_prefix);
        // Only the prefix is bold, because the span covers index 0 up to the prefix length.
        String time = timePrompt + " " + selectedItem.semanticDuration;
        SpannableString timeStr = new SpannableString(time);
        timeStr.setSpan(new StyleSpan(Typeface.BOLD), 0, timePrompt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeView.setText(timeStr);

        // The includes heading is shown only when at least one discount row follows it.
        if (selectedItem.discounts.isEmpty()) {
            includes.setVisibility(View.GONE);
        }
        else {
            includes.setVisibility(View.VISIBLE);
        }

        // discounts
        discountsHolder.removeAllViews();
        // Rows are rebuilt after removeAllViews, so switching items leaves no old discounts
        // behind.
        for (StoreProgramItem.Discount discount : selectedItem.discounts) {
            TextView tv = new TextView(getActivity());
            tv.setText(discount.description);
            int paddingTop = (int) getResources().getDimension(R.dimen.half_view_margin);
            tv.setPadding(0, paddingTop, 0, 0);

            Drawable dotDrawable = ContextCompat.getDrawable(getContext(), R.drawable.center_dot);
            // The dot is shifted down to the middle of the first text line. For example, 8 px of
            // padding and 32 px text give an offset of 24.
            int yOffset = (int) (paddingTop + tv.getTextSize() / 2);
            VerticallyOffsetDrawable drawable = new VerticallyOffsetDrawable(dotDrawable, yOffset);

            dotDrawable.setBounds(0, 0, dotDrawable.getIntrinsicWidth(), dotDrawable.getIntrinsicHeight());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            tv.setCompoundDrawablePadding((int) getResources().getDimension(R.dimen.standard_view_margin));
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.program_store_info_text_gray));

            discountsHolder.addView(tv);
        }
    }

    /**
     * Rebuilds the screen from program. Removing all tabs first lets a reload call this again
     * without duplicating tabs.
     */
    public final void bindProgram()
    {
        imageView.setImageBitmap(program.image);

        titleView.setText(program.name);

        tabLayout.removeAllTabs();

        if (program.items.size() > 1) {
            tabLayout.setVisibility(View.VISIBLE);

            // The first child of the TabLayout is cast to LinearLayout so that 3 px dividers can
            // be drawn between the tabs.
            LinearLayout tabsHolder = (LinearLayout) tabLayout.getChildAt(0);
            tabsHolder.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ContextCompat.getColor(getContext(), R.color.background_line));
            drawable.setSize(3, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabsHolder.setDividerDrawable(drawable);

            LayoutInflater inflater = LayoutInflater.from(getContext());

            for (StoreProgramItem item : program.items) {

                TabLayout.Tab tab = tabLayout.newTab();
                View view = inflater.inflate(R.layout.tab_store_item, tabLayout, false);
                TextView titleTextView = (TextView) view.findViewById(R.id.tab_store_item_title);
                titleTextView.setText(item.name);

                tab.setCustomView(view);
                // updateTabStyles matches this tag against selectedItem.
                tab.setTag(item);

                tabLayout.addTab(tab);
            }

            updateTabStyles();
        }
        else {
            tabLayout.setVisibility(View.GONE);
        }

        bindItemDetails();
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle bundle) {
        // The program is fetched again by id, and the selected item is looked up by id in the new
        // item list. If several items share the id, the last match wins. If none matches, the
        // previous object is kept.
        if (event == AppState.StateEvent.PROGRAM_STORE && program != null && selectedItem != null) {
            program = AppState.getInstance().getStoreProgram(program.id);
            String localId = selectedItem.id;
            for (StoreProgramItem item : program.items) {
                if (item.id.equals(localId)) {
                    selectedItem = item;
                }
            }
            bindProgram();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This check fails at attach time, because later code calls listener without checking for
        // null.
        if (context instanceof ProgramStoreItemListener) {
            listener = (ProgramStoreItemListener) context;
        }
        else {
            throw new RuntimeException(context.toString() + " must implement ProgramStoreItemListener");
        }

        // Registers for AppState events while the fragment is attached; onDetach removes the
        // registration.
        AppState.getInstance().listeners.add(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppState.getInstance().listeners.remove(this);
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_program_store_item, container, false);
        ButterKnife.bind(this, view);

        program = AppState.getInstance().getStoreProgram(getArguments().getString(EXTRA_PROGRAM_ID));
        if (program == null || program.items.isEmpty()) {
            listener.onProgramMissing();
        }
        else {
            selectedItem = program.items.get(0);
            // The tab listener is added before bindProgram creates the tabs.
            if (selectedItem != null) {
                tabLayout.addOnTabSelectedListener(new StoreItemTabListener(this));
                bindProgram();
            }
            else {
                listener.onProgramMissing();
            }
        }

        return view;
    }

    @Override
    public boolean canScroll() {
        // Returns false when the activity's scroll view is at the top, because -1 checks for
        // upward scrolling.
        return getActivity().findViewById(R.id.activity_program_store_item_scroll).canScrollVertically(-1);
    }
}
