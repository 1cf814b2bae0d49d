package com.yandex.mapkit.map;

/**
 * Stand-in for Yandex MapKit's MapObject: something placed on the map, in a collection; it carries
 * the app's user data.
 */
public class MapObject {

    BaseMapObjectCollection parent;
    private Object userData;

    MapObject(BaseMapObjectCollection parent) {
        this.parent = parent;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }
}
