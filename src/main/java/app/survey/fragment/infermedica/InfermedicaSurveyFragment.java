/*
 * Shows a single-choice survey step for an open type-4 question as a list of radio options with at
 * most one selected. InfermedicaOptionAdapter holds the selection, and each change calls back
 * through OptionSelectionListener so updateButtons shows Next when something is chosen and Skip
 * when nothing is. Both buttons share one click handler that reports every option as present,
 * absent or unknown. Selection is restored from saved state, or else from the survey's stored
 * answer, and is saved as an id-to-boolean map.
 */
package app.survey.fragment.infermedica;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

import app.chat.survey.ui.BaseSurveyFragment;
import app.doctor.data.AppState;

import app.util.text.ViewUtils;

import app.format.LocaleDates;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.SurveyStatus;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.answer.InfermedicaAnswer;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.survey.question.InfermedicaQuestion;
import ru.valvator.meltetra.R;

public class InfermedicaSurveyFragment extends BaseSurveyFragment {
    public static final String TAG = InfermedicaSurveyFragment.class.getName();

    public TextView titleView;
    public RecyclerView optionList;
    public Button nextButton;
    public Button skipButton;

    /**
     * Re-reads the status at click time and sends nothing unless the survey is still open.
     */
    public final View.OnClickListener clickListener = v -> {
        SurveyStatus status = AppState.getInstance().consultState.survey.status;

        if (status != null && status.status.equals("open")) {
            Bundle requestParams = new Bundle();

            InfermedicaQuestion.Question.InnerQuestion.Item selectedItem = ((InfermedicaOptionAdapter) optionList.getAdapter()).selectedItem;

            List<InfermedicaQuestion.Question.InnerQuestion.Item> items = ((InfermedicaOptionAdapter) optionList.getAdapter()).items;
            // With options A, B and C and B selected, the bundle holds answer[data][0][id]=A with
            // choice_id absent, B present and C absent; through Skip, with no selection, all three
            // are unknown.
            for (int i = 0; i < items.size(); i++) {
                requestParams.putString(String.format(LocaleDates.currentLocale(), "answer[data][%d][id]", i), items.get(i).id);
                // With nothing selected every option is reported as "unknown"
                requestParams.putString(String.format(LocaleDates.currentLocale(), "answer[data][%d][choice_id]", i), selectedItem != null ? (items.get(i).equals(selectedItem) ? "present" : "absent") : "unknown");
            }

            requestParams.putString("answer[question_id]", String.valueOf(status.question.id));

            host.submitAnswer(requestParams);
        }
    };

    /**
     * Runs after each selection change from toggleSelection, keeping the buttons in step with the
     * adapter.
     */
    public final OptionSelectionListener selectionListener = () -> refreshButtons(this);

