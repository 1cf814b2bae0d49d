package com.yandex.mapkit.layers;

/**
 * Stand-in for Yandex MapKit's ObjectEvent: a change of a layer object (the user location here,
 * which never changes: no location service).
 */
public class ObjectEvent {
}
