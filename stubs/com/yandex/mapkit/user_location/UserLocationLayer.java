package com.yandex.mapkit.user_location;

import com.yandex.mapkit.map.CameraPosition;

/**
 * Stand-in for Yandex MapKit's UserLocationLayer: the user's position on the map (made by
 * MapKit.createUserLocationLayer; no location here).
 */
public interface UserLocationLayer {

    void setVisible(boolean visible);

    void setHeadingEnabled(boolean headingEnabled);

    void setObjectListener(UserLocationObjectListener listener);

    /** The camera position that shows the user, or null while the position is unknown. */
    CameraPosition cameraPosition();
}
