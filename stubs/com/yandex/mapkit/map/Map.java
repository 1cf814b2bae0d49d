package com.yandex.mapkit.map;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.mapkit.geometry.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Yandex MapKit's Map (no map tiles or gestures here): it keeps its objects, camera
 * position and listeners. move() sets the camera at once, then tells the camera listeners and the
 * callback on the main looper. The visible region follows from the camera and the view's size
 * (256-pixel tiles, zoom 0 to 21, degrees taken as even on both axes). simulateTap and
 * simulateClusterTap let the host tap an object or a cluster.
 */
public class Map {

    public interface CameraCallback {
        void onMoveFinished(boolean completed);
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    private final View view;
    private final MapObjectCollection mapObjects;
    private final List<CameraListener> cameraListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new Point(0, 0), 1f, 0f, 0f);
    private boolean rotateGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;

    public Map(View view) {
        this.view = view;
        this.mapObjects = new MapObjectCollection(this, null);
    }

    public MapObjectCollection getMapObjects() {
        return mapObjects;
    }

    public void addCameraListener(CameraListener listener) {
        cameraListeners.add(listener);
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public VisibleRegion getVisibleRegion() {
        double halfWidth = width() / 2.0 / pixelsPerDegree();
        double halfHeight = height() / 2.0 / pixelsPerDegree();
        Point target = cameraPosition.getTarget();
        return new VisibleRegion(
                new Point(target.getLatitude() + halfHeight, wrap(target.getLongitude() - halfWidth)),
                new Point(target.getLatitude() - halfHeight, wrap(target.getLongitude() + halfWidth)));
    }

    public void move(CameraPosition position) {
        move(position, null, null);
    }

    public void move(CameraPosition position, Animation animation, final CameraCallback callback) {
        float oldZoom = cameraPosition.getZoom();
        // Azimuth and tilt of the given position are reset to 0 and the animation is ignored, so
        // the camera jumps at once; MapKit keeps both angles and animates the move.
        final CameraPosition moved = new CameraPosition(position.getTarget(),
                Math.max(0f, Math.min(21f, position.getZoom())), 0f, 0f);
        cameraPosition = moved;
        if (moved.getZoom() != oldZoom) {
            for (MapObject object : mapObjects.objects) {
                if (object instanceof ClusterizedPlacemarkCollection) ((ClusterizedPlacemarkCollection) object).cluster();
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(cameraListeners)) {
                    listener.onCameraPositionChanged(Map.this, moved, CameraUpdateSource.APPLICATION, true);
                }
                // Always true here; MapKit passes false when the move is cut short by another move
                // or a gesture.
                if (callback != null) callback.onMoveFinished(true);
            }
        });
    }

    /** The camera position that shows the whole box in the view. */
    public CameraPosition cameraPosition(BoundingBox box) {
        Point sw = box.getSouthWest(), ne = box.getNorthEast();
        double lonSpan = ne.getLongitude() - sw.getLongitude();
        if (lonSpan < 0) lonSpan += 360;
        double latSpan = ne.getLatitude() - sw.getLatitude();
        double fit = Math.min(width() * 360 / (256 * Math.max(lonSpan, 1e-9)),
                height() * 360 / (256 * Math.max(latSpan, 1e-9)));
        float zoom = (float) Math.max(0, Math.min(21, Math.log(fit) / Math.log(2)));
        return new CameraPosition(new Point((sw.getLatitude() + ne.getLatitude()) / 2,
                wrap(sw.getLongitude() + lonSpan / 2)), zoom, 0f, 0f);
    }

    /** Host hook (not in the SDK): a tap on the object; true when a tap listener handled it. */
    public boolean simulateTap(MapObject object, Point point) {
        return object.parent != null && object.parent.tap(object, point);
    }

    /** Host hook (not in the SDK): a tap on the cluster; true when a cluster tap listener handled it. */
    public boolean simulateClusterTap(Cluster cluster) {
        return cluster.tap();
    }

    double pixelsPerDegree() {
        return 256 * Math.pow(2, cameraPosition.getZoom()) / 360;
    }

    private int width() {
        return view != null && view.getWidth() > 0 ? view.getWidth() : 256;
    }

    private int height() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : 256;
    }

    private static double wrap(double longitude) {
        while (longitude > 180) longitude -= 360;
        while (longitude < -180) longitude += 360;
        return longitude;
    }
}
