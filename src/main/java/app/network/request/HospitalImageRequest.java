/*
 * Fetches one hospital picture. The extra_mode extra chooses between the avatar-size logo and the
 * original image, and each has its own callback that writes the result into AppState.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;

public class HospitalImageRequest extends BaseRequest {

    public HospitalImageRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        String id = extras.getString("hospitalId");
        String imageId = extras.getString("imageId");
        String extra = extras.getString("extra_mode");
        // Only the two known mode values send a request. Any other non-null value returns without
        // doing anything.
        switch (extra) {
            case "extra_logo":
                service.getHospitalImage(id, imageId, "avatar")
                    .enqueue(new AvatarImageCallback(this, id));
                break;
            case "extra_mode_image":
                service.getHospitalImage(id, imageId, "original")
                        .enqueue(new OriginalImageCallback(this, id));
                break;
        }
    }

}
