/*
 * Requests the flag sprite sheet. The bundle carries no parameters, and the response goes to
 * FlagSpritesCallback, which decodes it and stores it in AppState.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import okhttp3.ResponseBody;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;

public class FlagSpritesHandler extends BaseRequest {

    public FlagSpritesHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        Call<ResponseBody> call = service.getFlagSprites();
        call.enqueue(new FlagSpritesCallback(this));
    }
}
