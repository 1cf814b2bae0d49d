/*
 * Holds a consultation request being prepared: title, note and answers, plus the request and
 * doctor objects set later. The constructor stores the store, title and note.
 */
package app.doctor.data;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.MineTraAnswerHolder;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.pojo.okhttp.user.FullConsultRequest;

public class ConsultRequestState {
    public AppState store;

    public FullConsultRequest consultRequest;
    public FullDoctor doctor;

    public String title;
    public String note;
    public List<MineTraAnswerHolder.Answer> answers;

    public ConsultRequestState(AppState store, String title, String note,
                               String requestId) {
        this.store = store;
        this.title = title;
        this.note = note;
    }
}
