/*
 * Retrofit callback base that turns each API reply into an Intent, runs default error handling on
 * it and, when an action was given, sends it as a local broadcast for ActionReceiver subclasses.
 * Both onResponse and onFailure build the intent, call onBeforeCall, put the result extras, call
 * the matching hook and broadcast last, so extras added by hooks are included. Server errors
 * inside a 200 reply go through handleErrors, which shows dialogs for known codes, re-logs in
 * after session loss, opens mobile confirmation or logs the user out. Transport failures go
 * through handleFailure.
 */
package app.net;

import app.data.ApiClient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.data.ApiRequests;
import app.data.WebSocketClient;
import app.doctor.data.AppState;
import app.prefs.UserPreferences;
import ru.valvator.doctor.ui.confirmmobile.ConfirmMobileActivity;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import ru.valvator.meltetra.R;

public abstract class ApiCallback<T extends SimpleResponse> implements Callback<T> {

    public final String action;
    public final Context appContext;
    public final boolean hasAction;

    /**
     * Error codes that get a dialog in handleErrors; its text is the body's message or, if that is
     * empty, the ServerError string, so a code with neither shows nothing.
     */
    public static final String[] KNOWN_ERRORS = {
            "cannot_plan_appointment_in_past",
            "doctor_can_not_login_from_application",
            "doctor_is_not_working_at_that_time",
            "invalid_email",
            "invalid_password",
            "invalid_username_or_password",
            "no_such_user_or_user_already_activated",
            "phone_duplicated",
            "request_closed",
            "invalid_length_first_name",
            "slot_already_reserved",
            "slot_already_taken",
            "too_late_to_cancel",
            "wrong_code",
            "wrong_name",
            "empty_phone",
            "empty_first_name",
            "invalid_length_password",
            "mail_duplicated",
            "you_already_have_appointment_at_that_time",
            "user_already_registrated",
            "no_doctor_working",
            "error_with_message",
            "you_already_have_active_reserve",
            "invalid_file_size",
            "invalid_phone"
    };

