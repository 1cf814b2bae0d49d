/*
 * Represents a laboratory order as a chat list entry and renders it through a nested view holder.
 * The holder's constructor looks up every child view once and builds a map from each weekday's
 * display name to its schedule time cell, labelling each day with a weekday or weekend background.
 * bindData shows a spinner while the order is null. Otherwise it fills in the checkup name, price,
 * order number, partner and info text, and the laboratory address, metro, schedule and phone. It
 * also attaches click handlers that open dialogs through the ChatFragment host. Because holders
 * are reused for different items, most blocks are explicitly set both visible and gone.
 */
package app.chat.items;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import app.chat.fragment.ChatFragment;
import app.doctor.list.ui.OnIndexChangedListener;
import app.ui.adapter.LaboratoryAdapter;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Checkup;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Laboratory;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.LaboratoryOrderHolder;
import ru.valvator.meltetra.R;

/**
 * Chat entry whose order may be null while it is still loading; in that case bindData shows only
 * the spinner.
 */
public class LaboratoryOrderItem extends ChatListItem {
    /**
     * Text written into timeView, and only once the order is present.
     */
    public final String orderText;
    /**
     * Supplies every field bindData reads; once non-null, its checkup and checkup.partner are
     * dereferenced without null checks.
     */
    public final LaboratoryOrderHolder.LaboratoryOrder order;

    public LaboratoryOrderItem(LaboratoryOrderHolder.LaboratoryOrder order, String orderText) {
        super(22);
        this.order = order;
        this.orderText = orderText;
    }

    /**
     * Fields are resolved once in the constructor and rewritten by bindData on each bind, so a
     * recycled holder must not keep values from a previous order.
     */
    public static class LaboratoryOrderViewHolder extends ChatFragment.ChatAdapter.MessageViewHolder {
        public final ViewGroup holderView;
        public final ProgressBar loadingView;
        public final TextView nameView;
        public final TextView infoNumberView;
        public final TextView timeView;
        public final View laboratoryView;
        public final TextView orderNumberView;
        public final View orderNumberTitleView;
        public final TextView partnerNameView;
        /**
         * Clicking it opens a dialog with the checkup's patient preparation text.
         */
        public View preparingHintView;
        /**
         * Hidden for two specific partner names, and shown for all other partners.
         */
        public View prepareContainerView;

        public TextView titleView;
        public TextView addressView;
        // весь блок с ценой (может быть пустым)
        public View priceHolderView;
        public TextView priceView;
        public TextView metroView;
        // весь блок с phone(может быть пустым)
        public View phoneHolderView;
        public TextView phoneView;
        // весь блок с Schedule (может быть пустым)
        public View scheduleHolderView;
        public View scheduleWeekView;
        /**
         * Shown in place of scheduleWeekView when the laboratory has no schedule entries.
         */
        public View visibilityHelperView;
        /**
         * Clicking it opens a dialog that embeds the partner's phone number.
         */
        public View scheduleExclamationView;
        public Map<String, TextView> scheduleTimeViews;

