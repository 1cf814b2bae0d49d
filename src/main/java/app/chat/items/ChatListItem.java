/*
 * Holds only the view type, set once in the constructor and never changed afterwards.
 */
package app.chat.items;

/**
 * Base for chat list entries. viewType is the adapter's view type code, and each subclass passes
 * its own fixed constant.
 */
public abstract class ChatListItem {
    public final int viewType;

    public ChatListItem(int viewType) {
        this.viewType = viewType;
    }
}
