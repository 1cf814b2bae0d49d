/*
 * Shows an open multiple-choice survey question as a list of checkboxes, taken from the consult
 * survey status in AppState. If the status is missing, not "open" or not of type 4, it tells the
 * host the survey is unavailable and returns the bare layout. The checked state lives in the
 * adapter's AnswerItem list, not in the checkboxes. A checkbox change writes back by position,
 * binding copies the state into the view, and getSelection turns it into an id-to-boolean map that
 * onSaveInstanceState stores and onCreateView restores. Without saved state, items answered
 * "present" in the previous answer start checked. InfermedicaNextListener handles the next button.
 */
package app.survey.fragment.infermedica;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chat.survey.ui.BaseSurveyFragment;
import app.doctor.data.AppState;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.answer.InfermedicaAnswer;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question.InfermedicaQuestion;
import ru.valvator.meltetra.R;

public class SurveyInfermedicaMultipleFragment extends BaseSurveyFragment {

    public static final String TAG = SurveyInfermedicaMultipleFragment.class.getName();

    /**
     * Bundle key for the id-to-checked map from getSelection.
     */
    private static final String STATE_SELECTION = "state_selection";
    public RecyclerView listView;
    public TextView titleView;
    public Button nextButton;

    public interface SelectionListener {
    }

    public static class MultipleAnswerAdapter extends RecyclerView.Adapter implements SelectionListener {

        public static class AnswerItem {
            public AnswerItem(InfermedicaQuestion.Question.InnerQuestion.Item item) {
                this.item = item;
            }

            @NonNull
            public final InfermedicaQuestion.Question.InnerQuestion.Item item;
            /**
             * The source of truth for the row; the checkbox only mirrors it.
             */
            public boolean checked;
        }

        public static class CheckBoxHolder extends RecyclerView.ViewHolder {

            /**
             * Always the adapter itself, passed by onCreateViewHolder, so the cast in the checkbox
             * listener holds.
             */
            public final SelectionListener listener;
            public final CheckBox checkBox;

            public CheckBoxHolder(View itemView, SelectionListener listener) {
                super(itemView);
                this.listener = listener;
                checkBox = itemView.findViewById(R.id.list_item_survey_infermedica_multiple_checkbox);
                // Set once per holder. The listener also fires when onBindViewHolder calls
                // setChecked, and setItemChecked ignores positions outside the list, including
                // NO_POSITION (-1).
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ((MultipleAnswerAdapter)CheckBoxHolder.this.listener).setItemChecked(getAdapterPosition(), isChecked);
                    }
                });
            }
        }

        public final List<AnswerItem> answers = new ArrayList<>();

        public MultipleAnswerAdapter(List<InfermedicaQuestion.Question.InnerQuestion.Item> items) {
            for (InfermedicaQuestion.Question.InnerQuestion.Item item : items) {
                answers.add(new AnswerItem(item));
            }
        }

        /**
         * Only sets items to true and never clears them; unknown ids do nothing, and every item
         * with a matching id is checked. Rows are not redrawn here.
         */
        public void checkAnswer(String id) {
            for (AnswerItem item : answers) {
                if (item.item.id.equals(id)) {
                    item.checked = true;
                }
            }
        }

        public void setItemChecked(int position, boolean checked) {
            if (position >= 0 && position < answers.size()) {
                answers.get(position).checked = checked;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MultipleAnswerAdapter.CheckBoxHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_survey_infermedica_multiple, parent, false), this);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MultipleAnswerAdapter.CheckBoxHolder checkBoxHolder = (MultipleAnswerAdapter.CheckBoxHolder) holder;
            AnswerItem item = answers.get(position);
            // Must come from item.checked on every bind, because holders are reused and would
            // otherwise keep the previous row's state.
            checkBoxHolder.checkBox.setChecked(item.checked);
            checkBoxHolder.checkBox.setText(item.item.name);
        }

        @Override
        public int getItemCount() {
            return answers.size();
        }

        /**
         * Unchecked items are included as false. HashMap is Serializable, which putSerializable
         * needs.
         */
        public final HashMap<String, Boolean> getSelection() {
            HashMap<String, Boolean> selection = new HashMap<>();
            for (AnswerItem item : answers) {
                selection.put(item.item.id, item.checked);
            }
            return selection;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_survey_infermedica_multiple, container, false);

        SurveyStatus status = AppState.getInstance().consultState.survey.status;
        // Requires all three conditions; only then does the layout get a title, list and button.
        if (status != null && status.status.equals("open") && status.question.type.equals(4)) {

            // Relies on type 4 meaning an InfermedicaQuestion with an InfermedicaAnswer; any other
            // classes would throw ClassCastException here.
            InfermedicaQuestion question = (InfermedicaQuestion) status.question;
            InfermedicaAnswer answer = (InfermedicaAnswer) status.answer;


            titleView = root.findViewById(R.id.fragment_survey_infermedica_multiple_title);
            listView = root.findViewById(R.id.fragment_survey_infermedica_multiple_list);
            listView.setLayoutManager(new LinearLayoutManager(getContext()));
            nextButton = root.findViewById(R.id.fragment_survey_infermedica_multiple_next);

            titleView.setText(question.question.question.text);
            listView.setAdapter(new MultipleAnswerAdapter(question.question.question.items));

            nextButton.setOnClickListener(new InfermedicaNextListener(this, status));

            // Restore the saved selection, otherwise mark the choices of the previous answer
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SELECTION)) {
                // Only entries mapped to true are applied. The adapter was created a few lines
                // above and has bound no rows yet, so the first layout picks up these checks.
                Map<String, Boolean> selection = (Map<String, Boolean>) savedInstanceState.getSerializable(STATE_SELECTION);
                for (String key : selection.keySet()) {
                    if (selection.get(key)) {
                        ((MultipleAnswerAdapter) listView.getAdapter()).checkAnswer(key);
                    }
                }
            } else if (answer != null) {
                // Only choices recorded as "present" start checked; any other choice leaves the
                // item unchecked.
                for (InfermedicaAnswer.Answer answer1 : answer.answer) {
                    if (answer1.choiceId.equals("present")) {
                        ((MultipleAnswerAdapter) listView.getAdapter()).checkAnswer(answer1.id);
                    }
                }
                listView.getAdapter().notifyDataSetChanged();
            }
        } else {
            // host comes from BaseSurveyFragment; the returned layout stays unbound in this case.
            host.onSurveyUnavailable();
        }

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // listView is only assigned when the survey was open; if it was unavailable nothing is
        // saved.
        if (listView != null && listView.getAdapter() != null) {
            // Saves one entry per item, so unchecked items are restored as unchecked too.
            outState.putSerializable(STATE_SELECTION, ((MultipleAnswerAdapter) listView.getAdapter()).getSelection());
        }
    }
}
