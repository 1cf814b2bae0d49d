package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Yandex MapKit's BaseMapObjectCollection: a collection of map objects with its tap
 * listeners. A tap on an object goes to the listeners of its collection, then of the enclosing
 * collections, until one handles it (see Map.simulateTap).
 */
public class BaseMapObjectCollection extends MapObject {

    final Map map;
    final List<MapObject> objects = new ArrayList<>();
    private final List<MapObjectTapListener> tapListeners = new ArrayList<>();

    BaseMapObjectCollection(Map map, BaseMapObjectCollection parent) {
        super(parent);
        this.map = map;
    }

    public void addTapListener(MapObjectTapListener listener) {
        tapListeners.add(listener);
    }

    public void clear() {
        for (MapObject object : objects) object.parent = null;
        objects.clear();
    }

    /** The objects in this collection, in the order they were added. Not in the SDK: for the host. */
    public List<MapObject> getObjects() {
        return Collections.unmodifiableList(new ArrayList<>(objects));
    }

    boolean tap(MapObject object, Point point) {
        for (MapObjectTapListener listener : new ArrayList<>(tapListeners)) {
            if (listener.onMapObjectTap(object, point)) return true;
        }
        return parent != null && parent.tap(object, point);
    }
}
