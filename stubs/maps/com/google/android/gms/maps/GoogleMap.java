// Stand-in for Google Maps' GoogleMap, not the real library: it draws nothing and keeps the
// markers, polygons, camera and listeners as plain state. A pan is a camera move (a or b), and a
// tap on a marker's info window is a call to the registered listener.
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
    public b infoWindowClickListener;
    public OnCameraChangeListener cameraChangeListener;
    private final UiSettings uiSettings = new UiSettings();
    private int nextId;

    public interface b {
        void a(Marker marker);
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

    /** Clears the map. */
    public void b() {
        markers.clear();
        polygons.clear();
    }

    public UiSettings c() {
        return uiSettings;
    }

    /** My-location layer. */
    public void a(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** Info-window click listener. */
    public void a(b listener) {
        infoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Projection d() {
        return new Projection(camera);
    }

    /** Moves the camera. */
    public void a(CameraUpdate update) {
        camera = new CameraPosition(update.target, update.zoom);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** Animates the camera: the stand-in ends the animation at once. */
    public void b(CameraUpdate update) {
        a(update);
    }

    public CameraPosition a() {
        return camera;
    }
}
