/*
 * Loads the store program list into AppState, then queues follow-up requests through one shared
 * ApiClient. One request goes out per program that has no bitmap, and one per distinct discount
 * type that has a logo URL. Each follow-up bundle carries a "uri" value plus the "url" and "type"
 * keys that StoreProgramImageAction and ProgramDiscountImageAction read.
 */
package app.meltetra.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import app.data.ApiClient;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import app.network.request.BaseRequest;
import app.util.text.ViewUtils;
import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgram;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgramItem;
import ru.valvator.doctor.utils.pojo.okhttp.user.program.StoreProgramListHandler;

public class GetStoreProgramAction extends BaseRequest {

    public GetStoreProgramAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle data) {
        service.getStoreProgram()
                .enqueue(new ApiCallback<StoreProgramListHandler>(context, "ru.valvator.mobidoctor.meltetra.filter.get_store_program") {

                    @Override
                    public void onSuccessResponse(Response<StoreProgramListHandler> response, Intent statusIntent) {
                        // A null response or body leaves AppState untouched and sends nothing.
                        if (response == null || response.body() == null) return;

                        // The loops below read the list back from AppState rather than from the
                        // response body.
                        AppState.getInstance().setStorePrograms(response.body().storeProgramList);

                        // Download any missing program images
                        Context c = GetStoreProgramAction.this.context;
                        // Created on first need and reused; a list whose images are all set
                        // creates no client at all.
                        ApiClient client = null;

                        for (StoreProgram s : AppState.getInstance().storePrograms) {
                            // Programs whose image is already set are skipped.
                            if (s.image == null) {
                                Bundle b = ViewUtils.bundleOf(
                                        "url", s.picture
                                );
                                if (client == null) client = new ApiClient(c.getApplicationContext());
                                // The "uri" entry goes into a copy, so the bundle built by the
                                // helper is left unchanged.
                                Bundle send = new Bundle(b);
                                send.putString("uri", "get_store_program_image");
                                client.sendRequest(send);
                            }
                        }

                        // Request the image of each discount type once
                        List<String> discounts = new ArrayList<>();
                        for (StoreProgram s : AppState.getInstance().storePrograms) {
                            for (StoreProgramItem item : s.items) {
                                for (StoreProgramItem.Extra extra : item.extras) {
                                    if (!discounts.contains(extra.discountType)) {

                                        // An extra without a logo sends nothing, but its type is
                                        // still recorded below. Example: extras A (no logo), A
                                        // (logo), B (logo) request only B.
                                        if (extra.logoUrl != null) {
                                            Bundle b = ViewUtils.buildBundle(
                                                    "url", extra.logoUrl,
                                                    "type", extra.discountType
                                            );
                                            if (client == null) client = new ApiClient(c.getApplicationContext());
                                            Bundle send = new Bundle(b);
                                            send.putString("uri", "get_program_discount_image");
                                            client.sendRequest(send);
                                        }
                                    }

                                    // Recorded for every extra, seen or not, so the list can hold
                                    // repeats; contains still matches by equals.
                                    discounts.add(extra.discountType);
                                }
                            }
                        }

                    }
                });
    }
}
