/*
 * Shows a post-consultation survey with the doctor's name, professions, a consultation date and a
 * list of answer buttons. All data sits in the shared AppState consultRequestState, which start()
 * fills before launching. onCreate renders whatever is already there and fires the survey, request
 * and doctor loads through ApiRequests. It then re-renders on three state events until both doctor
 * and request are present. A tap on an answer goes from the view holder through the adapter to
 * onAnswer, which branches on the answer type and closes the screen; a matching local broadcast
 * received while started also closes it.
 */
package ru.valvator.doctor.ui.minetra;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.doctor.data.ConsultRequestState;
import app.doctor.data.OrderState;
import app.chat.call.BaseActivity;
import app.minetra.MineTraAnswerListener;
import app.minetra.MineTraCloseListener;
import app.minetra.MineTraSubmitListener;
import app.format.LocaleDates;
import app.doctor.list.ui.OnIndexChangedListener;
import app.net.ActionReceiver;

import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.ui.dialog.MineTraDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.MineTraAnswerHolder;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.pojo.okhttp.user.ConsultRequest;
import ru.valvator.meltetra.R;

public final class MineTraActivity extends BaseActivity implements AppState.StateListener, MineTraAnswerListener {

    public TextView nameText;
    public TextView professionText;
    public TextView dateText;
    public RecyclerView answerList;
    public View progressBarHolder;
    public View closeButton;
    public View infoLayout;
    public ApiRequests presenter = new ApiRequests(this);
    /**
     * Only registered between onStart and onStop, so a broadcast sent while the screen is stopped
     * does not close it.
     */
    public BroadcastReceiver answerReceiver = new ActionReceiver() {
        @Override
        public void handleSuccess(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Static entry point that re-runs the three load calls on the given activity.
     */
    public static void resubmit(MineTraActivity activity) {
        activity.submitSurveyAnswers();
    }

    /**
     * Replaces the shared consultRequestState with a fresh one built from the arguments before
     * starting, so the new screen reads this consultation and not a previous one; the activity
     * itself takes no intent extras.
     */
    public static void start(Activity context, String title, String id, String uuid) {
        OrderState state = AppState.getInstance().views;
        state.consultRequestState = new ConsultRequestState(state.store, title, id, uuid);
        context.startActivity(new Intent(context, MineTraActivity.class));
    }

    public final void submitSurveyAnswers() {

        // Both keys come from the state set by start(): title goes to requestRequestItem here and
        // to sendSurveyAnswer in onAnswer, while note is passed as the doctor id.
        ConsultRequestState consultRequestState = AppState.getInstance().views.consultRequestState;
        String title = consultRequestState.title;
        String doctorID = consultRequestState.note;

        // The three calls are fired one after another and nothing here waits for them or reads a
        // result; new data only appears when onStateChanged runs updateView again.
        presenter.sendRequest("/mobile/user/survey_after_consultation/answer/", (Bundle) null);
        presenter.requestRequestItem(title);
        presenter.loadDoctorInfo(doctorID);
    }

    public final void updateView() {

        ConsultRequestState consultRequestState = AppState.getInstance().views.consultRequestState;
        FullDoctor doctor = consultRequestState.doctor;
        ConsultRequest consultRequest = consultRequestState.consultRequest;
        List<MineTraAnswerHolder.Answer> answers = consultRequestState.answers;

        // The spinner covers the layout until both doctor and request are set. Answers are not
        // checked here, so they must be non-null by then, because the adapter calls size() on the
        // list.
        if (doctor == null || consultRequest == null) {
            progressBarHolder.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
        } else {

            professionText.setText(doctor.getProfessionsString());
            nameText.setText(doctor.getName());

            String rawDate;
            String dateText;
            // Service types "2" and "8" show the appointment time and every other type shows the
            // creation time; idServiceType must not be null, since equals is called on it.
            if (consultRequest.idServiceType.equals("2") || consultRequest.idServiceType.equals("8")) {
                rawDate = consultRequest.appointmentTime;
            } else {
                rawDate = consultRequest.creationTime;
            }
            // If parsing fails, the raw appointmentTime string is shown as is, whichever of the
            // two fields was parsed.
            try {
                Date date = LocaleDates.isoDateTime.parse(rawDate);
                dateText = LocaleDates.formatDateTime(date);
            } catch (ParseException e) {
                dateText = consultRequest.appointmentTime;
            }
            this.dateText.setText(dateText);

            // One adapter is created on the first full render and then reused; later renders swap
            // its list and redraw every row instead of setting a new adapter.
            if (answerList.getAdapter() == null) {
                answerList.setAdapter(new AnswerAdapter(answers, this));
            } else {
                AnswerAdapter adapter = (AnswerAdapter) answerList.getAdapter();
                adapter.answers = answers;
                adapter.notifyDataSetChanged();
            }
            progressBarHolder.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view must be bound before updateView touches them. The first call then shows
        // either the spinner or, if the state already holds doctor and request, the full data.
        setContentView(R.layout.activity_rate_consultation);

        closeButton = findViewById(R.id.rate_consultation_close);
        progressBarHolder = findViewById(R.id.rate_consultation_progress_bar_holder);
        infoLayout = findViewById(R.id.rate_consultation_info_layout);
        nameText = (TextView) findViewById(R.id.rate_consultation_name_text);
        professionText = (TextView) findViewById(R.id.rate_consultation_profession_text);
        dateText = (TextView) findViewById(R.id.rate_consultation_date_text);
        answerList = (RecyclerView) findViewById(R.id.rate_consultation_answer_list);


        answerList.setLayoutManager(new LinearLayoutManager(this));
        // Clicks on the loading overlay are handed to MineTraSubmitListener together with this
        // activity.
        progressBarHolder.setOnClickListener(new MineTraSubmitListener(this));

        closeButton.setOnClickListener(new MineTraCloseListener(this));

        updateView();

        submitSurveyAnswers();

        // Registered after the first render and the load calls, and removed in onDestroy; without
        // that removal the shared listener list would keep calling updateView on a destroyed
        // activity's views.
        AppState.getInstance().listeners.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppState.getInstance().listeners.remove(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(answerReceiver, new IntentFilter("ru.valvator.mobidoctor.meltetra.filter.answer_rate_consultation"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must mirror the register in onStart, since the receiver is added and removed each time
        // the screen starts and stops.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(answerReceiver);
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle data) {
        // these events refresh the shown consultation
        switch (event) {
            case RATE_CONSULTATION_DOCTOR_INFO:
            case RATE_CONSULTATION_REQUEST_INFO:
            case RATE_CONSULTATION_ANSWERS:
                updateView();
                break;
            default:
                break;
        }
    }

    /**
     * An answer of type "YES" shows a success dialog and sends that answer for the request key in
     * title, with 0 as the third argument. Any other type, including null, opens
     * MineTraDialogActivity instead and sends nothing from here. Both paths finish this screen.
     */
    @Override
    public void onAnswer(MineTraAnswerHolder.Answer answer) {

        String id = AppState.getInstance().views.consultRequestState.title;
        String type = answer.type;
        if ("YES".equals(type)) {
            InfoDialogActivity.startIfAllowed(this, getString(R.string.rate_consultation_success_message), getString(R.string.dialog_activity_ok));
            presenter.sendSurveyAnswer(id, type, 0);
        } else {
            MineTraDialogActivity.start(this);
        }
        finish();
    }

    /**
     * Holds the answer list by reference; updateView replaces this field and calls
     * notifyDataSetChanged rather than building a new adapter.
     */
    public class AnswerAdapter extends RecyclerView.Adapter implements OnIndexChangedListener {

        public List<MineTraAnswerHolder.Answer> answers;
        public MineTraAnswerListener listener;

        public AnswerAdapter(List<MineTraAnswerHolder.Answer> answers, MineTraAnswerListener listener) {
            this.answers = answers;
            this.listener = listener;
        }

        /**
         * The index comes from getAdapterPosition, which is -1 for a holder that is no longer
         * bound. For example, a tap during a refresh of 3 answers that yields -1 fails the range
         * check and only rebinds the rows instead of answering.
         */
        @Override
        public void onIndexChanged(int index) {
            if (index >= 0 && index < answers.size()) {
                MineTraAnswerHolder.Answer answer = answers.get(index);
                listener.onAnswer(answer);
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return answers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AnswerViewHolder answerHolder = (AnswerViewHolder) holder;
            MineTraAnswerHolder.Answer answer = answers.get(position);
            answerHolder.button.setText(answer.text);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_rate_consultation, parent, false);
            return new AnswerViewHolder(view, this);
        }

        /**
         * Each holder reads its adapter position at click time, not at bind time, so a tap maps to
         * the right answer even after the list has changed.
         */
        public class AnswerViewHolder extends RecyclerView.ViewHolder {

            public Button button;

            public AnswerViewHolder(View itemView, final OnIndexChangedListener listener) {
                super(itemView);
                this.button = (Button) itemView.findViewById(R.id.list_item_rate_consultation_button);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        listener.onIndexChanged(position);
                    }
                });
            }
        }
    }
}