        public LaboratoryOrderViewHolder(View itemView, OnIndexChangedListener indexChangedListener) {
            super(itemView, indexChangedListener);

            nameView = itemView.findViewById(R.id.chat_item_laboratory_order_name);
            loadingView = itemView.findViewById(R.id.chat_item_laboratory_order_loading);
            holderView = itemView.findViewById(R.id.chat_item_laboratory_order_holder);
            infoNumberView = itemView.findViewById(R.id.chat_item_laboratory_order_info_number);
            timeView = itemView.findViewById(R.id.chat_item_laboratory_order_time);

            laboratoryView = itemView.findViewById(R.id.list_item_laboratory);
            laboratoryView.setPadding(0,0,0,0);
            // created only for its setup of the embedded laboratory view
            new LaboratoryAdapter.LaboratoryViewHolder(laboratoryView, null);

            orderNumberView = itemView.findViewById(R.id.order_number);
            orderNumberTitleView = itemView.findViewById(R.id.order_number_title);
            partnerNameView = itemView.findViewById(R.id.partner_name);
            preparingHintView = itemView.findViewById(R.id.checkup_preparing_hint);
            prepareContainerView = itemView.findViewById(R.id.prepare_container);

            this.titleView = itemView.findViewById(R.id.list_item_laboratory_title);
            this.addressView = itemView.findViewById(R.id.list_item_laboratory_address);
            this.priceHolderView = itemView.findViewById(R.id.list_item_laboratory_price_holder);
            this.phoneHolderView = itemView.findViewById(R.id.list_item_laboratory_phone_holder);
            this.phoneView = itemView.findViewById(R.id.list_item_laboratory_phone);
            this.priceView = itemView.findViewById(R.id.list_item_laboratory_price);
            this.metroView = itemView.findViewById(R.id.list_item_laboratory_metro);
            this.scheduleHolderView = itemView.findViewById(R.id.list_item_laboratory_schedule_holder);
            this.scheduleWeekView = itemView.findViewById(R.id.schedule_week);
            this.visibilityHelperView = itemView.findViewById(R.id.visibility_helper_view);
            this.scheduleExclamationView = itemView.findViewById(R.id.schedule_exclamation);

            // Maps each day's UI name to its time cell. bindData() looks entries up by
            // Schedule.dayOfWork, so that field must equal getUIName() for the current locale or
            // the day is skipped.
            scheduleTimeViews = new HashMap<>();
            for (Laboratory.Schedule.DAY_OF_WEEK dayOfWeek : Laboratory.Schedule.DAY_OF_WEEK.values()) {
                // Each DAY_OF_WEEK value must have a matching container in the item layout;
                // otherwise container is null and getContext throws a NullPointerException.
                ViewGroup container = itemView.findViewById(dayOfWeek.getId());
                String name = dayOfWeek.getUIName(container.getContext());
                TextView timeView = container.findViewById(R.id.laboratory_schedule_time);
                // Keys are localized names, so if two days produced the same name, the later one
                // would replace the earlier cell.
                scheduleTimeViews.put(name, timeView);
                TextView dayName = container.findViewById(R.id.laboratory_schedule_day_of_week);
                dayName.setText(name);
                // Weekend days get a distinct background; the choice depends only on isWeekend(),
                // not on the laboratory data.
                int res = dayOfWeek.isWeekend() ? R.drawable.background_laboratory_weekend : R.drawable.background_laboratory_work_day;
                dayName.setBackground(ContextCompat.getDrawable(dayName.getContext(), res));
            }
        }

