package com.yandex.mapkit.map;

/**
 * Stand-in for Yandex MapKit's ClusterTapListener: hears taps on a cluster; true when handled.
 */
public interface ClusterTapListener {
    boolean onClusterTap(Cluster cluster);
}
