/*
 * Wires a MapKit map view to laboratory selection state. The constructor starts MapKit and the
 * view and registers the camera, tap and user-location listeners; listeners declared as fields are
 * already set when it runs, because field initializers run before the constructor body. Taps and
 * clusters move the camera through moveCamera and zoomTo, and change the selected laboratory in
 * AppState. refreshSelection then reads that state back and swaps placemark icons, using
 * labPlacemarks and the shared icon cache.
 */
package app.map.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.yandex.mapkit.Animation;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.layers.ObjectEvent;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.CameraUpdateSource;
import com.yandex.mapkit.map.Cluster;
import com.yandex.mapkit.map.ClusterListener;
import com.yandex.mapkit.map.ClusterTapListener;
import com.yandex.mapkit.map.IconStyle;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.map.MapObject;
import com.yandex.mapkit.map.MapObjectTapListener;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.map.VisibleRegion;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.mapkit.user_location.UserLocationLayer;
import com.yandex.mapkit.user_location.UserLocationObjectListener;
import com.yandex.mapkit.user_location.UserLocationView;
import com.yandex.runtime.image.ImageProvider;

import java.util.HashMap;

import androidx.core.content.ContextCompat;

import app.doctor.data.AppState;
import app.doctor.data.CheckupInfo;

import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Checkup;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Laboratory;
import ru.valvator.meltetra.R;

