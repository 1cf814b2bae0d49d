/*
 * Debounces typing in the symptom search view. Each text change cancels the pending search. Once
 * the text reaches MIN_QUERY_LENGTH characters, a search is scheduled 500 ms later, so only the
 * last burst of typing reaches searchAnket. Shorter text clears the fragment's suggestion list
 * instead.
 */
package app.chat.survey.ui;

import android.os.Handler;

import androidx.appcompat.widget.SearchView;

import app.data.ApiRequests;

public class SymptomQueryListener implements SearchView.OnQueryTextListener {
    public final SymptomSearchFragment fragment;
    public final ApiRequests searchService;
    public final Handler handler;
    public final Runnable searchRunnable;

    public SymptomQueryListener(SymptomSearchFragment fragment) {
        this.fragment = fragment;
        this.searchService = new ApiRequests(fragment.getContext());

        handler = new Handler();
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads the view's query when the search runs, not the text that was current when
                // it was scheduled.
                searchService.searchAnket(SymptomQueryListener.this.fragment.searchView.getQuery().toString());
            }
        };
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        //Remove previously posted callbacks
        handler.removeCallbacks(searchRunnable);

        if(newText.length() >= SymptomSearchFragment.MIN_QUERY_LENGTH)
            handler.postDelayed(searchRunnable, 500);
        else this.fragment.suggestionAdapter.changeCursor(null);
        return true;
    }
}
