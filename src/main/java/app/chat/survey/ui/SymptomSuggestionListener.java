package app.chat.survey.ui;

import android.database.Cursor;

import androidx.appcompat.widget.SearchView;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveySymptomSearchResult;

/**
 * A tapped suggestion is added to the fragment's chosen symptoms. Selecting one by the keyboard
 * keeps SearchView's default handling.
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
        // The cursor's rows are the ones populateSuggestions built: _id, symptom_id, name.
        Cursor cursor = fragment.suggestionAdapter.getCursor();
        cursor.moveToPosition(position);
        SurveySymptomSearchResult item = new SurveySymptomSearchResult();
        item.id = cursor.getString(cursor.getColumnIndexOrThrow("symptom_id"));
        item.label = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        fragment.adapter.items.add(item);
        fragment.adapter.notifyItemInserted(fragment.adapter.items.size() - 1);
        return true;
    }
}
