package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Yandex MapKit's ClusterizedPlacemarkCollection: placemarks that, once
 * clusterPlacemarks is called, are gathered into clusters below the given zoom. Placemarks closer
 * than the cluster radius (in pixels at the current zoom, 256-pixel tiles) form one cluster, and the
 * ClusterListener is told of each (on the main looper). The clusters are formed again when the zoom
 * changes.
 */
public class ClusterizedPlacemarkCollection extends BaseMapObjectCollection {

    private final ClusterListener clusterListener;
    private final List<Cluster> clusters = new ArrayList<>();
    private double clusterRadius = -1;
    private int minZoom;

    ClusterizedPlacemarkCollection(Map map, BaseMapObjectCollection parent, ClusterListener clusterListener) {
        super(map, parent);
        this.clusterListener = clusterListener;
    }

    public PlacemarkMapObject addPlacemark(Point point, ImageProvider icon, IconStyle style) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(this, point, icon, style);
        objects.add(placemark);
        return placemark;
    }

    public void clusterPlacemarks(double clusterRadius, int minZoom) {
        this.clusterRadius = clusterRadius;
        this.minZoom = minZoom;
        cluster();
    }

    @Override
    public void clear() {
        super.clear();
        clusters.clear();
    }

    /** The clusters as they now stand. Not in the SDK: for the host (e.g. Map.simulateClusterTap). */
    public List<Cluster> getClusters() {
        return Collections.unmodifiableList(new ArrayList<>(clusters));
    }

    void cluster() {
        if (clusterRadius < 0) return;
        clusters.clear();
        List<PlacemarkMapObject> left = new ArrayList<>();
        for (MapObject object : objects) {
            if (object instanceof PlacemarkMapObject) {
                ((PlacemarkMapObject) object).visible = true;
                left.add((PlacemarkMapObject) object);
            }
        }
        CameraPosition camera = map.getCameraPosition();
        if (camera.getZoom() >= minZoom) return;
        double pixelsPerDegree = map.pixelsPerDegree();
        while (!left.isEmpty()) {
            PlacemarkMapObject first = left.remove(0);
            List<PlacemarkMapObject> group = new ArrayList<>();
            group.add(first);
            for (int i = left.size() - 1; i >= 0; i--) {
                Point a = first.getGeometry(), b = left.get(i).getGeometry();
                double dx = (a.getLongitude() - b.getLongitude()) * pixelsPerDegree;
                // Latitude degrees are scaled by the same factor as longitude here, with no
                // Mercator stretch, so away from the equator north-south gaps count as smaller
                // than they appear on the SDK's screen.
                double dy = (a.getLatitude() - b.getLatitude()) * pixelsPerDegree;
                if (Math.sqrt(dx * dx + dy * dy) < clusterRadius) group.add(left.remove(i));
            }
            if (group.size() < 2) continue;
            double lat = 0, lon = 0;
            for (PlacemarkMapObject placemark : group) {
                placemark.visible = false;
                lat += placemark.getGeometry().getLatitude() / group.size();
                lon += placemark.getGeometry().getLongitude() / group.size();
            }
            final Cluster cluster = new Cluster(group,
                    new PlacemarkMapObject(this, new Point(lat, lon), null, new IconStyle()));
            clusters.add(cluster);
            map.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (clusters.contains(cluster)) clusterListener.onClusterAdded(cluster);
                }
            });
        }
    }
}
