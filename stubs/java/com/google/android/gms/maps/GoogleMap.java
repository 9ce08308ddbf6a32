// Stand-in for Google Maps' GoogleMap. Google Maps needs Google Play services, which these machines
// lack.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map itself. It keeps the markers, polygons and camera it is given and draws nothing. Camera
 * moves take effect at once and are reported to the camera listener afterwards on the main thread,
 * as the real map reports them once a move has ended.
 */
public final class GoogleMap {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private float maxZoom = 21;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraChangeListener cameraChangeListener;

    GoogleMap() {
    }

    /** Posts the callback with this map on the main thread (getMapAsync of the fragment and view). */
    void handTo(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(GoogleMap.this);
            }
        });
    }

    /** Returns the map's control and gesture settings. */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Shows or hides the device's own position on the map. */
    public void setMyLocationEnabled(boolean enabled) {
        // Only stored here, while Play services' GoogleMap throws SecurityException when the app
        // lacks location permission.
        myLocationEnabled = enabled;
    }

    /** Caps the zoom level the camera may reach. */
    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
    }

    /**
     * Adds a marker.
     *
     * @param options where it stands and how it looks
     * @return the marker, the same instance later handed to the listeners
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /**
     * Adds a closed shape.
     *
     * @param options its corners and outline
     * @return the polygon
     */
    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    /** Removes every marker and polygon. */
    public void clear() {
        markers.clear();
        polygons.clear();
    }

    /** Returns where the camera is now. */
    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera at once. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition moved = update.applyTo(camera);
        camera = new CameraPosition(moved.target, Math.min(moved.zoom, maxZoom));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(camera);
                }
            }
        });
    }

    /** Moves the camera; the stand-in draws nothing, so there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Sets who supplies the views of the info windows. */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Sets who is told when an info window is tapped. */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Sets who is told after the camera has moved. */
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /**
     * Does what a user does by tapping the marker at the given point and then its info window:
     * the window's view is asked of the adapter, then the click listener gets the marker.
     *
     * @param position where the marker stands
     * @return false when no marker stands there
     */
    public boolean clickInfoWindow(LatLng position) {
        // Play services' GoogleMap has no such method. This one walks a copy of the markers, so a
        // listener may add or clear markers during the walk, and the first marker whose position
        // equals the point wins.
        for (Marker marker : new ArrayList<>(markers)) {
            if (marker.getPosition().equals(position)) {
                if (infoWindowAdapter != null && infoWindowAdapter.getInfoWindow(marker) == null) {
                    infoWindowAdapter.getInfoContents(marker);
                }
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
                return true;
            }
        }
        return false;
    }

    /** Supplies the view of a marker's info window. */
    public interface InfoWindowAdapter {

        /** Returns the whole window, or null for the default frame around getInfoContents. */
        View getInfoWindow(Marker marker);

        /** Returns the contents inside the default frame, or null for title and snippet. */
        View getInfoContents(Marker marker);
    }

    /** Told when an info window is tapped. */
    public interface OnInfoWindowClickListener {

        /** Called with the marker whose window was tapped. */
        void onInfoWindowClick(Marker marker);
    }

    /** Told after the camera has moved. */
    public interface OnCameraChangeListener {

        /** Called with the camera's new position. */
        void onCameraChange(CameraPosition position);
    }
}
