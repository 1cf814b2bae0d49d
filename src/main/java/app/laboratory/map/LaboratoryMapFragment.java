/*
 * Shows the laboratories from AppState's consultState.checkupInfo as clustered placemarks on a
 * MapKit map, driven through a MapManager built in createContentView. Zoom buttons keep zooming
 * for as long as they are held, and the locate button centers the camera on the user. Store events
 * either refresh the current selection or rebuild every placemark. While content is not shown,
 * refresh and onStart ask the host to load data through Listener. showLaboratoryPlacemarks does
 * nothing until mapPresenter exists, so the presenter has to be created before the placemarks are
 * built.
 */
package app.laboratory.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.ClusterizedPlacemarkCollection;
import com.yandex.mapkit.map.IconStyle;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.runtime.image.ImageProvider;

import java.util.List;

import app.chat.call.StoreAwareFragment;
import app.data.NavigationAction;
import app.doctor.data.AppState;
import app.map.cluster.MapManager;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Checkup;
import ru.valvator.doctor.utils.pojo.okhttp.user.laboratory.Laboratory;
import ru.valvator.meltetra.R;
import androidx.core.content.ContextCompat;

public class LaboratoryMapFragment extends StoreAwareFragment {

    public static final String TAG = LaboratoryMapFragment.class.getName();
    public Listener listener;
    public MapManager mapPresenter;

    public FloatingActionButton zoomInButton;
    public FloatingActionButton zoomOutButton;
    public FloatingActionButton showUserButton;

    /**
     * Holding the button zooms in repeatedly: ACTION_DOWN posts a runnable that zooms by 0.5 and
     * reposts itself every 100 ms. A one-second hold therefore gives about ten steps, roughly +5
     * zoom, until UP or CANCEL removes it.
     */
    public View.OnTouchListener zoomInTouchListener = new View.OnTouchListener() {
        public Handler handler = new Handler();
        public Runnable repeatZoom = new Runnable() {
            @Override
            public void run() {
                mapPresenter.zoomBy(+0.5f);
                handler.postDelayed(this, 100);
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handler.post(repeatZoom);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                // Any action other than ACTION_DOWN and ACTION_MOVE stops the repeat, so UP and
                // CANCEL end the zoom.
                default:
                    handler.removeCallbacks(repeatZoom);
                    break;
            }
            // Returning true consumes the events, so the later UP or CANCEL also reach this
            // listener and stop the repeat.
            return true;
        }
    };

    /**
     * Mirrors the zoom-in listener with a step of -0.5, using its own handler and runnable, so
     * each button stops only its own repeat.
     */
    public View.OnTouchListener zoomOutTouchListener = new View.OnTouchListener() {
        public Handler handler = new Handler();
        public Runnable repeatZoom = new Runnable() {
            @Override
            public void run() {
                mapPresenter.zoomBy(-0.5f);
                handler.postDelayed(this, 100);
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handler.post(repeatZoom);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
                    handler.removeCallbacks(repeatZoom);
                    break;
            }
            return true;
        }
    };

