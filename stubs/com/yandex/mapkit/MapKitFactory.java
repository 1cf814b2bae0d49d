package com.yandex.mapkit;

/**
 * Stand-in for Yandex MapKit's MapKitFactory: the access point to the one MapKit (no map service
 * here; no api key is needed).
 */
public class MapKitFactory {

    private static MapKit instance;

    public static synchronized MapKit getInstance() {
        if (instance == null) instance = new MapKit();
        return instance;
    }
}
