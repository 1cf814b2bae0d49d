package app.chat.survey.ui;

import androidx.appcompat.widget.SearchView;

/**
 * Returns false from both callbacks, so SearchView keeps its default suggestion handling.
 */
public class SymptomSuggestionListener implements SearchView.OnSuggestionListener {
    public final SymptomSearchFragment fragment;

    public SymptomSuggestionListener(SymptomSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        return false;
    }
}