    /**
     * @param action - nullable, if "action" == null Callback will not send broadcast
     */
    public ApiCallback(Context appContext, String action) {
        this.action = action;
        this.appContext = appContext;
        this.hasAction = action != null;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // With a null action the intent is still built and passed to the hooks; it just isn't
        // broadcast at the end.
        Intent intent = new Intent().setAction(action);
        onBeforeCall(call, intent);
        intent.putExtra("response_result", "result_failure");

        // SocketTimeoutException is an IOException, so without this exclusion the default
        // handleFailure would show the network dialog for timeouts; JSON parse errors are kept
        // silent too. The failure broadcast is sent either way.
        if (!(t instanceof JsonSyntaxException) && !(t instanceof SocketTimeoutException)) {
            handleFailure(intent, t);
        }

        if (hasAction)
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        Intent intent = new Intent().setAction(action);
        onBeforeCall(call, intent);

        // Only exactly 200 counts as a reply; any other code, including other 2xx codes, is
        // reported as result_failure with no status extra.
        if (response.code() == 200) {
            intent.putExtra("response_result", "result_success");
            intent.putExtra("status", response.body().status);

            if (response.body().status.equals("OK")) { //успешный ответ
                onSuccessResponse(response, intent);
            } else {

                // The message extra carries the error code, not the body's message field;
                // extra_error and extra_error_code are put only when that code is non-null.
                intent.putExtra("message", response.body().errors);

                if (response.body().errors != null) {
                    intent.putExtra("extra_error", response.body().errors);
                    intent.putExtra("extra_error_code", response.body().errorCode);
                }

                // Runs before the broadcast, so its dialogs and relogin are triggered before
                // receivers get the not-OK result.
                handleErrors(call, response, intent);
            }
        } else { //response.code() != 200
            intent.putExtra("response_result", "result_failure");
            // Nothing reads a non-200 body by default; subclasses override onFailedResponse to add
            // to the intent.
            onFailedResponse(response, intent);
        }

        if (hasAction)
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * Runs before any result extras are put, so anything it stores under the same keys is
     * overwritten afterwards.
     */
    public void onBeforeCall(Call<T> call, Intent intent) {

    }

    /**
     * Handles success response.
     * Connection, parsing and json errors are NOT processed.
     */
    public abstract void onSuccessResponse(Response<T> response, Intent intent);

    /**
     * Handles failed response (status code != 200).
     */
    public void onFailedResponse(Response<T> response, Intent intent) {
    }

    /**
     * Handles network errors.
     * Can override in concrete callbacks.
     */
    public void handleFailure(Intent intent, Throwable throwable) {
        // Only I/O errors get the network dialog; other throwables are ignored here.
        if (throwable instanceof IOException) {
            showErrorDialog(appContext.getString(R.string.fail_network));
        }
    }

    /**
     * Handles errors from server.
     * Can override in concrete callbacks.
     */
    public void handleErrors(Call<T> call, Response<T> response, Intent intent) {
        if (response.body().errors != null) {

            // The loop doesn't stop at a match, but the codes are distinct, so at most one dialog
            // appears. Example: wrong_code with an empty message finds ServerError.WRONG_CODE and
            // shows R.string.wrong_code; invalid_email with an empty message finds no ServerError
            // and shows nothing.
            for (String err : KNOWN_ERRORS) {
                if (err.equals(response.body().errors)) {
                    String errorMessage = null;

                    if (response.body().message.isEmpty())
                        errorMessage = getErrorMessage(appContext, response.body().errors);
                    else
                        errorMessage = response.body().message;

                    if (errorMessage != null)
                        InfoDialogActivity.startIfAllowed(appContext, errorMessage, appContext.getString(R.string.dialog_activity_ok));
                }
            }

            // Session loss on the listed user endpoints is ignored, and any URL starting with the
            // appointments-with-doctor path is exempt too. Elsewhere the user is marked logged
            // out, which also lets SessionCookieJar store cookies from every response.
            if (response.body().errors.equals("must_be_logged_in")) {
                String url = call.request().url().toString();
                if (!url.equals(ApiClient.BASE_URL + "/mobile/user/short_info/")
                        && !url.equals(ApiClient.BASE_URL + "/mobile/user/get_reserve/")
                        && !url.equals(ApiClient.BASE_URL + "/mobile/user/userpic/")
                        && !url.equals(ApiClient.BASE_URL + "/mobile/user/get_requests/")
                        && !url.equals(ApiClient.BASE_URL + "/mobile/user/get_balance/")
                        && !url.startsWith(ApiClient.BASE_URL + "/mobile/user/get_user_appointments_with_doctor/")
                    ) {

                    AppState.getInstance().setLogged(false);

                    SharedPreferences preferences = appContext.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
                    String login = preferences.getString("username", null);
                    String password = preferences.getString("password", null);
                    // Relogin is attempted only when both a username and a password are stored.
                    if (!(login == null) && !(password == null))
                        new ApiRequests(appContext).reloginUser();
                }
            }

            if (response.body().errors.equals("user not activated")) {
                // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that
                // isn't an Activity, such as an application context.
                Intent intent1 = new Intent(appContext, ConfirmMobileActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent1);
            }

            // The dialog is launched before logout clears the session state.
            if (response.body().errors.equals("user_disabled")) { //выйти из кабинета
                showErrorDialog(appContext.getString(R.string.error_user_disabled));
                logout();
            }

        }
    }

    public void showErrorDialog(String message) {
        InfoDialogActivity.startIfAllowed(appContext, message, appContext.getString(R.string.dialog_activity_ok));
    }

    /**
     * Linear search of ServerError; returns null for codes it doesn't list, which handleErrors
     * treats as no dialog.
     */
    private static String getErrorMessage(Context context, String errorString) {
        for (ServerError serverError : ServerError.values()) {
            if (serverError.errorKey.equals(errorString)) {
                return context.getString(serverError.messageId);
            }
        }
        return null;
    }

    /**
     * Clears the in-memory state, the cookies saved for the API host and the stored credentials,
     * then asks the web socket client to disconnect in the background; with credentials cleared, a
     * later must_be_logged_in triggers no relogin.
     */
    public void logout() {
        AppState.getInstance().clear();
        UserPreferences userPreferences = new UserPreferences(appContext);
        userPreferences.saveCookies(Uri.parse(ApiClient.BASE_URL).getHost(), null);
        userPreferences.savePassword(null);
        userPreferences.saveUsername(null);
        WebSocketClient.instance.disconnectInBackground();
    }

    /**
     * Maps the server error codes that have a local string to that string resource; consulted only
     * when the server's message is empty.
     */
    public enum ServerError {

        DOCTOR_CAN_NOT_LOGIN("doctor_can_not_login_from_application", R.string.doctor_can_not_login),
        WRONG_CODE("wrong_code", R.string.wrong_code),
        ALREADY_HAVE_RESERVE("you_already_have_active_reserve", R.string.already_has_reserve);

        public final String errorKey;
        public final int messageId;

        ServerError(String errorKey, int messageId) {
            this.errorKey = errorKey;
            this.messageId = messageId;
        }

    }

}
