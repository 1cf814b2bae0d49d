/*
 * Asks the chat fragment's host for a rating of a conclusion. The conclusion id is read from the
 * holder at click time, so it follows whatever the holder has bound at that moment.
 */
package app.chat.items;

import android.view.View;

import app.chat.fragment.ChatFragment;
import app.chat.fragment.ChatFragment.ChatAdapter;

public class ConclusionClickListener implements View.OnClickListener {

    public final ConclusionItem.ConclusionViewHolder holder;
    public final ChatAdapter host;

    public ConclusionClickListener(ConclusionItem.ConclusionViewHolder holder, ChatAdapter host) {
        this.holder = holder;
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        ((ChatFragment) host.host).host.onRatingRequested(holder.medicationsHolder.conclusionId);
    }
}
