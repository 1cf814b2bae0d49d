/*
 * Callback interface with one method receiving a MineTraAnswerHolder.Answer.
 */
package app.minetra;

import ru.valvator.doctor.utils.pojo.okhttp.MineTraAnswerHolder;

public interface MineTraAnswerListener {
    void onAnswer(MineTraAnswerHolder.Answer answer);
}
