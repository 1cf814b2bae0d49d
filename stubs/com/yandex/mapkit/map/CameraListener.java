package com.yandex.mapkit.map;

/**
 * Stand-in for Yandex MapKit's CameraListener: hears the camera of a Map move.
 */
public interface CameraListener {
    void onCameraPositionChanged(Map map, CameraPosition cameraPosition, CameraUpdateSource source, boolean finished);
}