    /**
     * Next and Skip are mutually exclusive: Skip shows only while nothing is selected, which is
     * when the shared handler sends unknown for all options. Does nothing before the adapter is
     * set.
     */
    public final void updateButtons() {
        if (optionList.getAdapter() != null) {
            if (((InfermedicaOptionAdapter) optionList.getAdapter()).selectedItem == null) {
                nextButton.setVisibility(View.GONE);
                skipButton.setVisibility(View.VISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_infermedica_group_single, container, false);
        SurveyStatus status = AppState.getInstance().consultState.survey.status;

        // Type 4 is the only question type this step accepts. Any other type, or a closed or
        // missing status, goes to host.onSurveyUnavailable and leaves optionList null.
        if (status != null && status.status.equals("open") && status.question.type.equals(4)) {
            InfermedicaQuestion question = (InfermedicaQuestion) status.question;
            InfermedicaAnswer answer = (InfermedicaAnswer) status.answer;

            titleView = view.findViewById(R.id.fragment_survey_infermedica_group_single_title);
            optionList = view.findViewById(R.id.fragment_survey_infermedica_group_single_list);
            optionList.setLayoutManager(new LinearLayoutManager(getContext()));

            nextButton = view.findViewById(R.id.fragment_survey_infermedica_group_single_next);
            skipButton = view.findViewById(R.id.fragment_survey_infermedica_group_single_skip);

            titleView.setText(question.question.question.text);
            optionList.setAdapter(new InfermedicaOptionAdapter(question.question.question.items, selectionListener));

            nextButton.setOnClickListener(clickListener);
            skipButton.setOnClickListener(clickListener);

            // Saved selection wins over the stored answer. Each id mapped to true is selected;
            // since selectItem keeps only one item, the last true entry in map order would win.
            if (savedInstanceState != null && savedInstanceState.containsKey("state_selected")) {
                HashMap<String, Boolean> savedState = (HashMap<String, Boolean>) savedInstanceState.getSerializable("state_selected");
                for (String id : savedState.keySet()) {
                    if (savedState.get(id)) ((InfermedicaOptionAdapter) optionList.getAdapter()).selectItem(id);
                }
                this.updateButtons();
            } else if (answer != null) {
                // Choices other than present leave the selection as is, so an answer that is all
                // absent or unknown restores with nothing selected.
                for (InfermedicaAnswer.Answer item : answer.answer) {
                    if (item.choiceId.equals("present")) ((InfermedicaOptionAdapter) optionList.getAdapter()).selectItem(item.id);
                }
                this.updateButtons();
                optionList.getAdapter().notifyDataSetChanged();
            }

        } else this.host.onSurveyUnavailable();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // optionList is null when the survey was unavailable, so nothing is saved then.
        if (optionList != null && optionList.getAdapter() != null) {
            outState.putSerializable("state_selected", ((InfermedicaOptionAdapter) optionList.getAdapter()).getSelectedState());
        }
    }

    /**
     * Holds the option items and the single selectedItem, where null means nothing is chosen;
     * every bind reads checked state from selectedItem.
     */
    public static class InfermedicaOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OptionSelector {
        public final List<InfermedicaQuestion.Question.InnerQuestion.Item> items;
        public InfermedicaQuestion.Question.InnerQuestion.Item selectedItem = null;

        public final OptionSelectionListener listener;

        public InfermedicaOptionAdapter(List<InfermedicaQuestion.Question.InnerQuestion.Item> items, OptionSelectionListener listener) {
            this.items = items;
            this.listener = listener;
        }

        /**
         * Matches by id without notifying the listener or the view. An unknown id leaves the
         * current selection, and if ids repeat the last match wins.
         */
        public void selectItem(String id) {
            for (InfermedicaQuestion.Question.InnerQuestion.Item item : this.items) {
                if (item.id.equals(id)) this.selectedItem = item;
            }
        }

        /**
         * Tapping the selected option again clears it, and tapping another replaces it.
         * notifyDataSetChanged rebinds all rows so the earlier radio button unchecks. The range
         * check drops NO_POSITION (-1) clicks.
         */
        public void toggleSelection(int position) {
            if (position >= 0 && position < items.size()) {
                if (items.get(position).equals(selectedItem)) {
                    selectedItem = null;
                } else {
                    selectedItem = items.get(position);
                }

                this.listener.onSelectionChanged();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            InfermedicaOptionViewHolder h = (InfermedicaOptionViewHolder) holder;

            InfermedicaQuestion.Question.InnerQuestion.Item item = items.get(position);

            InfermedicaOptionViewHolder.getRadioButton(h).setChecked(item.equals(selectedItem));
            InfermedicaOptionViewHolder.getRadioButton(h).setText(item.name);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new InfermedicaOptionViewHolder(ViewUtils.inflateView(parent, R.layout.list_item_survey_infermedica_group_single, parent, false), this);
        }

        public static class InfermedicaOptionViewHolder extends RecyclerView.ViewHolder {
            public final RadioButton radioButton;
            public final OptionSelector listener;

            public InfermedicaOptionViewHolder(View itemView, OptionSelector listener) {
                super(itemView);

                this.listener = listener;

                radioButton = itemView.findViewById(R.id.list_item_survey_infermedica_group_single_radio);
                // The holder's OptionSelector is cast back to the adapter to forward the tap
                // position.
                radioButton.setOnClickListener(v -> ((InfermedicaOptionAdapter) this.listener).toggleSelection(getAdapterPosition()));
            }

            public static RadioButton getRadioButton(InfermedicaOptionViewHolder holder) {
                return holder.radioButton;
            }
        }

        /**
         * Writes one entry per option id, true where the item equals selectedItem; it is a HashMap
         * so it can go into the bundle as Serializable.
         */
        public final HashMap<String, Boolean> getSelectedState() {
            HashMap<String, Boolean> result = new HashMap<>();
            for (InfermedicaQuestion.Question.InnerQuestion.Item item : this.items)
                result.put(item.id, item.equals(this.selectedItem));
            return result;
        }
    }

    /**
     * Marker type handed to view holders; it is cast back to InfermedicaOptionAdapter on click.
     */
    public interface OptionSelector {
    }

    public interface OptionSelectionListener {
        void onSelectionChanged();
    }

    public static void refreshButtons(InfermedicaSurveyFragment fragment) {
        fragment.updateButtons();
    }
}
