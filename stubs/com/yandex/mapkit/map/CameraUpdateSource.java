package com.yandex.mapkit.map;

/**
 * Stand-in for Yandex MapKit's CameraUpdateSource: what moved the camera (only the app's own move
 * calls here; there are no gestures).
 */
public enum CameraUpdateSource {
    APPLICATION
}