        @Override
        public void bindData(final ChatFragment.ChatAdapter chatAdapter, ChatListItem chatItem) {
            // The adapter must pass a LaboratoryOrderItem here, or the cast throws
            // ClassCastException.
            final LaboratoryOrderItem laboratoryOrderItem = (LaboratoryOrderItem) chatItem;
            final LaboratoryOrderHolder.LaboratoryOrder o = laboratoryOrderItem.order;
            // Loading state: holderView and the time are hidden and the spinner is shown, and no
            // other child view is touched.
            if (o == null) {
                loadingView.setVisibility(View.VISIBLE);
                holderView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setText(laboratoryOrderItem.orderText);
                timeView.setVisibility(View.VISIBLE);

                loadingView.setVisibility(View.GONE);
                holderView.setVisibility(View.VISIBLE);
                // Assumes o.checkup is non-null.
                String checkupName = o.checkup.name;
                nameView.setText(checkupName);
                // Price is a string, so only null or exactly "0" hides the block. For example,
                // "1500" is shown through the checkup_price format, while "0.00" would still be
                // shown.
                if (o.price == null || o.price.equals("0")) {
                    priceView.setVisibility(View.GONE);
                    priceHolderView.setVisibility(View.GONE);
                } else {
                    priceHolderView.setVisibility(View.VISIBLE);
                    priceView.setVisibility(View.VISIBLE);
                    priceView.setText(String.format(chatAdapter.context.getString(R.string.checkup_price), o.price));
                }
                // The flag hides both the number and its title, but the number text is still
                // written just below.
                if(o.checkup.partner.no_order_id){
                    orderNumberView.setVisibility(View.GONE);
                    orderNumberTitleView.setVisibility(View.GONE);
                } else {
                    orderNumberView.setVisibility(View.VISIBLE);
                    orderNumberTitleView.setVisibility(View.VISIBLE);
                }
                orderNumberView.setText(o.externalOrder);
                partnerNameView.setText(o.checkup.partner.name);
                // These two partner names get the recall text and skip the flyer, paid and free
                // choice that follows.
                if ("Mibs".equals(o.checkup.partner.name)
                        || "DoctorPlus".equals(o.checkup.partner.name)) {
                    infoNumberView.setText(R.string.chat_item_laboratory_order_info_number_text_1_recall);
                } else {
                    // Priority order: a non-empty flyer number wins and is formatted together with
                    // externalOrder. Otherwise a non-zero price selects the paid text, and
                    // anything else the free text. For example, price null and flyerNumber ""
                    // gives the free text.
                    if (o.flyerNumber != null && !o.flyerNumber.equals("")) {
                        String text = String.format(chatAdapter.context.getString(R.string.chat_item_laboratory_order_info_number_text_1_flyer), o.externalOrder, o.flyerNumber);
                        infoNumberView.setText(text);
                    } else if (o.price != null && !o.price.equals("0")) {
                        String text = chatAdapter.context.getString(R.string.chat_item_laboratory_order_info_number_text_1);
                        infoNumberView.setText(text);
                    } else {
                        String text = chatAdapter.context.getString(R.string.chat_item_laboratory_order_info_number_text_1_free);
                        infoNumberView.setText(text);
                    }
                }

                // When laboratory is null, the else branch below clears the address and hides the
                // metro, schedule and phone blocks.
                Laboratory laboratory = o.laboratory;
                Checkup.Partner checkupPartner = o.checkup.partner;

                if (laboratory != null) {

                    // Only ever hidden here, so the title never appears for an order item.
                    this.titleView.setVisibility(View.GONE);
                    String address = laboratory.address;
                    // The city is prefixed when present: city "A" with address "B 1" becomes "A, B
                    // 1".
                    if (laboratory.city != null) {
                        address = laboratory.city + ", " + laboratory.address;
                    }
                    this.addressView.setText(address);

                    if (laboratory.metro != null) {
                        this.metroView.setVisibility(View.VISIBLE);
                        this.metroView.setText(laboratory.metro.metro);
                        // The metro icon is placed on the left of the text.
                        this.metroView.setCompoundDrawablesWithIntrinsicBounds(laboratory.metro.getDrawable(this.metroView.getContext()), null, null, null);
                    } else {
                        this.metroView.setVisibility(View.GONE);
                    }

                    // The schedule holder is always shown when a laboratory exists; the branch
                    // below decides whether it shows the week grid or the helper view.
                    this.scheduleHolderView.setVisibility(View.VISIBLE);

                    if (laboratory.schedule == null || laboratory.schedule.isEmpty()) {
                        this.visibilityHelperView.setVisibility(View.VISIBLE);
                        this.scheduleWeekView.setVisibility(View.GONE);
                    } else {
                        // Every cell is cleared first because the holder is reused; otherwise
                        // hours from a previous laboratory would remain on days this one lacks.
                        for (TextView dayTimeView : scheduleTimeViews.values()) {
                            dayTimeView.setText("");
                        }
                        for (Laboratory.Schedule schedule : laboratory.schedule) {
                            // Days absent from the schedule are left blank.
                            TextView timeView = scheduleTimeViews.get(schedule.dayOfWork);
                            if (timeView != null) {
                                timeView.setText(schedule.generateFullName(timeView.getContext()));
                            }
                        }
                        this.visibilityHelperView.setVisibility(View.GONE);

                        this.scheduleWeekView.setVisibility(View.VISIBLE);

                    }

                    // only if exists
                    if (checkupPartner.phone != null && !checkupPartner.phone.isEmpty()) {
                        this.phoneHolderView.setVisibility(View.VISIBLE);
                        this.phoneView.setText(checkupPartner.phone);
                    } else {
                        this.phoneHolderView.setVisibility(View.GONE);
                    }
                } else {
                    // titleView and visibilityHelperView are left as they were, because their
                    // parent holders are hidden or unaffected.
                    this.addressView.setText("");
                    this.metroView.setVisibility(View.GONE);
                    this.scheduleHolderView.setVisibility(View.GONE);
                    this.phoneHolderView.setVisibility(View.GONE);
                }

                // The listener reads laboratoryOrderItem.order when the click happens. The
                // adapter's host must be a ChatFragment, or the cast fails on click.
                scheduleExclamationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String message = String.format(v.getResources().getString(R.string.laboratory_hint_schedule), laboratoryOrderItem.order.checkup.partner.phone);
                        ((ChatFragment) chatAdapter.host).showLaboratoryDialog(message);
                    }
                });

                // These are the same two partner names as above; for them the preparation section
                // is hidden entirely.
                if ("Mibs".equals(o.checkup.partner.name)
                        || "DoctorPlus".equals(o.checkup.partner.name)
                ) {
                    prepareContainerView.setVisibility(View.GONE);
                } else {
                    prepareContainerView.setVisibility(View.VISIBLE);
                }
                // The listener is replaced on each bind, so a reused holder always opens the
                // preparation text of the item currently bound.
                preparingHintView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ChatFragment) chatAdapter.host).showLaboratoryDialog(laboratoryOrderItem.order.checkup.patient_preparation);
                    }
                });
            }
        }
    }
}
