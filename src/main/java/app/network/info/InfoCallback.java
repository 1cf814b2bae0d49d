/*
 * Handles a plain-text info answer chosen by a type string. For about, stuck and conditions, the
 * body text goes into one AppState field each, and the matching group is marked updated and its
 * event notified only when the text changed. A local broadcast with the type's action follows.
 * Unsuccessful answers, null bodies and failures change nothing and send no broadcast.
 */
package app.network.info;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;

import app.doctor.data.AppState;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InfoCallback implements Callback<ResponseBody> {
    private final InfoRequest owner;
    private final String type;

    public InfoCallback(InfoRequest owner, String type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
        // Non-2xx codes and missing bodies return here, so neither observers nor broadcast
        // receivers hear anything.
        if (!response.isSuccessful() || response.body() == null) {
            return;
        }
        try {
            final Intent intent = new Intent();
            if (type.equals("about")) {
                intent.setAction("ru.valvator.mobidoctor.meltetra.filter.about");
                final AppState state = AppState.getInstance();
                // string() reads the body text; since the three type checks can match at most one
                // value, the body is read only once.
                final String newSpecialistSite = response.body().string();
                // The null check makes the first answer always count as a change; an identical
                // text later leaves the flag and observers untouched.
                if (state.userLogin == null || !state.userLogin.equals(newSpecialistSite)) {
                    state.userLogin = newSpecialistSite;
                    state.updateFlags.setGroupState(AppState.FieldGroup.ABOUT, true);
                    state.notifyObservers(AppState.StateEvent.ABOUT, null);
                }
            }
            if (type.equals("stuck")) {
                intent.setAction("ru.valvator.mobidoctor.meltetra.filter.license");
                final AppState state = AppState.getInstance();
                final String newLicenseNumber = response.body().string();
                if (state.userName == null || !state.userName.equals(newLicenseNumber)) {
                    state.userName = newLicenseNumber;
                    state.updateFlags.setGroupState(AppState.FieldGroup.LICENSE, true);
                    state.notifyObservers(AppState.StateEvent.LICENSE, null);
                }
            }
            if (type.equals("conditions")) {
                intent.setAction("ru.valvator.mobidoctor.meltetra.filter.conditions");
                final AppState state = AppState.getInstance();
                final String newIssueAgency = response.body().string();
                if (state.userEmail == null || !state.userEmail.equals(newIssueAgency)) {
                    state.userEmail = newIssueAgency;
                    state.updateFlags.setGroupState(AppState.FieldGroup.CONDITIONS, true);
                    state.notifyObservers(AppState.StateEvent.CONDITIONS, null);
                }
            }
            // The broadcast goes out even when the value is unchanged; for a type matching none of
            // the three, the intent carries no action.
            LocalBroadcastManager.getInstance(owner.context).sendBroadcast(intent);
        } catch (IOException e) {
            // A read error is printed and the broadcast is skipped, leaving AppState unchanged for
            // that type.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(final Call<ResponseBody> call, final Throwable t) {
    }
}
