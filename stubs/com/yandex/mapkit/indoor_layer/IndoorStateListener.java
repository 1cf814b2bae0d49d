package com.yandex.mapkit.indoor_layer;

/**
 * Stand-in for Yandex MapKit's IndoorStateListener: hears the indoor layer's state (nothing calls it
 * here). Needed by the tree's IndoorLayerBinding.
 */
public interface IndoorStateListener {
}
