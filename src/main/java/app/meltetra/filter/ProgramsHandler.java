/*
 * Fetches the program list. The should_scroll_to_top flag, false when absent, is not sent to the
 * server but carried through ProgramsCallback into the result intent.
 */
package app.meltetra.filter;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;

public class ProgramsHandler extends BaseRequest {

    public ProgramsHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle params) {
        boolean scrollToTop = params.getBoolean("should_scroll_to_top", false);
        service.getPrograms().enqueue(new ProgramsCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.get_programs", scrollToTop));
    }
}
