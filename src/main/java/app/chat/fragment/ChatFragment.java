/*
 * Runs the chat screen of a consultation: a RecyclerView shows the items in
 * AppState.getInstance().consultState.messages, and the input bar, call panel, survey invite, date
 * badge and toolbar menu sit around it. Store events enter through onStateChanged. Four of them
 * first call refreshContent, and every event then reaches handleStoreEvent only while the
 * inherited contentShown flag is true. That method turns each event into adapter notifications or
 * one of the update methods. User actions such as send, attach, typing, survey and attachment taps
 * go to the hosting activity through ChatFragmentListener. That host reference exists only between
 * onAttach and onDetach. onCreateView takes the activity's toolbar before the content is built,
 * and createContentView binds the views before anything reads them.
 */
package app.chat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import app.util.AgeFormatter;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import app.data.NavigationAction;
import app.data.WebSocketClient;
import app.doctor.data.AppState;
import app.chat.call.StoreAwareFragment;
import app.chat.call.PickerListener;
import app.format.LocaleDates;
import app.call.CallController;
import app.chat.items.BlankItem;
import app.chat.items.ChatCheckupOfferItem;
import app.chat.items.ChatConclusionItem;
import app.chat.items.ChatListItem;
import app.chat.items.ChatMessageItem;
import app.chat.items.ChatRequestInfoItem;
import app.chat.items.ChatRequestSolvedItem;
import app.chat.items.ChatSimpleSystemItem;
import app.chat.items.ChatSystemItem;
import app.chat.items.ConclusionItem;
import app.chat.items.DateItem;
import app.chat.items.IconItem;
import app.chat.items.ImageItem;
import app.chat.items.LaboratoryOrderItem;
import app.chat.items.LoadingItem;
import app.chat.items.PlaceholderItem;
import app.chat.items.RequestInitiatedItem;
import app.chat.items.RequestOfferItem;
import app.doctor.list.ui.OnIndexChangedListener;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.pojo.okhttp.user.BaseUserInfo;
import ru.valvator.doctor.utils.pojo.okhttp.user.ConsultRequest;
import ru.valvator.doctor.utils.pojo.okhttp.user.FullConsultRequest;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.CheckupOfferHolder;
import ru.valvator.doctor.utils.view.ScrollableSwipeRefreshLayout;
import ru.valvator.meltetra.R;

