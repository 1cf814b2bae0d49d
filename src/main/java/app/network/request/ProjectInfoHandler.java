/*
 * Requests project info with no parameters. ProjectInfoCallback writes the result into AppState
 * and notifies observers, and the get_project_info tag is passed with it to ApiCallback.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.project.ProjectInfoHolder;

public class ProjectInfoHandler extends BaseRequest {

    public ProjectInfoHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        Call<ProjectInfoHolder> call = service.getProjectInfo();
        call.enqueue(new ProjectInfoCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.get_project_info"));
    }
}
