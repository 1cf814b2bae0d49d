/*
 * Robolectric tests of what happens inside an open consultation beyond plain messages: the
 * doctor's conclusion with its downloads and medicine purchase, follow-up offers, and the
 * questionnaire. Each test opens a chat through ChatTest.openNewChat, has AppHost.backend act as
 * the doctor, and checks both the screen and the backend or AppState. The helpers find a visible
 * view by id where list rows repeat ids, count the files in the download folder, and read offer
 * statuses from the chat's messages.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import android.widget.EditText;

import host.AppHost;
import ru.valvator.doctor.ui.chat.ChatActivity;
import ru.valvator.doctor.ui.chat.survey.SurveyActivity;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.meltetra.R;

@RunWith(RobolectricTestRunner.class)
public class ConsultationTest {

    /** The shown view with this id (a list holds one per row, hidden in some rows), or null. */
    static View shown(AppHost app, int id) {
        return shown(app.top().getWindow().getDecorView(), id);
    }

    static View shown(View v, int id) {
        // isShown needs the view and every ancestor visible, so a row's hidden copy is skipped;
        // the first shown match in depth-first order is returned.
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    static String[] saved() {
        // list() gives null while the folder does not exist, which becomes an empty array, so the
        // count is 0 before the first download.
        String[] names = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Meltetra").list();
        return names == null ? new String[0] : names;
    }

    /** The statuses of the follow-up offers in the chat, oldest first. */
    static java.util.List<String> offerStatuses() {
        java.util.List<String> statuses = new java.util.ArrayList<>();
        for (ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem item : app.doctor.data.AppState.getInstance().consultState.messages) {
            // An offer without requestOffer still adds a null, so positions keep matching the
            // offers in the chat.
            if ("offer_user_request".equals(item.action)) statuses.add(item.requestOffer == null ? null : item.requestOffer.status);
        }
        return statuses;
    }

    /** J26: the doctor's conclusion with a prescription: the files, the medicine list, buying. */
    @Test
    public void conclusionPrescriptionAndMedicines() {
        // the user allowed the app to save files
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost app = ChatTest.openNewChat();
        // The conclusion carries two medicines; the list's second row is Nurofen's below.
        AppHost.backend.addConclusion(ChatTest.requestId(), "Пить больше воды", Arrays.asList("Парацетамол", "Нурофен"));
        app.until("the conclusion with its medicines", () -> app.shows("Нурофен") && app.shows("Парацетамол"));

        app.click(R.id.conclusion_download);
        // Each download adds one file, so the count goes to 1, 2 and 3.
        app.until("the conclusion saved", () -> saved().length == 1);
        app.click(R.id.conclusion_download_ecp);
        app.until("its signature saved", () -> saved().length == 2);
        app.click(R.id.medicationDownloadLink);
        app.until("the medicine list saved", () -> saved().length == 3);

        // buying needs a medicine ticked
        assertFalse(app.view(R.id.buyMedications).isEnabled());
        // Child 1 is the second row, for the second medicine passed to addConclusion.
        View nurofen = ((ViewGroup) app.view(R.id.medicationsList)).getChildAt(1);
        ((CheckBox) nurofen.findViewById(R.id.medicineCheckBox)).setChecked(true);
        app.settle();
        app.click(R.id.buyMedications);
        // app.external holds the intents sent outside the app; the last one must be a VIEW of a
        // pharmacy link.
        app.until("the pharmacy opened", () -> !app.external.isEmpty());
        Intent pharmacy = app.external.get(app.external.size() - 1).intent;
        assertEquals(Intent.ACTION_VIEW, pharmacy.getAction());
        assertTrue(pharmacy.getDataString(), pharmacy.getDataString().contains("/pharmacy/"));
    }

    /** J27: the doctor offers a follow-up: accept one offer, decline another. */
    @Test
    public void acceptOrDeclineAFollowUpOffer() {
        AppHost app = ChatTest.openNewChat();
        String requestId = ChatTest.requestId();
        // Accepting an offer creates one new request for the user, and declining adds none, so the
        // count stays at before + 1.
        int before = AppHost.backend.requestIds(ChatTest.userId()).size();
        AppHost.backend.offerFollowUp(requestId);
        app.until("the offer", () -> shown(app, R.id.chat_item_request_offer_yes) != null);
        app.click(shown(app, R.id.chat_item_request_offer_yes));
        app.until("accepted", () -> shown(app, R.id.chat_item_request_offer_accepted) != null);
        assertEquals(before + 1, AppHost.backend.requestIds(ChatTest.userId()).size());

        AppHost.backend.offerFollowUp(requestId);
        app.until("the second offer", () -> shown(app, R.id.chat_item_request_offer_no) != null);
        app.click(shown(app, R.id.chat_item_request_offer_no));
        // Statuses are read oldest first, so the accepted offer comes before the declined one.
        app.until("declined", () -> offerStatuses().equals(Arrays.asList("accepted", "declined")));
        assertEquals(before + 1, AppHost.backend.requestIds(ChatTest.userId()).size());
    }

    static boolean has(AppHost app, int id) {
        // findViewById returns the first view with the id, which must also be shown.
        return app.top().findViewById(id) != null && app.top().findViewById(id).isShown();
    }

    /** J23: the questionnaire from the chat's invitation: text, selections, symptom search, files, the end. */
    @Test
    public void answerTheQuestionnaire() {
        AppHost app = ChatTest.openNewChat();
        // The questionnaire opens from the invitation text in the chat.
        ChatTest.tap(app, "Заполнить анкету");
        app.until("the first question", () -> app.top() instanceof SurveyActivity && has(app, R.id.fragment_survey_text_next));
        // the patient's name, filled from the medical card
        assertTrue(app.texts().toString(), app.shows("Как зовут пациента?") && app.shows("Марат Оспанов"));
        // an empty name is refused with the server's message, and the question stays
        ((EditText) app.view(R.id.fragment_survey_text_edit)).setText("");
        app.click(R.id.fragment_survey_text_next);
        app.until("the refusal", () -> app.top() instanceof InfoDialogActivity && app.shows("Укажите имя"));
        // After the refusal's OK the same question comes back.
        app.click(R.id.dialog_activity_btn_ok);
        app.until("the first question again", () -> app.top() instanceof SurveyActivity && has(app, R.id.fragment_survey_text_next));
        ((EditText) app.view(R.id.fragment_survey_text_edit)).setText("Марат");
        app.click(R.id.fragment_survey_text_next);
        app.until("the connection question", () -> has(app, R.id.fragment_survey_connection_type_next));
        app.click(R.id.fragment_survey_connection_type_chat);
        app.click(R.id.fragment_survey_connection_type_next);
        app.until("the gender question", () -> has(app, R.id.fragment_survey_gender_next));
        app.click(R.id.fragment_survey_gender_man);
        app.click(R.id.fragment_survey_gender_next);
        app.until("the symptoms question", () -> has(app, R.id.fragment_survey_symptom_select_next));
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView) app.view(R.id.fragment_survey_symptom_select_search);
        android.widget.AutoCompleteTextView field = search.findViewById(androidx.appcompat.R.id.search_src_text);
        // the suggestions come from the server's symptoms; each tapped one joins the answer
        for (String query : new String[]{"голов", "кашел"}) {
            search.setQuery(query, false);
            // Waits until the search gives exactly one suggestion whose cursor column 2,
            // lowercased, contains the query.
            app.until("the suggestion for " + query, () -> field.getAdapter().getCount() == 1
                    && ((android.database.Cursor) field.getAdapter().getItem(0)).getString(2).toLowerCase().contains(query));
            // Calls the suggestion list's click listener for position 0, as tapping the first
            // suggestion would.
            field.getOnItemClickListener().onItemClick(null, null, 0, 0);
            app.settle();
        }
        assertTrue(app.texts().toString(), app.shows("Головная боль") && app.shows("Кашель"));
        app.click(R.id.fragment_survey_symptom_select_next);
        // The backend keeps answers by question number; the symptoms arrive as answer 5.
        app.until("the symptoms on the server", () -> AppHost.backend.surveyAnswer(ChatTest.requestId(), 5) != null);
        // The names object lists the symptoms in the order they were picked.
        assertEquals("{\"s_21\":\"Головная боль\",\"s_102\":\"Кашель\"}",
                AppHost.backend.surveyAnswer(ChatTest.requestId(), 5).getAsJsonObject("answer").get("names").toString());
        app.until("the files question", () -> has(app, R.id.fragment_survey_file_skip));
        // The files question is skipped, leading to the final screen.
        app.click(R.id.fragment_survey_file_skip);
        app.until("the end", () -> has(app, R.id.fragment_survey_finish_next));
        app.click(R.id.fragment_survey_finish_next);
        // After finishing, the chat no longer offers the questionnaire.
        app.until("back in the chat with the questionnaire done", () -> app.top() instanceof ChatActivity
                && !app.shows("Заполнить анкету"));
    }
}
