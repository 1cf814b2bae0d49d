package com.yandex.mapkit.map;

/**
 * Stand-in for Yandex MapKit's ClusterListener: told of each cluster a ClusterizedPlacemarkCollection
 * forms, so the app can dress it.
 */
public interface ClusterListener {
    void onClusterAdded(Cluster cluster);
}