public class ChatFragment extends StoreAwareFragment implements AppState.StateListener,
        ScrollableSwipeRefreshLayout.CanScrollCallback,
        ChatDialogMarker
{

    public static final String TAG2 = ChatFragment.class.getName();

    /**
     * Hosting activity, set in onAttach and cleared in onDetach. Code that may run after detach,
     * such as the delayed typing-stop runnable, has to check it for null.
     */
    public ChatFragmentListener host;

    public RecyclerView messageList;
    public ChatAdapter adapter;
    public EditText messageInput;
    public ImageButton sendButton;
    public ImageButton attachButton;
    public View rtcView;

    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that constructs the
     * fragment. Its only job here is to run badgeHideRunnable after a delay.
     */
    public final Handler handler = new Handler();

    public final View.OnClickListener attachClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            host.onAttachClicked();
        }

    };

    /**
     * A message made only of spaces is still sent, because the check is isEmpty and not a trimmed
     * check. setText("") runs on every tap and also fires both TextWatchers. This disables the
     * send button through updateSendButton and restarts the typing-stop timer.
     */
    public final View.OnClickListener sendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String msg = messageInput.getText().toString();
            if (!msg.isEmpty()) {
                host.sendMessage(msg);
            }
            messageInput.setText("");
        }

    };

    /**
     * True between onResume and onPause. TEMP_NEW_CHAT_MESSAGE reports messages as shown only
     * while this is true.
     */
    public boolean resumed = false;

    /**
     * Set when onTypingStarted is sent and cleared by typingStopRunnable. onDetach uses it to send
     * a final onTypingStopped if the timer has not fired yet.
     */
    public boolean typingPending = false;

    /**
     * The RuntimeException makes a host that does not implement ChatFragmentListener fail at
     * attach time. Without it, the failure would come later as a null host on the first callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ChatFragmentListener) {
            host = (ChatFragmentListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnChatFragmentListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onDetach() {
        // super.onDetach() runs before the pending-typing check, and host is still set at that
        // point. host is nulled only afterwards, so the final onTypingStopped can still be
        // delivered.
        super.onDetach();

        if (typingPending) {
            host.onTypingStopped();
        }

        host = null;
    }

    /**
     * Avatar and call-type icon of the active-call panel, filled by updateRtcPanel. Like all view
     * fields below, these are null until createContentView binds them.
     */
    public ImageView rtcAvatar;
    public ImageView rtcTypeIcon;

    /**
     * Overlay shown by lockChatIfClosed once the request is solved or cancelled.
     */
    public View manageInvalidator;

    /**
     * Floating date label. showBadgeDate slides it in, and badgeHideRunnable hides it 3 seconds
     * after the last call.
     */
    public TextView badgeDateText;

    public TextView surveyTitle;
    public TextView surveyDateText;
    public Button surveyStartButton;
    public Button surveyCancelButton;
    public ViewGroup surveyInviteHolder;

    public View surveyDialogLayout;

    /**
     * Debounces typing notifications. The first edit sends onTypingStarted, and each edit pushes
     * the stop back 500 ms. Example: keystrokes at 0, 200 and 400 ms give one start at 0 ms and
     * one stop at about 900 ms.
     */
    public final TextWatcher typingWatcher = new TextWatcher() {

        // Created when the watcher is created, which is when the fragment object is constructed,
        // so it uses that thread's Looper.
        public final Handler typingHandler = new Handler();

        public final Runnable typingStopRunnable = new Runnable() {

            @Override
            public void run() {
                // The runnable can fire after onDetach has cleared host, so the null check
                // prevents a crash. typingPending is still reset in that case.
                if (host != null) {
                    host.onTypingStopped();
                }
                typingPending = false;
            }

        };

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The isEnabled check keeps a locked chat from reporting typing. lockChatIfClosed
            // disables the input before its setText(""), and that change also passes through here.
            if (!typingPending && messageInput.isEnabled()) {
                host.onTypingStarted();
                typingPending = true;
            }
            updateSendButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // typing counts as stopped after half a second without edits
            typingHandler.removeCallbacks(typingStopRunnable);
            typingHandler.postDelayed(typingStopRunnable, 500);
        }

    };

    /**
     * Asks the input for a new layout pass and a redraw on each text change. The null check covers
     * a change arriving before messageInput is assigned.
     */
    public final TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (messageInput != null) {
                messageInput.requestLayout();
                messageInput.invalidate();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    /**
     * Adapter over the message list held in consultState.messages. The list is kept by reference,
     * so new messages appear after a notify call with no copying. The plain fields (doctorId,
     * locked, appointmentTime, doctorName, status) are state that setupAdapter, lockChatIfClosed
     * and handleStoreEvent change before they call notify. Holders can read them through the
     * adapter passed to bindData.
     */
    public static class ChatAdapter extends RecyclerView.Adapter implements OnIndexChangedListener {

        /**
         * Despite its name, setupAdapter fills this from the request's idServiceType, and
         * TEMP_REQUEST later overwrites it with idServiceType as well.
         */
        public String doctorId;
        public boolean locked = false;
        public final List<ChatItem> items;
        public String appointmentTime;
        public String doctorName;
        public final ChatDialogMarker host;
        public String status;
        public final Context context;

        /**
         * host must be the ChatFragment itself, because onBindViewHolder and onIndexChanged cast
         * it to ChatFragment to reach the activity listener.
         */
        public ChatAdapter(Context context, List<ChatItem> items, ChatDialogMarker host, String doctorId, String appointmentTime) {
            this.items = items;
            this.host = host;
            this.context = context;
            this.doctorId = doctorId;
            this.appointmentTime = appointmentTime;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the item converted by AgeFormatter.toChatListItem. It must match one of the case
            // numbers in onCreateViewHolder, or the item is drawn as a zero-height blank.
            return AgeFormatter.toChatListItem(items.get(position)).viewType;
        }

        /**
         * The cast needs every holder made by onCreateViewHolder to extend MessageViewHolder. An
         * image or icon attachment without a bitmap asks the host to load it on every bind until a
         * bitmap is present. A later TEMP_CHAT_IMAGE event with the item's objectId rebinds the
         * row.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MessageViewHolder vh = (MessageViewHolder) holder;
            ChatItem item = items.get(position);
            ChatListItem converted = AgeFormatter.toChatListItem(item);
            if (item.isImageAttachment() || item.isIconAttachment()) {
                if (item.getBitmap() == null) {
                    ((ChatFragment) host).host.loadAttachment(item);
                }
            }
            vh.bindData(this, converted);
        }

        /**
         * Maps each viewType number from getItemViewType to a layout and holder class. User and
         * doctor variants share a holder class but use different layouts, for example 1 and 2 for
         * text and 3 and 4 for images. Types 7, 8, 9, 12, 15, 16 and 17 all use the system-message
         * layout, so viewType 16 gets ChatSystemHolder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            MessageViewHolder vh;
            View v;

            switch (viewType) {

                case 1:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_simple_message_user, parent, false);
                    vh = new ChatMessageItem.ChatMessageHolder(v, this);
                    return vh;

                case 2:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_simple_message_doctor, parent, false);
                    vh = new ChatMessageItem.ChatMessageHolder(v, this);
                    return vh;

                case 3:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_image_user, parent, false);
                    vh = new ImageItem.ImageViewHolder(v, this);
                    return vh;

                case 4:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_image_doctor, parent, false);
                    vh = new ImageItem.ImageViewHolder(v, this);
                    return vh;

                case 5:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_request_initiated, parent, false);
                    vh = new RequestInitiatedItem.RequestInitiatedViewHolder(v, this);
                    return vh;

                case 6:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_conclusion, parent, false);
                    vh = new ChatConclusionItem.ChatConclusionHolder(v, this);
                    return vh;

                case 7:
                case 8:
                case 9:
                case 12:
                case 15:
                case 16:
                case 17:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_system_message, parent, false);
                    vh = new ChatSystemItem.ChatSystemHolder(v, this);
                    return vh;

                case 10:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_icon_user, parent, false);
                    vh = new IconItem.IconViewHolder(v, this);
                    return vh;

                case 11:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_icon_doctor, parent, false);
                    vh = new IconItem.IconViewHolder(v, this);
                    return vh;

                case 13:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_request_solved, parent, false);
                    vh = new ChatRequestInfoItem.ChatRequestInfoHolder(v, this);
                    return vh;

                case 14:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_simple_system_message, parent, false);
                    vh = new ChatSimpleSystemItem.ChatSimpleSystemHolder(v, this);
                    return vh;

                case 18:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_ellipsis_doctor, parent, false);
                    vh = new PlaceholderItem.PlaceholderViewHolder(v, this);
                    return vh;

                case 19:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_conclusion, parent, false);
                    vh = new ConclusionItem.ConclusionViewHolder(v, this);
                    return vh;

                case 20:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_image_stub, parent, false);
                    vh = new LoadingItem.LoadingViewHolder(v, this);
                    return vh;

                case 21:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_checkup_offer, parent, false);
                    vh = new ChatCheckupOfferItem.ChatCheckupOfferHolder(v, this);
                    return vh;

                case 22:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_laboratory_order, parent, false);
                    vh = new LaboratoryOrderItem.LaboratoryOrderViewHolder(v, this);
                    return vh;

                case 23:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_date, parent, false);
                    vh = new DateItem.DateViewHolder(v, this);
                    return vh;

                case 24:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_offer_user_request, parent, false);
                    vh = new RequestOfferItem.RequestOfferViewHolder(v, this);
                    return vh;

                case 25:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_request_solved_by_error, parent, false);
                    vh = new ChatRequestSolvedItem.ChatRequestSolvedHolder(v, this);
                    return vh;

                // Any number without a case, such as 0 or 26, gets a zero-height Space built from
                // the adapter's context. The row takes no room but still has a MessageViewHolder
                // for the bind-time cast.
                default:
                    v = new Space(context);
                    v.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        0
                    ));
                    vh = new BlankItem.BlankViewHolder(v, this);
                    return vh;

            }
        }

        /**
         * Receives the clicked row's position from MessageViewHolder. The range check also rejects
         * -1, which getAdapterPosition returns while the row has no settled position. An item
         * flagged as both image and icon triggers both open calls.
         */
        @Override
        public void onIndexChanged(int index) {
            if (index < 0 || index >= items.size()) {
                return;
            }

            ChatItem item = items.get(index);

            if (item.isImageAttachment()) {
                ((ChatFragment) host).host.openImageAttachment(item);
            }

            if (item.isIconAttachment()) {
                ((ChatFragment) host).host.openAttachment(item);
            }
        }

        /**
         * Null until lockChatIfClosed copies a closed request status into it.
         */
        public String getStatus() {
            return status;
        }

        /**
         * Rebinds only the first item whose action is "new_conclusion_added" and whose objectId
         * matches id. It serves both TEMP_NEW_CONCLUSION and TEMP_NEW_MEDICATIONS. Every item
         * needs a non-null action, and a matching action needs a non-null objectId, because equals
         * is called on them. If nothing matches, nothing is notified.
         */
        public static void refreshConclusion(ChatAdapter adapter, String id) {
            for (ChatItem item : adapter.items) {
                if (
                    item.action.equals("new_conclusion_added") &&
                    item.objectId.equals(id)
                ) {
                    adapter.notifyItemChanged(adapter.items.indexOf(item));
                    break;
                }
            }
        }

        /**
         * Same first-match rebind as refreshConclusion, for items with action
         * "offer_user_request", called on TEMP_NEW_REQUEST_OFFER.
         */
        public void refreshOfferRequest(String id) {
            for (ChatItem item : items) {
                if (
                    item.action.equals("offer_user_request") &&
                        item.objectId.equals(id)
                    ) {
                    notifyItemChanged(items.indexOf(item));
                    break;
                }
            }
        }

        /**
         * Returns the label of the last "date_chat_item" strictly before pos, or null when there
         * is none. Example: with date items at 0 and 3, pos 5 gives item 3's label and pos 3 gives
         * item 0's. pos is capped at the list size. A creationTime that fails ISO parsing is
         * returned as-is.
         */
        public static String findDateLabel(ChatAdapter adapter, int pos) {
            String result = null;
            for (int i = 0; i < Math.min(pos, adapter.items.size()); i++) {
                ChatItem item = adapter.items.get(i);
                if (item.action.equals("date_chat_item")) {
                    try {
                        Date date = LocaleDates.isoDateTime.parse(item.creationTime);
                        result = LocaleDates.dayMonthPadded.format(date);
                    } catch (ParseException ex) {
                        result = item.creationTime;
                    }
                }
            }
            return result;
        }

        /**
         * Base of all chat row holders. Its constructor makes the whole row clickable and reports
         * the row's current adapter position to the callback, which is the ChatAdapter.
         */
        public abstract static class MessageViewHolder extends RecyclerView.ViewHolder {

            public final OnIndexChangedListener callback;

            public MessageViewHolder(View itemView, OnIndexChangedListener context) {
                super(itemView);
                callback = context;
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        callback.onIndexChanged(getAdapterPosition());
                    }

                });
            }

            public abstract void bindData(ChatAdapter adapter, ChatListItem item);

        }
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.NO_CODE;
    }

    /**
     * Reached from onStateChanged only while contentShown is true. The cases that read "extra_id"
     * need a non-null extras Bundle. Most cases check adapter for null because it stays null when
     * consultState.messages was null in setupAdapter.
     */
    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle extras) {
        switch (event) {

            // Only an avatar event for the chat's current doctor refreshes the call panel.
            case DOCTOR_AVATAR: {
                String eventId = extras.getString("extra_id");
                if (eventId != null && eventId.equals(AppState.getInstance().consultState.doctorId)) {
                    updateRtcPanel();
                }
                break;
            }

            // A full rebind happens only when the doctor's name changed. The toolbar title and
            // menu are refreshed whenever an adapter exists.
            case FULL_DOCTOR_INFO:
                if (adapter != null) {
                    String doctorId = AppState.getInstance().consultState.doctorId;
                    FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);
                    if (doctor != null && !doctor.getName().equals(adapter.doctorName)) {
                        adapter.doctorName = doctor.getName();
                        adapter.notifyDataSetChanged();
                    }
                    updateToolbarTitle();
                    updateMenuItems();
                }
                break;

            case TEMP_ANKET_STATUS:
                updateSurveyInvite();
                break;

            // Builds a new adapter from the current message list instead of notifying the old one.
            case TEMP_NEW_CHAT_INFO:
                setupAdapter();
                break;

            case TEMP_NEW_CHAT_MESSAGE:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Runs after the notify, so the last position counts the new items.
                scrollToBottom();
                // New messages are reported to the host (which marks them read) only while resumed,
                // so messages arriving in the background stay unread.
                if (resumed) {
                    host.onMessagesShown();
                }
                break;

            case TEMP_REQUEST_DOCTOR:
                host.onDoctorInfoRequested(AppState.getInstance().consultState.doctorId);
                break;

            case TEMP_NEW_REQUEST_ID:
                host.onOrderRequested(AppState.getInstance().consultState.requestId);
                break;

            case TEMP_SESSION:
                updateRtcPanel();
                break;

            // Unlike the other lookups, this one does not stop at the first match: every row with
            // the given objectId is rebound. Items with a null objectId are skipped, and a null
            // extra_id matches nothing.
            case TEMP_CHAT_IMAGE:
                if (adapter != null) {
                    String itemId = extras.getString("extra_id");
                    for (ChatItem item : adapter.items) {
                        String objectId = item.objectId;
                        if (objectId != null && objectId.equals(itemId)) {
                            adapter.notifyItemChanged(adapter.items.indexOf(item));
                        }
                    }
                }
                break;

            // lockChatIfClosed runs first, so a closed request locks the input even when the
            // adapter is null. The adapter update compares requestType with the stored doctorId,
            // which holds an idServiceType value. It is skipped when requestType is null or equal.
            // Otherwise the appointment time is replaced, with a rebind if it differs, and
            // doctorId is reset to idServiceType and rebound.
            case TEMP_REQUEST:
                lockChatIfClosed();
                if (adapter != null) {
                    FullConsultRequest request = AppState.getInstance().consultState.currentRequest;
                    if (request != null) {
                        String requestType = request.requestType;
                        if (requestType != null && !requestType.equals(adapter.doctorId)) {
                            String oldTime = adapter.appointmentTime;
                            String newTime = request.appointmentTime;
                            if (oldTime == null || !oldTime.equals(newTime)) {
                                adapter.appointmentTime = newTime;
                                adapter.notifyDataSetChanged();
                            }
                            adapter.doctorId = request.idServiceType;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case TEMP_MESSAGE_READ:
                if (adapter != null) {
                    // Rebinds every row in place as a range change, so rows are refreshed without
                    // the full reset that notifyDataSetChanged performs.
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                }
                break;

            case TEMP_WRITING_MESSAGE:
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;

            case TEMP_NEW_CONCLUSION:
            case TEMP_NEW_MEDICATIONS:
                if (adapter != null) {
                    String conclusionId = extras.getString("extra_id");
                    ChatAdapter.refreshConclusion(adapter, conclusionId);
                }
                break;

            // Rebinds the first "offer_user_buy_checkup" row whose objectId equals the event's id.
            // Items need non-null action and, on a matching action, a non-null objectId.
            case TEMP_NEW_CHECKUP_OFFER: {
                String offerId = extras.getString("extra_id");
                if (adapter != null) {
                    for (ChatItem item : adapter.items) {
                        if (
                            item.action.equals("offer_user_buy_checkup") &&
                            item.objectId.equals(offerId)
                        ) {
                            adapter.notifyItemChanged(adapter.items.indexOf(item));
                            break;
                        }
                    }
                }
                break;
            }

            // Same first-match rebind for "laboratory_order" rows.
            case TEMP_NEW_LABORATORY_ORDER: {
                String orderId = extras.getString("extra_id");
                if (adapter != null) {
                    for (ChatItem item : adapter.items) {
                        if (
                            item.action.equals("laboratory_order") &&
                            item.objectId.equals(orderId)
                        ) {
                            adapter.notifyItemChanged(adapter.items.indexOf(item));
                            break;
                        }
                    }
                }
                break;
            }

            case TEMP_NEW_REQUEST_OFFER: {
                String requestId = extras.getString("extra_id");
                if (adapter != null) {
                    adapter.refreshOfferRequest(requestId);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Does nothing before createContentView has bound messageList. Each call replaces the adapter.
     * A null message list leaves the previous adapter in place, though the toolbar title is still
     * refreshed. The new adapter gets the request's idServiceType and appointment time, or null
     * for both when there is no current request, and the doctor name when the full doctor is
     * cached.
     */
    public final void setupAdapter() {
        if (messageList != null) {

            String idServiceType = null;
            String appointmentTime = null;

            ConsultRequest request = AppState.getInstance().consultState.currentRequest;
            if (request != null) {
                idServiceType = AppState.getInstance().consultState.currentRequest.idServiceType;
                appointmentTime = AppState.getInstance().consultState.currentRequest.appointmentTime;
            }

            String doctorId = AppState.getInstance().consultState.doctorId;
            FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);
            List<ChatItem> list = AppState.getInstance().consultState.messages;

            if (list != null) {
                adapter = new ChatAdapter(getContext(), list, this, idServiceType, appointmentTime);
                if (doctor != null) {
                    adapter.doctorName = doctor.getName();
                    adapter.notifyDataSetChanged();
                }
                messageList.setAdapter(adapter);

                scrollToBottom();
            }
            updateToolbarTitle();
        }
    }

    /**
     * Added to the list in createContentView. Its only effect is the keyboard call in
     * onInterceptTouchEvent.
     */
    public final RecyclerView.OnItemTouchListener scrollListener = new RecyclerView.OnItemTouchListener() {

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Any touch on the list goes through AgeFormatter.hideKeyboard with the activity. The event is never
            // intercepted, because this returns false.
            AgeFormatter.hideKeyboard(getActivity());
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    /**
     * Acts only while content is shown and the current request's status is "solved",
     * "canceled_by_doctor" or "canceled_by_user". status must be non-null. Disabling the input
     * before clearing it keeps typingWatcher from reporting typing. Inside the first adapter
     * block, the local variable shadows the field. The second block uses the field to store the
     * status, and updateSurveyInvite then hides the invite because the status is not "initiated".
     */
    public void lockChatIfClosed() {
        if (contentShown) {
            ConsultRequest request = AppState.getInstance().consultState.currentRequest;
            if (request != null) {
                if (
                    request.status.equals("solved") ||
                        request.status.equals("canceled_by_doctor") ||
                        request.status.equals("canceled_by_user")
                    ) {
                    if (messageInput != null) {
                        messageInput.setEnabled(false);
                        messageInput.setText("");
                        messageInput.setHint("");
                    }
                    if (attachButton != null) {
                        attachButton.setEnabled(false);
                    }
                    if (sendButton != null) {
                        sendButton.setEnabled(false);
                    }
                    if (manageInvalidator != null) {
                        manageInvalidator.setVisibility(View.VISIBLE);
                    }
                    if (messageList != null && messageList.getAdapter() != null) {
                        ChatAdapter adapter = (ChatAdapter) messageList.getAdapter();
                        adapter.locked = true;
                        adapter.notifyDataSetChanged();
                    }
                    if (adapter != null) {
                        adapter.status = request.status;
                        adapter.notifyDataSetChanged();
                    }
                    updateSurveyInvite();
                }
            }
        }
    }

    /**
     * Stacking from the end keeps short conversations at the bottom. Turning off change animations
     * makes notifyItemChanged rebind a row without the cross-fade. All views are bound before
     * updateSurveyInvite, setupAdapter and updateRtcPanel, because those methods dereference them.
     * updateRtcPanel also uses toolbar, which onCreateView assigns before calling
     * super.onCreateView.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat, container, false);
        messageList = (RecyclerView) v.findViewById(R.id.chat_messages);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);

        messageList.addOnItemTouchListener(scrollListener);

        RecyclerView.ItemAnimator itemAnimator = messageList.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        messageList.addOnScrollListener(new ChatScrollListener(this));

        surveyInviteHolder = (ViewGroup) v.findViewById(R.id.chat_survey_invite_holder);
        surveyTitle = (TextView) v.findViewById(R.id.chat_survey_invite_title);
        surveyDateText = (TextView) v.findViewById(R.id.chat_survey_invite_title_date);
        surveyStartButton = (Button) v.findViewById(R.id.chat_survey_invite_start_button);
        surveyCancelButton = (Button) v.findViewById(R.id.chat_survey_invite_cancel_button);

        messageInput = (EditText) v.findViewById(R.id.chat_message_input);
        sendButton = (ImageButton) v.findViewById(R.id.chat_send_button);
        attachButton = (ImageButton) v.findViewById(R.id.chat_attach_button);
        rtcView = v.findViewById(R.id.chat_show_rtc);
        rtcAvatar = (ImageView) v.findViewById(R.id.chat_show_rtc_avatar);
        rtcTypeIcon = (ImageView) v.findViewById(R.id.chat_show_rtc_type);
        manageInvalidator = v.findViewById(R.id.chat_manage_invalidator);

        badgeDateText = (TextView) v.findViewById(R.id.chat_badge_date_text);

        surveyDialogLayout = v.findViewById(R.id.chat_dialog_layout);

        updateSurveyInvite();
        setupAdapter();
        updateRtcPanel();

        return v;
    }

    /**
     * Refreshing only asks the host to reload. The actual data arrives later as store events.
     */
    @Override
    public void refresh() {
        host.onReloadRequested();
    }

    /**
     * TEMP_REQUEST, TEMP_NEW_CHAT_INFO, TEMP_ANKET_STATUS and FULL_DOCTOR_INFO call refreshContent
     * before the contentShown check. Every event, including those four, then goes to
     * handleStoreEvent only if content is shown at that point.
     */
    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle extras) {
        if (event == AppState.StateEvent.TEMP_REQUEST) {
            refreshContent(NavigationAction.Screen.NO_CODE);
        }
        if (event == AppState.StateEvent.TEMP_NEW_CHAT_INFO) {
            refreshContent(NavigationAction.Screen.NO_CODE);
        }
        if (event == AppState.StateEvent.TEMP_ANKET_STATUS) {
            refreshContent(NavigationAction.Screen.NO_CODE);
        }
        if (event == AppState.StateEvent.FULL_DOCTOR_INFO) {
            refreshContent(NavigationAction.Screen.NO_CODE);
        }
        if (contentShown) {
            handleStoreEvent(event, extras);
        }
    }

    /**
     * Empty text disables the button and shows the gray icon. Any character, even a space, enables
     * it. It needs bound views and an attached fragment for getContext().
     */
    public final void updateSendButton() {
        String message = messageInput.getText().toString();
        if (message.isEmpty()) {
            sendButton.setEnabled(false);
            sendButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_send_gray));
        } else {
            sendButton.setEnabled(true);
            sendButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_send));
        }
    }

    /**
     * Does nothing while the consultation has no doctor id.
     */
    public void openDoctorProfile() {
        String doctorId = AppState.getInstance().consultState.doctorId;
        if (doctorId != null) {
            host.openDoctorProfile(doctorId);
        }
    }

    /**
     * The GONE check keeps repeated timeouts from replaying the animation. The badge slides up
     * 1000 px over 250 ms, and its text is cleared as it is hidden.
     */
    public final void hideDateBadge() {
        if (badgeDateText.getVisibility() != View.GONE) {
            TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f, -1000f);
            anim.setDuration(250L);
            badgeDateText.startAnimation(anim);
            badgeDateText.setText(null);
            badgeDateText.setVisibility(View.GONE);
        }
    }

    /**
     * A new slide-in is posted only when the label changes or the badge is hidden. The 3-second
     * hide timer restarts on every call. Example: the same label passed twice within 3 seconds
     * animates once and hides 3 seconds after the second call. date must be non-null.
     */
    public final void showBadgeDate(String date) {
        if (!date.equals(badgeDateText.getText().toString()) || badgeDateText.getVisibility() == View.GONE) {
            new Handler(Looper.getMainLooper()).post(new SlideInTextRunnable(this, date));
        }

        handler.removeCallbacks(badgeHideRunnable);
        handler.postDelayed(badgeHideRunnable, 3000L);
    }

    /**
     * Delayed through handler by showBadgeDate and cancelled and reposted on each call, so only
     * the latest schedule fires.
     */
    public final Runnable badgeHideRunnable = new Runnable() {

        @Override
        public void run() {
            onBadgeTimeout(ChatFragment.this);
        }

    };

    /**
     * Прокрутить в конец списка
     */
    public final void scrollToBottom() {
        // The empty-list check avoids scrolling to position -1.
        if (messageList != null && adapter != null && adapter.getItemCount() != 0) {
            messageList.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public static void onBadgeTimeout(final ChatFragment fragment) {
        fragment.hideDateBadge();
    }

    /**
     * The toolbar belongs to the activity, and onCreateView inflates menu_chat into it each time.
     * Clearing the menu and click listener here prevents duplicate items and stale listeners when
     * the view is recreated.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        toolbar.getMenu().clear();
        toolbar.setOnClickListener(null);
    }

    /**
     * The title is refreshed on every start. Listeners, send-button state and the closed-chat lock
     * are applied only when content is shown. Otherwise the host is asked to reload.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        updateToolbarTitle();

        if (contentShown) {

            messageInput.addTextChangedListener(inputWatcher);
            messageInput.addTextChangedListener(typingWatcher);
            sendButton.setOnClickListener(sendClickListener);
            attachButton.setOnClickListener(attachClickListener);

            updateSendButton();
            lockChatIfClosed();
        }

        if (!contentShown) {
            host.onReloadRequested();
        }
    }

    /**
     * The session is read before the rtcView check, so a call before createContentView simply
     * returns. The panel is shown only for a started call whose callUrl equals the current
     * requestId. The icon prefers video over audio and is cleared when neither is on. The avatar
     * comes from the image cache, or from the default drawable when the doctor or its image is
     * missing.
     */
    public final void updateRtcPanel() {

        final CallController call = AppState.getInstance().consultState.session;

        if (rtcView == null) {
            return;
        }

        if (call != null && call.started && call.callUrl.equals(AppState.getInstance().consultState.requestId)) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            rtcView.setVisibility(View.VISIBLE);

            String doctorId = AppState.getInstance().consultState.doctorId;
            FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);

            rtcView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    host.onRequestTapped(call);
                }

            });

            if (call.videoEnabled) {
                rtcTypeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.video_small));
            } else if (call.audioEnabled) {
                rtcTypeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.call_small));
            } else {
                rtcTypeIcon.setImageBitmap(null);
            }

            if (doctor != null && AppState.getInstance().getImage(doctor.doctorId) != null) {
                rtcAvatar.setImageBitmap(AppState.getInstance().getImage(doctor.doctorId));
            } else {
                rtcAvatar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.default_avatar));
            }
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            rtcView.setVisibility(View.GONE);
        }
    }

    /**
     * For the UDOCTOR brand the invite is never touched. currentRequest must be non-null for the
     * status check. Any status other than "initiated" shows the chat instead of the invite. Survey
     * states "complete", "old" and "reject" also show the chat. "init" and "open" show the invite.
     * Any other survey state leaves both views as they were.
     */
    public final void updateSurveyInvite() {

        if (LocaleDates.Brand.hasTag(LocaleDates.Brand.UDOCTOR)) {
            return;
        }

        if (AppState.getInstance().consultState != null && !AppState.getInstance().consultState.currentRequest.status.equals("initiated")) {
            surveyInviteHolder.setVisibility(View.GONE);
            surveyDialogLayout.setVisibility(View.VISIBLE);
            return;
        }

        String anketId = AppState.getInstance().consultState.survey.status.status;
        switch (anketId) {

            case "complete": {

                surveyInviteHolder.setVisibility(View.GONE);
                surveyDialogLayout.setVisibility(View.VISIBLE);

                break;
            }

            case "old":
            case "reject": {

                surveyInviteHolder.setVisibility(View.GONE);
                surveyDialogLayout.setVisibility(View.VISIBLE);

                break;
            }

            case "init":
            case "open": {

                surveyInviteHolder.setVisibility(View.VISIBLE);
                surveyDialogLayout.setVisibility(View.GONE);

                FullConsultRequest request = AppState.getInstance().consultState.currentRequest;
                if (request != null) {
                    // Service type "2" shows the chosen-time title with the appointment time. If
                    // ISO parsing fails, the raw string is shown. Any other type shows the on-duty
                    // title and hides the date.
                    if (request.idServiceType.equals("2")) {
                        String dateOutput = request.appointmentTime;
                        try {
                            Date date = LocaleDates.isoDateTime.parse(request.appointmentTime);
                            dateOutput = LocaleDates.formatDateTime(date);
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }
                        surveyTitle.setText(getContext().getString(R.string.chat_survey_invite_title_chosen));
                        surveyDateText.setVisibility(View.VISIBLE);
                        surveyDateText.setText(dateOutput);
                    } else {
                        surveyTitle.setText(getContext().getString(R.string.chat_survey_invite_title_on_duty));
                        surveyDateText.setVisibility(View.GONE);
                    }
                }

                // The start and cancel listeners are set again on each call. Each new listener
                // replaces the previous one.
                surveyStartButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        host.onSurveyStarted();
                    }

                });

                surveyCancelButton.setOnClickListener(new Button.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        host.onSurveyCancelled();
                    }

                });
            }

        }
    }

    /**
     * With a cached doctor, the name goes to the inherited mListener and a toolbar tap opens that
     * doctor's profile, using the doctor id captured at this call. Without one, the default chat
     * title string is passed to notifyCallAction.
     */
    public final void updateToolbarTitle() {

        final String doctorId = AppState.getInstance().consultState.doctorId;
        final FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);

        if (doctor != null) {
            String doctorName = doctor.getName();
            PickerListener toolbarHost = this.mListener;
            if (toolbarHost != null) {
                toolbarHost.onValuePicked(doctorName);
            }
            toolbar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    host.openDoctorProfile(doctorId);
                }

            });
        } else {
            notifyCallAction(R.string.chat_toolbar_title);
        }
    }

    /**
     * The activity's shared toolbar, assigned in onCreateView. updateRtcPanel, updateToolbarTitle,
     * updateMenuItems and onDestroyView all dereference it.
     */
    public Toolbar toolbar;

    /**
     * The activity must contain a Toolbar with id toolbar. The menu is inflated before
     * updateMenuItems looks up its items. host is already set here because onAttach runs before
     * onCreateView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_chat);
        toolbar.setOnMenuItemClickListener(new ChatToolbarMenuListener(this));
        updateMenuItems();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The clear item shows only when allowDeleteConsultation is a non-null Boolean true. The null
     * check avoids unboxing a null. A missing userInfo also notifies the host. Cancel and postpone
     * are shown or hidden together, depending on canBePostponed.
     */
    public final void updateMenuItems() {
        MenuItem clearItem = toolbar.getMenu().findItem(R.id.menu_chat_clear);
        BaseUserInfo userInfo = AppState.getInstance().userInfo;

        if (userInfo != null && userInfo.allowDeleteConsultation != null && userInfo.allowDeleteConsultation) {
            clearItem.setVisible(true);
        } else {
            clearItem.setVisible(false);
        }

        if (userInfo == null) {
            host.onUserInfoMissing();
        }

        MenuItem cancelItem = toolbar.getMenu().findItem(R.id.menu_chat_cancel);
        MenuItem postponeItem = toolbar.getMenu().findItem(R.id.menu_chat_postpone);
        FullConsultRequest consultRequest = AppState.getInstance().consultState.currentRequest;
        if (consultRequest != null && consultRequest.canBePostponed()) {
            cancelItem.setVisible(true);
            postponeItem.setVisible(true);
        } else {
            cancelItem.setVisible(false);
            postponeItem.setVisible(false);
        }
    }

    /**
     * Content is shown only when all of these hold: the current request is the one named by
     * requestId, messages are loaded, the survey status is loaded unless the brand is UDOCTOR, the
     * full doctor is cached when the request names one, and the socket is connected. Because &&
     * binds tighter than ||, the brand clause reads as (not UDOCTOR and status null). A UDOCTOR
     * build with no survey status therefore still passes.
     */
    @Override
    public boolean shouldShowContent() {
        ConsultRequest request = AppState.getInstance().consultState.currentRequest;
        if (request == null || !request.id.equals(AppState.getInstance().consultState.requestId)
            || AppState.getInstance().consultState.messages == null
            || !LocaleDates.Brand.hasTag(LocaleDates.Brand.UDOCTOR) &&
            AppState.getInstance().consultState.survey.status == null
            || request.doctorId != null && AppState.getInstance().getFullDoctor(request.doctorId) == null
            || !WebSocketClient.isConnected()
            ) {
            return false;
        }
        return true;
    }

    /**
     * Reports true only when the input's own content is scrolled down from its top.
     */
    @Override
    public boolean canScroll() {
        return messageInput != null && messageInput.getScrollY() > 0;
    }

    /**
     * Looks up an existing dialog by its class-name tag in the child FragmentManager, so repeated
     * calls while one is open do not stack dialogs. The hint text reaches the dialog through the
     * "LABORATORY_DIALOG_HINT_TEXT" argument.
     */
    public void showLaboratoryDialog(String text) {
        String tag = LaboratoryHintDialog.class.getName();
        FragmentManager manager = getChildFragmentManager();
        DialogFragment callback = (DialogFragment) manager.findFragmentByTag(tag);
        if (callback == null) {
            Bundle data = new Bundle();
            data.putString("LABORATORY_DIALOG_HINT_TEXT", text);
            callback = new LaboratoryHintDialog();
            callback.setArguments(data);
            callback.show(manager, tag);
        }
    }

    /**
     * Contract the hosting activity must implement. onAttach rejects any context that does not.
     * This class calls it for sending, attaching, typing, survey, profile, attachment, reload,
     * call-panel and read-marking actions.
     */
    public interface ChatFragmentListener {

        void openDoctorProfile(String doctorId);
        void sendMessage(String message);
        void onAttachClicked();
        void onSurveyStarted();
        void onSurveyCancelled();
        void onTypingStarted();
        void onTypingStopped();
        void onChatOpened();
        void onChatClosed();
        void loadAttachment(ChatItem item);
        void onOrderRequested(String orderId);
        void onUserInfoMissing();
        void openImageAttachment(ChatItem item);
        void openAttachment(ChatItem item);
        void onPaymentRequested(String orderId, String token, String title);
        void onRequestTapped(CallController callController);
        void onCheckupOfferTapped(CheckupOfferHolder.CheckupOffer checkupOffer);
        void onAppointmentChanged(String requestId);
        void onRatingRequested(String doctorId);
        void onFeedbackRequested();
        void onReloadRequested();
        void onChatReloaded();

        void onLinkOpened(String url);
        void onAvatarRequested(String idApp);
        void onFileOpened(String name);
        void onAttachmentRequested(String text);
        void onDoctorInfoRequested(String id);
        void onScrolledToTop();
        void onMessagesShown();
    }

}
