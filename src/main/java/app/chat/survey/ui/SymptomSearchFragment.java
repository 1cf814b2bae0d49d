/*
 * Runs a symptom-picking survey step: the user types in a search view, picks from a cursor-backed
 * suggestion dropdown, and builds a list of chosen symptoms in a RecyclerView.
 * SymptomQueryListener debounces typing. When AppState reports TEMP_SURVEY_SEARCH_RESULT, the
 * fragment rebuilds suggestions from the shared survey.symptomResults. SymptomSuggestionListener
 * appends a tapped suggestion to the adapter, and TextSurveyNextListener submits the adapter's
 * items. The chosen list survives recreation through the saved-state bundle and otherwise falls
 * back to the survey's existing answer.
 */
package app.chat.survey.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.doctor.data.AppState;

import app.util.text.ViewUtils;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveySymptomSearchResult;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.answer.SymptomListAnswer;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question.TextQuestion;
import ru.valvator.meltetra.R;

public class SymptomSearchFragment extends BaseSurveyFragment implements AppState.StateListener {
    public static final String TAG = SymptomSearchFragment.class.getName();

    /**
     * Queries shorter than this get no suggestions, both in the debounce listener and in
     * populateSuggestions.
     */
    public static final Integer MIN_QUERY_LENGTH = 3;

    public SearchView searchView;
    public Button nextButton;
    public TextView titleView;
    public RecyclerView resultList;
    public SimpleCursorAdapter suggestionAdapter;

    public SymptomAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Listening spans attach to detach; onDetach removes this fragment so AppState stops
        // calling it.
        AppState.getInstance().listeners.add(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppState.getInstance().listeners.remove(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_symptom_select, container, false);
        SurveyStatus status = AppState.getInstance().consultState.survey.status;

        // Only an open question of type 1 builds the UI. Otherwise the host is told the survey is
        // unavailable, the view stays empty and adapter stays null.
        if (status != null && status.status.equals("open") && status.question.type.equals(1)) {
            SymptomListAnswer answer = (SymptomListAnswer) status.answer;

            titleView = view.findViewById(R.id.fragment_survey_symptom_select_title);
            searchView = view.findViewById(R.id.fragment_survey_symptom_select_search);
            nextButton = view.findViewById(R.id.fragment_survey_symptom_select_next);

            adapter = new SymptomAdapter();
            resultList = view.findViewById(R.id.fragment_survey_symptom_select_list);
            resultList.setLayoutManager(new LinearLayoutManager(getContext()));
            resultList.setAdapter(adapter);

            // Starts with no cursor; the name column of each row fills the suggestion text view.
            suggestionAdapter = new SimpleCursorAdapter(getContext(),
                    R.layout.list_item_survey_symptom_suggestion,
                    null, new String[]{"name"}, new int[]{R.id.list_item_survey_symptom_suggestion_text},
                    CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

            // Must run after searchView and suggestionAdapter exist, since it reads the query and
            // swaps the adapter's cursor; a query under MIN_QUERY_LENGTH only clears it.
            populateSuggestions();

            titleView.setText(((TextQuestion) status.question).question);

            searchView.setSuggestionsAdapter(suggestionAdapter);
            searchView.setQueryHint(((TextQuestion) status.question).params.placeholder);
            searchView.setOnQueryTextListener(new SymptomQueryListener(this));

            searchView.setIconified(false);
            searchView.requestFocus();

            searchView.setOnSuggestionListener(new SymptomSuggestionListener(this));

            nextButton.setOnClickListener(new TextSurveyNextListener(this));

            // Saved state wins over the server answer, so picks made before recreation are not
            // replaced by the last submitted answer.
            if (savedInstanceState != null && savedInstanceState.containsKey("state_selected")) {
                ArrayList<SurveySymptomSearchResult> items = savedInstanceState.getParcelableArrayList("state_selected");
                adapter.setItems(items);
            } else if (answer != null) {
                ArrayList<SurveySymptomSearchResult> items = new ArrayList<>();
                // Each key of names is a symptom id mapped to its label; items follow the map's
                // iteration order.
                for(String id : answer.answer.names.keySet()) {
                    SurveySymptomSearchResult item = new SurveySymptomSearchResult();
                    item.id = id;
                    item.label = answer.answer.names.get(id);
                    items.add(item);
                }
                adapter.setItems(items);
            }
        } else this.host.onSurveyUnavailable();

        return view;
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle data) {
        if (event.equals(AppState.StateEvent.TEMP_SURVEY_SEARCH_RESULT)) populateSuggestions();
    }

    /**
     * Rebuilds the suggestion cursor from the shared symptomResults when the query is long enough.
     * For two results the rows are (0, id0, label0) and (1, id1, label1): the list index becomes
     * _id, the column CursorAdapter requires.
     */
    public final void populateSuggestions() {
        if(searchView.getQuery().length() >= MIN_QUERY_LENGTH) {
            List<SurveySymptomSearchResult> data = AppState.getInstance().consultState.survey.symptomResults;
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "symptom_id", "name"});
            for(int i = 0; i < data.size(); i++) {
                SurveySymptomSearchResult item = data.get(i);
                cursor.addRow(new Object[] {i, item.id, item.label});
            }
            // swapCursor hands back the old cursor without closing it, so it is closed here;
            // changeCursor in the else branch closes it itself.
            Cursor oldCursor = this.suggestionAdapter.swapCursor(cursor);
            if(oldCursor != null) oldCursor.close();
        } else this.suggestionAdapter.changeCursor(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // adapter is null when the survey was unavailable, so nothing is saved then.
        if (adapter != null) outState.putParcelableArrayList("state_selected", adapter.items);
    }

    /**
     * Marker type the view holder keeps; it is cast back to SymptomAdapter to remove a row.
     */
    public interface SymptomRemoveListener {
    }

    public static class SymptomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SymptomRemoveListener {
        public ArrayList<SurveySymptomSearchResult> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((SymptomViewHolder) holder).titleView.setText(items.get(position).label);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SymptomViewHolder(ViewUtils.inflateView(parent, R.layout.list_item_survey_symptom, parent, false), this);
        }

        /**
         * Keeps the given list itself, so later additions through items land in that same list.
         */
        public void setItems(ArrayList<SurveySymptomSearchResult> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void removeItem(int position) {
            // The bounds check also drops clicks that arrive with RecyclerView.NO_POSITION (-1)
            // while a row is being rebound or removed.
            if(position >= 0 && position < items.size()) {
                this.items.remove(position);
                notifyDataSetChanged();
            }
        }

        public static class SymptomViewHolder extends RecyclerView.ViewHolder {
            public final SymptomRemoveListener listener;
            public final TextView titleView;
            public final ImageView removeButton;

            public SymptomViewHolder(View itemView, SymptomRemoveListener listener) {
                super(itemView);

                this.listener = listener;

                titleView = itemView.findViewById(R.id.item_survey_symptom_title);
                removeButton = itemView.findViewById(R.id.item_survey_symptom_remove);
                // getAdapterPosition is read at click time, so the right row is removed even after
                // earlier rows shifted.
                removeButton.setOnClickListener(v -> ((SymptomAdapter) this.listener).removeItem(getAdapterPosition()));
            }
        }
    }
}
