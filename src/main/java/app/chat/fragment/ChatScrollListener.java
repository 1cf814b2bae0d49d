/*
 * On every scroll event, the chat's floating date badge is updated from the adapter's date labels.
 * When scrolling up (dy < 0), the label of the first visible item is shown, or the badge is hidden
 * when that item has none. For other scrolls, including dy == 0, the badge stays only when the
 * first and last visible items have equal labels. For example, two different label strings hide
 * it.
 */
package app.chat.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ChatScrollListener extends RecyclerView.OnScrollListener {

    public final ChatFragment fragment;

    public ChatScrollListener(ChatFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        ChatFragment.ChatAdapter adapter = (ChatFragment.ChatAdapter) fragment.messageList.getAdapter();
        LinearLayoutManager manager = (LinearLayoutManager) fragment.messageList.getLayoutManager();

        if (dy < 0) {
            int position = manager.findFirstVisibleItemPosition();

            String text = ChatFragment.ChatAdapter.findDateLabel(adapter, position);
            if (text != null) {
                fragment.showBadgeDate(text);
            } else {
                fragment.hideDateBadge();
            }
        } else {
            int firstPosition = manager.findFirstVisibleItemPosition();
            int lastPosition = manager.findLastVisibleItemPosition();

            String first = ChatFragment.ChatAdapter.findDateLabel(adapter, firstPosition);
            String last = ChatFragment.ChatAdapter.findDateLabel(adapter, lastPosition);
            // A null first label hides the badge even if the last label is non-null.
            if (first != null && first.equals(last)) {
                fragment.showBadgeDate(first);
            } else {
                fragment.hideDateBadge();
            }
        }
    }
}
