/*
 * Four toolbar menu items are routed to the fragment host's callbacks. Each handled id returns
 * true; any other id returns false so the toolbar can pass the click elsewhere.
 */
package app.chat.fragment;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import ru.valvator.meltetra.R;

public class ChatToolbarMenuListener implements Toolbar.OnMenuItemClickListener {

    public final ChatFragment fragment;

    public ChatToolbarMenuListener(final ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each case calls exactly one host method; this listener keeps no state of its own.
        switch (item.getItemId()) {
            case R.id.menu_chat_cancel:
                fragment.host.onChatReloaded();
                return true;
            case R.id.menu_chat_clear:
                fragment.host.onChatOpened();
                return true;
            case R.id.menu_chat_postpone:
                fragment.host.onChatClosed();
                return true;
            case R.id.menu_chat_support:
                fragment.host.onScrolledToTop();
                return true;
            default:
                return false;
        }
    }
}
