package com.yandex.mapkit.user_location;

import com.yandex.mapkit.layers.ObjectEvent;

/**
 * Stand-in for Yandex MapKit's UserLocationObjectListener: hears the user location object of a
 * UserLocationLayer appear, change and go.
 */
public interface UserLocationObjectListener {

    void onObjectAdded(UserLocationView view);

    void onObjectRemoved(UserLocationView view);

    void onObjectUpdated(UserLocationView view, ObjectEvent event);
}
