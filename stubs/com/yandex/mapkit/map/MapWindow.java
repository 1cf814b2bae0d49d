package com.yandex.mapkit.map;

/**
 * Stand-in for Yandex MapKit's MapWindow: the window a MapView draws the map in (no drawing here);
 * the app only hands it to MapKit.createUserLocationLayer.
 */
public interface MapWindow {
}
