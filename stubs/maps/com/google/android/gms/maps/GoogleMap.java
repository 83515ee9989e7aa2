// Stand-in for Google Maps' GoogleMap, not the real library: it draws nothing and keeps the
// markers, polygons, camera and listeners as plain state. A pan is a camera move (moveCamera or
// animateCamera), and a tap on a marker's info window is a call to the registered listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polygon> polygons = new ArrayList<>();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    public boolean myLocationEnabled;
    public OnInfoWindowClickListener infoWindowClickListener;
    public OnCameraChangeListener cameraChangeListener;
    private final UiSettings uiSettings = new UiSettings();
    private int nextId;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons);
        polygons.add(polygon);
        return polygon;
    }

    public void clear() {
        markers.clear();
        polygons.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /**
     * Real projections use the view's size; this assumes one 256 px tile.
     */
    public Projection getProjection() {
        return new Projection(camera);
    }

    public void moveCamera(CameraUpdate update) {
        // Zoom is stored unclamped; the real map keeps it within its zoom limits.
        camera = new CameraPosition(update.target, update.zoom);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** Animates the camera: the stand-in ends the animation at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }
}
