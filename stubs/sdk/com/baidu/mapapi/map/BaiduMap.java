/* Stand-in for the Baidu Map SDK: the map a MapView shows; keeps its status and overlays, draws nothing. */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the map's state in fields and lists but draws nothing, unlike the SDK's BaiduMap, which
 * renders the map and its overlays. Camera moves, overlays, the info window and the own-position
 * settings are only stored, and marker listener callbacks run only through clickMarker.
 */
public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** How long a camera move takes, like the SDK's default animation. */
    private static final int ANIMATION_MS = 300;

    private final Handler handler = new Handler(Looper.getMainLooper());
    final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus.Builder().build();
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindow infoWindow;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private boolean myLocationEnabled;
    private boolean buildingsEnabled;
    private float maxZoom = 21, minZoom = 3;
    private final UiSettings uiSettings = new UiSettings();

    BaiduMap() {
    }

    public final MapStatus getMapStatus() {
        return status;
    }

    /** Moves the camera: the status listener hears start and change now, and finish when the move ends. */
    public final void animateMapStatus(MapStatusUpdate update) {
        // The status jumps straight to the target with its zoom clamped, for example 25 to 21, so
        // getMapStatus gives the end status at once rather than the in-between frames of an SDK
        // animation.
        MapStatus next = update.applyTo(status);
        float zoom = Math.max(minZoom, Math.min(maxZoom, next.zoom));
        status = new MapStatus.Builder(next).zoom(zoom).build();
        final MapStatus moved = status;
        // The change listener hears onMapStatusChange just once per move, not repeatedly as the
        // SDK's animation goes on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onMapStatusChangeStart(moved);
                    statusListener.onMapStatusChange(moved);
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (statusListener != null) {
                    statusListener.onMapStatusChangeFinish(moved);
                }
            }
        }, ANIMATION_MS);
    }

    public final void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * The overlay is only kept in the list; nothing appears on screen.
     */
    public final Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.getOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    /** The overlays on the map, in the order they were added. */
    public final List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    /** Taps a marker, as a user would on the map. */
    public final boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public final void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
    }

    public final void hideInfoWindow() {
        infoWindow = null;
    }

    public final void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        infoWindow = null;
    }

    /**
     * These setters only store their values; no own-position marker or building layer is drawn,
     * unlike in the SDK.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public final void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public final void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
    }

    public final void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }
}
