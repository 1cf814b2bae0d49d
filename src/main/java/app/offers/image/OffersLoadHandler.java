/*
 * Loads the offer list, stores it in AppState, marks the OFFERS group as updated and notifies
 * OFFER_LIST observers. It then requests the image of each offer that has one but no loaded
 * bitmap. Those image requests go through an ApiClient that is built on demand, at most one per
 * response, with the blurb file uri.
 */
package app.offers.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import app.data.ApiClient;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import app.network.request.BaseRequest;

import retrofit2.Call;
import retrofit2.Response;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.offers.Offer;
import ru.valvator.doctor.utils.pojo.okhttp.offers.OfferHolder;

public class OffersLoadHandler extends BaseRequest {
    public OffersLoadHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        Call<OfferHolder> call = service.offers();

        call.enqueue(new ApiCallback<OfferHolder>(context, "ru.valvator.mobidoctor.meltetra.filter.offer_list") {
            @Override
            public void onSuccessResponse(Response<OfferHolder> response, Intent intent) {
                List<Offer> offers = response.body().offers;
                AppState appState = AppState.getInstance();
                // The list is replaced, not merged, before the flag is set and observers are
                // notified, so observers read the new offers.
                appState.offers = offers;
                appState.updateFlags.setGroupState(AppState.FieldGroup.OFFERS, true);
                appState.notifyObservers(AppState.StateEvent.OFFER_LIST, null);

                // This stays null when no offer needs an image, so in that case no client is
                // created.
                ApiClient imageService = null;
                Context ctx = OffersLoadHandler.this.context;

                // request the images of offers that have none loaded yet
                for (Offer offer: response.body().offers) {

                    if (offer.hasImage() && offer.offerImage == null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("file_id", offer.image_id);

                        if (imageService == null) {
                            imageService = new ApiClient(ctx.getApplicationContext());
                        }

                        // A copy of the bundle is taken before the uri is added; the uri carries
                        // an {imageId} placeholder, and file_id travels alongside it in the same
                        // bundle.
                        bundle = new Bundle(bundle);
                        bundle.putString("uri", "/mobile/blurb/file/{imageId}/");

                        imageService.sendRequest(bundle);
                    }
                }
            }
        });
    }
}
