/*
 * Receives changes to the search text and the clearing of the search.
 */
package app.ui.adapter;

public interface SearchCallback {
    void onQueryChanged(String query);
    void onSearchCleared();
}
