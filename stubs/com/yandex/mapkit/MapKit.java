package com.yandex.mapkit;

import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.MapWindow;
import com.yandex.mapkit.user_location.UserLocationLayer;
import com.yandex.mapkit.user_location.UserLocationObjectListener;

/**
 * Stand-in for Yandex MapKit's MapKit (no map service and no location here): onStart/onStop mark
 * whether the app is using it, and the user location layer it makes keeps its settings but never
 * gets a fix (cameraPosition() is null, no user location object is ever added).
 */
public class MapKit {

    private int started;

    MapKit() {
    }

    public void onStart() {
        // Only counts calls here, whereas the SDK starts and stops its map and location services.
        started++;
    }

    public void onStop() {
        if (started > 0) started--;
    }

    public UserLocationLayer createUserLocationLayer(MapWindow mapWindow) {
        return new UserLocationLayer() {
            private boolean visible;
            private boolean headingEnabled;
            private UserLocationObjectListener objectListener;

            @Override
            public void setVisible(boolean visible) {
                this.visible = visible;
            }

            @Override
            public void setHeadingEnabled(boolean headingEnabled) {
                this.headingEnabled = headingEnabled;
            }

            @Override
            public void setObjectListener(UserLocationObjectListener listener) {
                this.objectListener = listener;
            }

            @Override
            public CameraPosition cameraPosition() {
                return null;
            }
        };
    }
}
