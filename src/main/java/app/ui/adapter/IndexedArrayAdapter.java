/*
 * ArrayAdapter that keeps a reference to its item list so it can look up an item's position.
 */
package app.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class IndexedArrayAdapter<T> extends ArrayAdapter<T> {
    public List<T> items;
    public IndexedArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        this.items = objects;
    }

    /**
     * Uses equals on the stored list and returns -1 when the item is absent.
     */
    public int indexOfItem(T item) {
        return this.items.indexOf(item);
    }
}