public class MapManager
        implements
        ClusterListener,
        ClusterTapListener,
        MapObjectTapListener {

    public MapView mapView;
    /**
     * Their difference, 360, is the width of the world in degrees, used to wrap longitude
     * differences across the ±180 meridian.
     */
    public Double maxLongitude = 180.0, minLongitude = -180.0;
    public UserLocationLayer userLocationLayer;
    public java.util.Map<String, ImageProvider> imageProviders = new HashMap<>();
    /**
     * Bitmaps keyed by partner id, filled lazily by loadIcon so each marker drawable is rasterized
     * once.
     */
    public java.util.Map<String, Bitmap> iconCache = new HashMap<>();
    /**
     * Looked up by Laboratory in refreshSelection, so it depends on Laboratory's equals and
     * hashCode matching the instance held in AppState.
     */
    public java.util.Map<Laboratory, PlacemarkMapObject> labPlacemarks = new HashMap<>();

    /**
     * The placemark currently drawn with defaultIcon; refreshSelection restores its partner icon
     * before choosing a new one.
     */
    public PlacemarkMapObject selectedPlacemark;
    public Bitmap defaultIcon;

    public UserLocationObjectListener userLocationListener = new UserLocationObjectListener() {
        @Override
        public void onObjectAdded(UserLocationView userLocationView) {
            // Both the heading arrow and the static pin get the same icon; if there is no context,
            // the default look is kept.
            final Context context = mapView.getContext();
            if (context != null) {
                userLocationView.getArrow().setIcon(ImageProvider.fromResource(
                        context, R.drawable.ic_map_user_label));
                userLocationView.getPin().setIcon(ImageProvider.fromResource(
                        context, R.drawable.ic_map_user_label));
            }
        }

        @Override
        public void onObjectRemoved(UserLocationView userLocationView) {

        }

        @Override
        public void onObjectUpdated(UserLocationView userLocationView, ObjectEvent objectEvent) {

        }
    };

    public MapManager(MapView mapView) {
        this.mapView = mapView;
        MapKitFactory.getInstance().onStart();
        this.mapView.onStart();
        mapView.getMap().getMapObjects().addTapListener(tapListener);
        mapView.getMap().addCameraListener(cameraListener);
        // With rotation and tilt off, the camera keeps the azimuth and tilt of zero that every
        // move in this class sets.
        this.mapView.getMap().setRotateGesturesEnabled(false);
        this.mapView.getMap().setTiltGesturesEnabled(false);
        userLocationLayer = MapKitFactory.getInstance().createUserLocationLayer(this.mapView.getMapWindow());
        userLocationLayer.setVisible(true);
        userLocationLayer.setHeadingEnabled(true);
        userLocationLayer.setObjectListener(userLocationListener);
    }

    /**
     * Tracks the last zoom and target that counted as a significant camera change; small pans at
     * the same zoom leave them unchanged.
     */
    public CameraListener cameraListener = new CameraListener() {
        public float lastZoom = 0;
        public Point lastTarget = null;

        @Override
        public void onCameraPositionChanged(Map map, CameraPosition cameraPosition, CameraUpdateSource cameraUpdateSource, boolean b) {
            if (Math.abs(lastZoom - cameraPosition.getZoom()) >= 1
                    || lastTarget == null) {
                // a zoom step or the first position is always recorded
            } else {
                double deltaLng = Math.abs(cameraPosition.getTarget().getLongitude() - lastTarget.getLongitude());
                // Takes the shorter way around the globe: from 179 to -179 the raw delta is 358,
                // but min(358, 360 - 358) gives 2.
                double dlng = Math.min(deltaLng, maxLongitude - minLongitude - deltaLng);
                double dlat = Math.abs(cameraPosition.getTarget().getLatitude() - lastTarget.getLatitude());
                VisibleRegion visibleRegion = mapView.getMap().getVisibleRegion();
                Double[] regionSpan = getRegionSpan(visibleRegion);
                // ignore pans shorter than a tenth of the visible region
                if (!(dlng / regionSpan[1] > 0.1f
                        || dlat / regionSpan[0] > 0.1f)) {
                    return;
                }
            }
            lastZoom = cameraPosition.getZoom();
            lastTarget = cameraPosition.getTarget();
        }
    };

    @Override
    public void onClusterAdded(Cluster cluster) {
        // The badge shows the number of placemarks in the cluster, drawn by TextImageProvider.
        cluster.getAppearance().setIcon(new MapManager.TextImageProvider(Integer.toString(cluster.getSize())));
        cluster.addClusterTapListener(this);
    }

    @Override
    public boolean onClusterTap(Cluster cluster) {
        // Doubles the zoom, capped at 11: zoom 4 becomes 8, and zoom 7 becomes 11 instead of 14.
        // Returning true marks the tap as handled.
        float newZoom = Math.min(11.0f, mapView.getMap().getCameraPosition().getZoom() * 2.0f);
        moveCamera(cluster.getAppearance().getGeometry(), newZoom);
        return true;
    }

    public final void focusCluster(MapCluster<Laboratory> cluster) {
        if (cluster != null) {
            // A one-item cluster jumps straight to zoom 11; larger ones use the same
            // doubling-with-cap rule as onClusterTap.
            float newZoom = cluster.items.size() == 1
                    ? 11.0f
                    : Math.min(11.0f, mapView.getMap().getCameraPosition().getZoom() * 2.0f);
            moveCamera(cluster.getCenter(), newZoom);
        }
    }

    /**
     * Renders a count as a red disc with a white border and white centered text, sized from the
     * text and the screen density.
     */
    public class TextImageProvider extends ImageProvider {

        public final String text;

        public TextImageProvider(String text) {
            this.text = text;
        }

        @Override
        public String getId() {
            // The id depends only on the text, so any two providers for the same count report the
            // same id.
            return "text_" + text;
        }

        @Override
        public Bitmap getImage() {
            final Context context = mapView.getContext();
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            Paint paint = new Paint();
            paint.setTextSize(15 * metrics.density);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);

            float textWidth = paint.measureText(text);
            Paint.FontMetrics fm = paint.getFontMetrics();
            float textHeight = Math.abs(fm.bottom) + Math.abs(fm.top);

            // The inner radius is half the text box's diagonal, so the rectangle fits inside the
            // circle, plus 3dp padding. At density 2, with a 30px by 40px box: 25 + 6 = 31, the
            // border radius is 37, and dim is (int) 74.5 = 74.
            float rw = (float) Math.sqrt(textWidth * textWidth + textHeight * textHeight) / 2;
            rw += 3 * metrics.density;
            float rb = rw + 3 * metrics.density;

            int dim = (int) (2.0 * rb + 0.5);
            Bitmap bitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint backPaint = new Paint();
            backPaint.setAntiAlias(true);
            backPaint.setColor(Color.WHITE);
            canvas.drawCircle(dim / 2, dim / 2, rb, backPaint);
            backPaint.setColor(Color.RED);
            canvas.drawCircle(dim / 2, dim / 2, rw, backPaint);
            // The ascent is negative, so subtracting half of (ascent + descent) from the center
            // moves the baseline down until the glyphs are vertically centered.
            canvas.drawText(text, dim / 2, dim / 2 - (fm.ascent + fm.descent) / 2, paint);

            return bitmap;
        }
    }

    /**
     * Adds zoomBy to the current zoom while keeping the target. Azimuth and tilt are reset to 0,
     * and the move animates over 0.1 s.
     */
    public void zoomBy(float zoomBy) {
        if (mapView != null) {

            CameraPosition pos = mapView.getMap().getCameraPosition();
            mapView.getMap().move(new CameraPosition(
                            pos.getTarget(),
                            pos.getZoom() + zoomBy,
                    0.0f,
                    0.0f
            ), new Animation(Animation.Type.SMOOTH, 0.1f), null);
        }

    }

    /**
     * Returns {latitude span, longitude span}. When the left edge's longitude is not less than the
     * right edge's, the view crosses the ±180 meridian: from 170 to -170, the span is 360 + (-170)
     * - 170 = 20.
     */
    public final Double[] getRegionSpan(VisibleRegion visibleRegion) {
        Point topLeft = visibleRegion.getTopLeft();
        Point bottomRight = visibleRegion.getBottomRight();
        double latSpan = topLeft.getLatitude() - bottomRight.getLatitude();
        double lngSpan;
        if (topLeft.getLongitude() < bottomRight.getLongitude()) {
            lngSpan = bottomRight.getLongitude() - topLeft.getLongitude();
        } else {
            lngSpan = (maxLongitude - minLongitude) + bottomRight.getLongitude() - topLeft.getLongitude();
        }
        return new Double[]{latSpan, lngSpan};
    }


    public MapObjectTapListener tapListener = new MapObjectTapListener() {
        @Override
        public boolean onMapObjectTap(MapObject mapObject, Point point) {
            // Taps on the already-selected placemark are ignored; every tap is still consumed by
            // returning true.
            if (!mapObject.equals(selectedPlacemark)) {
                if (mapObject.getUserData() instanceof Laboratory) {
                    AppState.getInstance().consultState.checkupInfo.setSelectedLaboratory((Laboratory) mapObject.getUserData());
                } else if (mapObject.getUserData() instanceof MapCluster) {
                    // Objects whose user data is a MapCluster carry a cluster of laboratories.
                    MapCluster<Laboratory> cluster = (MapCluster<Laboratory>) mapObject.getUserData();
                    // A single-item cluster selects its only laboratory directly; a larger one
                    // zooms toward its center instead.
                    if (cluster.single) {
                        AppState.getInstance().consultState.checkupInfo.setSelectedLaboratory(cluster.items.get(0));
                    } else {
                        focusCluster(cluster);
                    }
                }
            }
            return true;
        }
    };


    @Override
    public boolean onMapObjectTap(MapObject mapObject, Point point) {
        // The camera moves before the selection changes, and never zooms out below 11.
        zoomTo(point);
        if (mapObject.getUserData() instanceof Laboratory) {
            Laboratory pressedLab = (Laboratory) mapObject.getUserData();
            // Tapping the laboratory that is already selected clears the selection.
            if (pressedLab.equals(AppState.getInstance().consultState.checkupInfo.selectedLaboratory)) {
                AppState.getInstance().consultState.checkupInfo.setSelectedLaboratory(null);
            } else {
                CheckupInfo checkupInfo = AppState.getInstance().consultState.checkupInfo;
                // The field is written directly, and observers are then told with
                // CHECKUP_INFO_SELECTED_LABORATORY.
                checkupInfo.selectedLaboratory = pressedLab;
                checkupInfo.store.notifyObservers(AppState.StateEvent.CHECKUP_INFO_SELECTED_LABORATORY, null);
            }
        }
        return true;
    }

    /**
     * Every programmatic move goes through here with azimuth and tilt at 0 and a 0.4 s smooth
     * animation.
     */
    public final void moveCamera(Point geometry, float zoom) {
        mapView.getMap().move(
                new CameraPosition(geometry, zoom, 0.0f, 0.0f),
                new Animation(Animation.Type.SMOOTH, 0.4f),
                null);
    }

    public final void zoomTo(Point geometry) {
        // Keeps the current zoom if it is already past 11; otherwise zooms in to 11.
        float newZoom = Math.max(mapView.getMap().getCameraPosition().getZoom(), 11.0f);
        moveCamera(geometry, newZoom);
    }

    /**
     * Syncs the map with the selected laboratory in AppState: un-highlight the old placemark,
     * highlight the new one, then center on it. The first zoomTo moves toward the laboratory even
     * when it has no placemark in labPlacemarks.
     */
    public void refreshSelection() {
        Laboratory labToSelect = AppState.getInstance().consultState.checkupInfo.selectedLaboratory;
        if (labToSelect != null) {
            zoomTo(new Point(labToSelect.latitude, labToSelect.longitude));
        }

        if (selectedPlacemark != null) {
            // selectedPlacemark must carry a Laboratory as user data. When it does, the partner
            // icon comes back and the selection is dropped before a new one is chosen.
            Laboratory lab = (Laboratory) selectedPlacemark.getUserData();
            if (lab != null) {
                setPlacemarkIcon(selectedPlacemark, loadIcon(lab.partner));
                selectedPlacemark = null;
            }
        }
        Laboratory selectedLab = AppState.getInstance().consultState.checkupInfo.selectedLaboratory;
        if (selectedLab != null) {
            PlacemarkMapObject placemarkMapObject = labPlacemarks.get(selectedLab);
            if (placemarkMapObject != null) {
                // Here defaultIcon serves as the highlighted look, marking which placemark is
                // selected.
                setPlacemarkIcon(placemarkMapObject, defaultIcon);
                selectedPlacemark = placemarkMapObject;
            }
        }

        if (selectedPlacemark != null) {
            zoomTo(selectedPlacemark.getGeometry());
        }
    }


    public final void setPlacemarkIcon(PlacemarkMapObject placemarkMapObject, Bitmap icon) {
        placemarkMapObject.setIcon(ImageProvider.fromBitmap(icon));
        // Anchor (0.5, 1) places the bottom-center of the bitmap on the placemark's point, so a
        // pin's tip marks the location.
        placemarkMapObject.setIconStyle(new IconStyle().setAnchor(new PointF(0.5f, 1f)));
    }

    /**
     * The cache is keyed by partner id, not by laboratory, so laboratories of one partner share a
     * bitmap. Without a context, a cache miss returns null and nothing is stored.
     */
    public final Bitmap loadIcon(String labId) {
        Bitmap labMarker = iconCache.get(labId);
        final Context context = mapView.getContext();
        if (labMarker == null && context != null) {
            Integer resId = Checkup.Partner.MapIndicator.findDrawableById(labId);
            // Partners with no mapped drawable fall back to the generic map label.
            if (resId == null) {
                resId = R.drawable.ic_map_label;
            }
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            // The bitmap is rasterized at the drawable's intrinsic size.
            labMarker = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(labMarker);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            iconCache.put(labId, labMarker);
        }
        return labMarker;
    }


}
