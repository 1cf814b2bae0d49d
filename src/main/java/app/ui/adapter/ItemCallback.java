/*
 * Reports update, select and remove actions on a list item by its index.
 */
package app.ui.adapter;

public interface ItemCallback {

	void onUpdate(int index);

	void onSelect(int index);

	void onRemove(int index);
}