    public View.OnClickListener showUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MapManager presenter = mapPresenter;
            // The camera moves only when the user location layer reports a camera position; while
            // that is null the tap does nothing. Otherwise the camera goes to the position's
            // target at zoom 14.
            if (presenter.userLocationLayer.cameraPosition() != null) {
                presenter.moveCamera(presenter.userLocationLayer.cameraPosition().getTarget(), 14.0F);
            }
        }
    };

    /**
     * Implemented by the host so the fragment can ask it to load the laboratory data.
     */
    public interface Listener {

        public void requestLoad();
    }

    @Override
    public NavigationAction.Screen createObserver() {
        return NavigationAction.Screen.NO_CODE;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_laboratory, container, false);
        MapView mapView = root.findViewById(R.id.laboratory_fragment_map_view);

        zoomInButton = root.findViewById(R.id.laboratory_fragment_zoom_in_button);
        zoomOutButton = root.findViewById(R.id.laboratory_fragment_zoom_out_button);
        showUserButton = root.findViewById(R.id.laboratory_fragment_show_user_button);
        // The listeners read mapPresenter only when an event arrives, so attaching them before the
        // presenter is created is fine.
        zoomInButton.setOnTouchListener(zoomInTouchListener);
        zoomOutButton.setOnTouchListener(zoomOutTouchListener);
        showUserButton.setOnClickListener(showUserClickListener);
        mapPresenter = new MapManager(mapView);

        // Runs after mapPresenter is assigned, because showLaboratoryPlacemarks returns without
        // doing anything while the presenter is null.
        showLaboratoryPlacemarks();
        return root;
    }

    @Override
    public void handleStoreEvent(AppState.StateEvent event, Bundle args) {
        switch (event) {
            // A change of the selected laboratory only updates the highlight, while a new
            // laboratory list rebuilds every placemark.
            case CHECKUP_INFO_SELECTED_LABORATORY:
                mapPresenter.refreshSelection();
                break;
            case CHECKUP_INFO_SHORT_LABORATORY_LIST:
                showLaboratoryPlacemarks();
                break;
        }
    }

    @Override
    public void refresh() {
        // Asks the host to load only while content is not yet shown.
        if (!contentShown) {
            listener.requestLoad();
        }
    }

    @Override
    public boolean shouldShowContent() {
        // Content counts as ready only when both checkupInfo and its laboratories list are
        // non-null.
        return AppState.getInstance().consultState.checkupInfo != null
                && AppState.getInstance().consultState.checkupInfo.laboratories != null;
    }

    public final void showLaboratoryPlacemarks() {
        MapManager presenter = mapPresenter;
        if (presenter != null) {
            // Clears the selection, the laboratory-to-placemark map and every map object, so a
            // rebuild never leaves placemarks from the previous list.
            presenter.selectedPlacemark = null;
            presenter.labPlacemarks.clear();
            presenter.mapView.getMap().getMapObjects().clear();
            Context context = presenter.mapView.getContext();
            if (context != null) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_map_label_selected);
                // Draws the drawable at its intrinsic size into an ARGB_8888 bitmap, which becomes
                // the presenter's defaultIcon.
                presenter.defaultIcon = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(presenter.defaultIcon);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                Checkup.Partner.MapIndicator[] indicators = Checkup.Partner.MapIndicator.values();
                // Calls loadIcon once for every MapIndicator name before any placemark is
                // added; the returned bitmaps are not used here.
                for (Checkup.Partner.MapIndicator indicator : indicators) {
                    presenter.loadIcon(indicator.name());
                }
            }
            // The presenter is passed as the collection's cluster listener and is also registered
            // as its tap listener.
            ClusterizedPlacemarkCollection collection = presenter.mapView.getMap().getMapObjects()
                    .addClusterizedPlacemarkCollection(presenter);
            collection.addTapListener(presenter);
            List<Laboratory> laboratories = AppState.getInstance().consultState.checkupInfo.laboratories;
            IconStyle style = new IconStyle();
            // An anchor of (0.5, 1.0) centers the icon horizontally and places its bottom edge on
            // the coordinate, so the pin's tip marks the laboratory.
            style.setAnchor(new PointF(0.5F, 1.0F));
            for (Laboratory laboratory : laboratories) {
                String partner = laboratory.partner;
                // partner icons are created once and cached
                ImageProvider provider = presenter.imageProviders.get(partner);
                // A partner not yet in imageProviders gets its icon built here; later laboratories
                // of that partner reuse it.
                if (provider == null) {
                    provider = ImageProvider.fromBitmap(presenter.loadIcon(partner));
                    presenter.imageProviders.put(partner, provider);
                }
                // latitude and longitude are boxed numbers, so a laboratory with a null coordinate
                // throws here when it is unboxed.
                PlacemarkMapObject placemark = collection.addPlacemark(new Point(laboratory.latitude.doubleValue(),
                        laboratory.longitude.doubleValue()), provider, style);
                // The laboratory is stored as user data so a tapped placemark can be mapped back
                // to its laboratory.
                placemark.setUserData(laboratory);
                presenter.labPlacemarks.put(laboratory, placemark);
            }
            // Groups placemarks with MapKit's clustering, using a cluster radius of 30 and a
            // minimum zoom of 10.
            collection.clusterPlacemarks(30.0, 10);
            // This is a one-shot flag. It is cleared before the camera moves, so later rebuilds,
            // such as those triggered by list events, keep the user's current view.
            if (AppState.getInstance().consultState.moveCameraToLaboratories) {
                AppState.getInstance().consultState.moveCameraToLaboratories = false;
                List<Laboratory> shownLaboratories = AppState.getInstance().consultState.checkupInfo.laboratories;
                if (shownLaboratories.size() == 1) {
                    Laboratory laboratory = shownLaboratories.get(0);
                    presenter.zoomTo(new Point(laboratory.latitude.doubleValue(), laboratory.longitude.doubleValue()));
                } else if (shownLaboratories.size() > 1) {
                    // maxLatitude starts at -91, which no real latitude can have, so it marks the
                    // bounds as unset until the first laboratory fills in all four values. The
                    // other starting values are overwritten at that point.
                    double maxLongitude = -1.0;
                    double minLatitude = -1.0;
                    double maxLatitude = -91.0;
                    double minLongitude = -1.0;
                    for (Laboratory laboratory : shownLaboratories) {
                        // the first laboratory initialises the bounds
                        if (maxLatitude < -90.0) {
                            maxLatitude = laboratory.latitude;
                            minLatitude = laboratory.latitude;
                            maxLongitude = laboratory.longitude;
                            minLongitude = laboratory.longitude;
                            continue;
                        }
                        if (maxLatitude < laboratory.latitude) {
                            maxLatitude = laboratory.latitude;
                        }
                        if (minLatitude > laboratory.latitude) {
                            minLatitude = laboratory.latitude;
                        }
                        if (minLongitude > laboratory.longitude) {
                            minLongitude = laboratory.longitude;
                        }
                        if (maxLongitude < laboratory.longitude) {
                            maxLongitude = laboratory.longitude;
                        }
                    }
                    // The margin is 20% of the larger span. For example, laboratories at (55.0,
                    // 37.0) and (56.0, 38.0) both span 1.0, giving a margin of 0.2 and a box from
                    // (54.8, 36.8) to (56.2, 38.2).
                    double margin = Math.max(maxLongitude - minLongitude, maxLatitude - minLatitude) * 0.2;
                    BoundingBox box = new BoundingBox(new Point(minLatitude - margin, minLongitude - margin),
                            new Point(maxLatitude + margin, maxLongitude + margin));
                    com.yandex.mapkit.map.Map map = presenter.mapView.getMap();
                    // cameraPosition(box) computes a camera that fits the padded box, and move
                    // applies it.
                    map.move(map.cameraPosition(box));
                }
            }
            // Called last, after every placemark for the new list is in labPlacemarks and
            // selectedPlacemark has been reset.
            presenter.refreshSelection();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof Listener)) {
            throw new RuntimeException(context + " must implement LaboratoryMapFragment.Listener");
        }
        listener = (Listener) context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs only when content was shown and a presenter exists. It stops the map view and
        // MapKit first, then drops the map view reference.
        if (contentShown && mapPresenter != null) {
            mapPresenter.mapView.onStop();
            MapKitFactory.getInstance().onStop();
            mapPresenter.mapView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loads data on start only while content is not yet shown.
        if (!contentShown) {
            refresh();
        }
    }

    @Override
    public void onStateChanged(AppState.StateEvent event, Bundle args) {
        if (event == AppState.StateEvent.CHECKUP_INFO_SHORT_LABORATORY_LIST) {
            // A new laboratory list reruns the content setup before the base class handles the
            // same event.
            refreshContent(NavigationAction.Screen.NO_CODE);
        }
        super.onStateChanged(event, args);

    }

}
