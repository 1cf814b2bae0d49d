package com.yandex.mapkit.user_location;

import com.yandex.mapkit.map.PlacemarkMapObject;

/**
 * Stand-in for Yandex MapKit's UserLocationView: the placemarks that show the user's position (an
 * arrow while moving, a pin otherwise). With no location here the layer never makes one.
 */
public class UserLocationView {

    private final PlacemarkMapObject arrow;
    private final PlacemarkMapObject pin;

    UserLocationView(PlacemarkMapObject arrow, PlacemarkMapObject pin) {
        this.arrow = arrow;
        this.pin = pin;
    }

    public PlacemarkMapObject getArrow() {
        return arrow;
    }

    public PlacemarkMapObject getPin() {
        return pin;
    }
}
