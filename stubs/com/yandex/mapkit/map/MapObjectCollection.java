package com.yandex.mapkit.map;

/**
 * Stand-in for Yandex MapKit's MapObjectCollection: the map's objects; here it only holds
 * clusterized placemark collections, as the app uses it.
 */
public class MapObjectCollection extends BaseMapObjectCollection {

    MapObjectCollection(Map map, BaseMapObjectCollection parent) {
        super(map, parent);
    }

    public ClusterizedPlacemarkCollection addClusterizedPlacemarkCollection(ClusterListener clusterListener) {
        ClusterizedPlacemarkCollection collection = new ClusterizedPlacemarkCollection(map, this, clusterListener);
        objects.add(collection);
        return collection;
    }
}
