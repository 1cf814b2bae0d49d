/*
 * Handles the registration response. A "mail_duplicated" error opens DuplicateMailActivity instead
 * of the base error handling, and any other error goes to the base class. On success the submitted
 * email and password are put into the broadcast, and a sign-up is logged when the body has data.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Call;
import retrofit2.Response;

import ru.valvator.doctor.ui.dialog.DuplicateMailActivity;
import ru.valvator.doctor.utils.pojo.okhttp.user.RegistrationHolder;
import ru.valvator.meltetra.R;

import app.analytics.Analytics;
import app.net.ApiCallback;

public class RegisterCallback extends ApiCallback<RegistrationHolder> {

    public final String email;
    public final String password;
    public final RegisterTask registerTask;

    public RegisterCallback(RegisterTask registerTask, Context context,
                            String actionFilter, String email,
                            String password) {
        super(context, actionFilter);
        this.registerTask = registerTask;
        this.email = email;
        this.password = password;
    }

    @Override
    public void handleErrors(Call<RegistrationHolder> call,
                                  Response<RegistrationHolder> response, Intent broadcastIntent) {
        // если почта дублируется
        // то показываем спец диалог
        if (response.body().errors.equals("mail_duplicated")) {
            final Intent intent = new Intent(registerTask.context,
                    DuplicateMailActivity.class);
            // The context is not guaranteed to be an activity, and starting an activity from a
            // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_yes_message",
                    registerTask.context.getString(R.string.dialog_activity_ok));
            registerTask.context.startActivity(intent);

        } else {
            //иначе показываем обычный диалог
            super.handleErrors(call, response, broadcastIntent);
        }
    }

    @Override
    public void onSuccessResponse(Response<RegistrationHolder> response, Intent broadcastIntent) {
        // Email and password are added before the data check, so they reach the broadcast even
        // when no user id came back.
        broadcastIntent.putExtra("extra_email", email);
        broadcastIntent.putExtra("extra_password", password);
        if (response.body().data != null) {
            //отправляем событие регистрации в аналитику
            Analytics.getInstance().logSignUp(response.body().data.userId);
        }
    }
}
