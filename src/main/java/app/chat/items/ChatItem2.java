package app.chat.items;

/**
 * Base for chat list entries. viewType is the adapter's view type code, and each subclass passes
 * its own fixed constant.
 */
public abstract class ChatItem2 {
    public final int viewType;

    public ChatItem2(int viewType) {
        this.viewType = viewType;
    }
}
