/*
 * Replaces AppState.projectInfo with the downloaded value and records in updateFlags whether
 * project info is present. It then notifies observers with PROJECT_INFO.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.project.ProjectInfoHolder;

public class ProjectInfoCallback extends ApiCallback<ProjectInfoHolder> {

    public ProjectInfoCallback(ProjectInfoHandler handler, Context context, String tag) {
        super(context, tag);
    }

    @Override
    public void onSuccessResponse(Response<ProjectInfoHolder> response, Intent broadcastIntent) {
        // A missing body leaves the state and flag untouched and sends no event. A body without
        // projectInfo still clears the field, sets the PROJECT_INFO group to false and notifies
        // observers.
        if (response.body() != null) {
            AppState state = AppState.getInstance();
            state.projectInfo = response.body().projectInfo;
            if (state.projectInfo != null) {
                state.updateFlags.setGroupState(AppState.FieldGroup.PROJECT_INFO, true);
            } else {
                state.updateFlags.setGroupState(AppState.FieldGroup.PROJECT_INFO, false);
            }
            state.notifyObservers(AppState.StateEvent.PROJECT_INFO, null);
        }
    }
}
