package com.yandex.mapkit.indoor_layer;

/**
 * Stand-in for Yandex MapKit's IndoorLayer: the layer of building floor plans. Only implemented by
 * the tree's IndoorLayerBinding; no screen uses it.
 */
public interface IndoorLayer {

    void addListener(IndoorStateListener listener);

    void removeListener(IndoorStateListener listener);

    boolean isValid();

    boolean isVisible();

    void setVisible(boolean visible);
}
