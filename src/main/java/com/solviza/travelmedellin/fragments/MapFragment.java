package com.solviza.travelmedellin.fragments;

import android.Manifest;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.solviza.travelmedellin.R;
import com.solviza.travelmedellin.sites.Site;
import com.solviza.travelmedellin.sites.SiteRegistry;

import java.util.ArrayList;

/**
 * Map screen. It asks the activity for sites around the camera centre through MapListener, then
 * draws them as markers.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback
{
    View rootView;
    MapView mapView;
    GoogleMap map;
    public int idleCount;
    private MapListener callbacks;
    private Context context;
    /**
     * These fields are static, so they are shared by every MapFragment instance and outlive a
     * recreated fragment.
     */
    static Polygon localityOutline;
    static Marker addressMarker;
    public static Marker locationMarker;
    static ArrayList<Marker> markers = new ArrayList<>();

    public String logTag = "travelmedellin";
    /**
     * Kept as strings because they come in as string arguments and go out as strings to
     * onSearchRequested. onCreate replaces them when arguments exist.
     */
    String latitude = "6.2327259";
    String longitude = "-75.5746303";
    String distanceKm = "1";
    String zoom = "5";

    /**
     * moving and idleCount together decide when camera changes trigger a new site request; see the
     * camera change listener.
     */
    public Boolean moving = false;
    public Boolean addressVisible = false;
    /**
     * When set, the next paintSitesOnMap call draws pendingQuery as a locality outline and then
     * clears both fields.
     */
    public boolean pendingRedraw = false;
    public String pendingQuery = "";
    boolean addressShown = false;


    // Mantiene el estado de la camara
    CameraPosition savedCameraPosition;

    public MapFragment(){
    }

    /**
     * El fragmento se crea con tres parametros
     * @param param1 Params.
     * @param param2 Params.
     * @param param3 Params.
     * @return
     */
    public static MapFragment newInstance(String param1, String param2, String param3){
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        args.putString("param3", param3);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns a bounds builder that includes every site. For an empty list it returns the builder
     * with no points, and build() on that throws IllegalStateException.
     */
    public LatLngBounds.Builder paintSitesOnMap(ArrayList<Site> listSiteSearch){

        Log.d(logTag,"pintaPuntosEnMapa()");

        // limpia los marcadores del mapa si los hay
        map.clear();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (listSiteSearch.isEmpty()) {
            return  builder;
        }

        // pinta les puntos en el mapa
        for(int i = 0; i < listSiteSearch.size(); i++){
            Site siteSearch = listSiteSearch.get(i);

            BitmapDescriptor useMarkerIcon = BitmapDescriptorFactory.fromResource(SiteRegistry.iconForCategory(siteSearch.category));

            // Pinta una marca por cada lugar en la lista
            Marker marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(siteSearch.location.getLatitude(), siteSearch.location.getLongitude()))
                .title(siteSearch.name)
                .snippet(siteSearch.summary)
                .icon(useMarkerIcon));
            siteSearch.setMarkerId(marker.getId());

            if(i == 0){
                // posicion inicial de la camara
                CameraUpdate cameraUpdate =
                CameraUpdateFactory.newLatLngZoom(new LatLng(siteSearch.location.getLatitude(), siteSearch.location.getLongitude()), 19);
            }

            // Every site is added to the bounds, so a camera fit on the result shows all markers.
            builder.include(new LatLng(siteSearch.location.getLatitude(), siteSearch.location.getLongitude()));
        }

        // The outline is drawn after the markers. pendingQuery must use paintLocality's "longitude
        // latitude,..." format.
        if (pendingRedraw){
            // limpia marcadores activos del mapa
            clearMarkers();
            paintLocality(pendingQuery,"");

            pendingRedraw = false;
            pendingQuery = "";
        }


        return builder;
    }

    /**
     * Needs callbacks. Sends the current centre, the radius in km and the rounded zoom, all as
     * strings.
     */
    public void requestSites(){
        callbacks.onSearchRequested(latitude, longitude, distanceKm, zoom);
    }

    /**
     * Se ejecuta cuando se crea el mapa
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        Log.d(logTag,"onMapReady() ");

        // rootView exists here because getMapAsync is only called from onCreateView after
        // inflation.
        this.context = rootView.getContext();

        map = googleMap;
        map.getUiSettings().setCompassEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);

        // re-activa la localización del usuario
        // permite activar mis coordenadas

        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // sin permisos de localización no se muestra mi ubicación; el resto del mapa sí se configura
        } else {
            map.setMyLocationEnabled(true);
        }

        // Activar evento
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener()
        {
            @Override
            public void onInfoWindowClick(Marker marker)
            {
                Log.d(logTag,marker.getId() + " " + marker.getTitle());
                if(addressVisible){
                    reloadSites();
                }
            }
        });


        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
        {
            @Override
            public void onCameraChange(CameraPosition cameraPosition)
            {
                // obtiene la localización de una esquina del mapa
                LatLng farRightBottomMap = map.getProjection().getVisibleRegion().farRight;
                Location locationLeft = new Location("esquina");
                locationLeft.setLatitude(farRightBottomMap.latitude);
                locationLeft.setLongitude(farRightBottomMap.longitude);

                LatLng center = cameraPosition.target;
                Location location2 = new Location("centro");
                location2.setLatitude(center.latitude);
                location2.setLongitude(center.longitude);

                // Centro anterior del mapa

                Location location3 = new Location("centro");
                // The previous centre must be read before latitude and longitude are overwritten
                // below, or the moved distance would always be 0.
                location3.setLatitude(Double.parseDouble(latitude));
                location3.setLongitude(Double.parseDouble(longitude));

                // obtiene la distancia en metros desde el centro anterior hasta
                // el centro actual del mapa

                Float distance = location3.distanceTo(location2); // distancia desde el centro anterior
                                                               // hasta el nuevo centro

                // distancia en km desde la esquina hasta el nuevo centro del mapa
                Float distance2 = locationLeft.distanceTo(location2) / 1000;

                // Radius is km from the far-right-bottom corner to the new centre. For example, a
                // corner 1500 m away gives "1.5".
                distanceKm = Float.toString(distance2);
                latitude = Double.toString(center.latitude);
                longitude = Double.toString(center.longitude);

                // Rounded so zoom stays an integer string; 14.6 becomes "15".
                int zoomLevels = Math.round(cameraPosition.zoom);

                zoom = Integer.toString(zoomLevels);

                String newLocation = "Moviendo a : " + center.latitude + " " + center.longitude + " " + zoomLevels;

                // Mueve el mapa
                if (!moving){
                    if (!addressVisible){
                        // While idle and with no address marker shown, sites are fetched when the
                        // centre moves over 400 m, or after more than 4 smaller non-zero moves.
                        if (distance > 400 || idleCount > 4){
                            requestSites();
                        }else{
                            if (distance != 0){
                                idleCount++;
                            }
                        }
                    }
                }else{
                    // se mueve la camara
                    idleCount++;
                    // While moving, more than 3 camera changes set moving back to false.
                    if (idleCount > 3){
                        moving = !moving;
                    }
                }

                String text = getResources().getString(R.string.lbMenuAddSite);
                // While the location marker is shown, it is redrawn at the new centre on every
                // camera change.
                if(addressShown){
                    paintLocation(center.latitude, center.longitude, text);
                }
            }
        });

        // A rebuilt view restores the old camera and tells the activity, without requesting sites
        // again.
        if (savedCameraPosition != null){

            Log.d(logTag, "si hay _savedCameraPosition ");

            // restaura la posición del mapa

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                    savedCameraPosition.target,
                    savedCameraPosition.zoom);

            map.moveCamera(cameraUpdate);

            // notifica a la actividad que se restauró la posición del mapa
            callbacks.onMapRestored();

        }else{
            // Only the exact string "0" skips the move; "0.0" still moves. The arguments must be
            // numeric strings, or valueOf throws.
            if (!"0".equals(latitude) && !"0".equals(longitude)){
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(
                                Double.valueOf(latitude),
                                Double.valueOf(longitude)),
                                Float.valueOf(zoom));

                map.moveCamera(cameraUpdate);
                Log.d(logTag, "Moviendo cámara a : " + latitude + " - " + longitude);
            }

            // First search for a fresh view, using the argument or default centre.
            requestSites();
        }
    }

    /**
     * Mueve la cámara hacia las coordenadas indicadas con un zoom de 12
     */
    public void moveCamera(Double lat, Double lng)
    {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng),12);
        map.animateCamera(cameraUpdate);
    }

    /**
     * Pinta une marca con la dirección encontrada
     * @param latitud
     * @param longitud
     * @param addressName
     */
    public void paintAddress(Double latitud, Double longitud, String addressName)
    {
        Log.d(logTag,"pintaDireccion()");

        // si hay una marca anterior de marca de dirección la elimina
        if (addressMarker != null) {
            addressMarker.remove();
        }

        // crea una marca que muestra el punto hallado por la busqueda
        LatLng address = new LatLng(latitud,longitud);

        addressMarker = map.addMarker(new MarkerOptions()
                .position(address)
                .title(addressName));
        // muestral la descripción de la dirección
        addressMarker.showInfoWindow();

        // mueve el mapa hacia la dirección indicada por el usuario
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.newLatLngZoom(new LatLng(latitud,longitud),17);
        map.animateCamera(cameraUpdate);
    }

    /**
     * Pinta el contorno de la localidad en el mapa
     * @param path puntos "longitud latitud" separados por comas
     * @param name
     */
    public void paintLocality(String path, String name)
    {
        Log.d(logTag, "pintaLocalidad()");

        // si hay un contorno anterior lo elimina
        if (localityOutline != null) {
            localityOutline.remove();
        }

        PolygonOptions outlineOptions = new PolygonOptions();
        // Example: "-75.57 6.23,-75.58 6.24" gives two vertices. A point without a space throws
        // ArrayIndexOutOfBoundsException; a non-number throws NumberFormatException.
        String[] latlon = path.split(",");

        for (String point : latlon) {
            String[] latlong =  point.split(" ");
            // Each point lists longitude first, then latitude.
            double longitude = Double.parseDouble(latlong[0]);
            double latitude = Double.parseDouble(latlong[1]);

            outlineOptions.add(new LatLng(latitude, longitude));
        }

        outlineOptions.strokeColor(Color.RED);
        outlineOptions.fillColor(Color.TRANSPARENT);

        // pinta el contorno
        localityOutline = map.addPolygon(outlineOptions);
    }

    /**
     * The marker is toggled before the coordinates are reported, so the activity sees the state
     * after the toggle.
     */
    public void reloadSites(){
        // muestra u oculta el marcador de la dirección o lugar
        // indicado por el usuario en el mapa
        toggleAddressMarker();

        // notifica a la actividad las coordenadas actuales del mapa
        callbacks.onCoordinatesChanged(latitude,longitude);
    }

    /**
     * coloca la marca en una dirección en el mapa
     * @param latitud
     * @param longitud
     * @param addressName
     */
    public void paintLocation(Double latitud, Double longitud, String addressName)
    {
        Log.d(logTag,"pintaLocacion()");

        // si hay una marca anterior de marca de dirección la elimina

        if (locationMarker != null) locationMarker.remove();

        // crea una marca que muestra el punto hallado por la busqueda
        LatLng address = new LatLng(latitud,longitud);

        locationMarker = map.addMarker(new MarkerOptions()
                .position(address)
                .title(addressName));

        locationMarker.showInfoWindow();
    }


    /**
     * Elimina los marcadores que se colocaron en el mapa
     */
    public void clearMarkers(){
        // limpia marcadores activos del mapa
        for(Marker marker : markers) {
            marker.remove();
        }

        // elimina marca de dirección encontrada si la hay
        if (locationMarker != null) {
            locationMarker.remove();
        }
    }

    /**
     * Limpia el mapa
     */
    public void clearMap(){
        map.clear();
    }

    /**
     * oculta o muestra la marca que indica la dirección con
     * la que se hizo el rastreo
     */
    public void toggleAddressMarker(){

        // addressVisible ends true exactly when the location marker was just drawn. While it is
        // true, camera changes do not request sites and marker events call reloadSites.
        Boolean canChange;

        if (addressShown){
            if (locationMarker != null) locationMarker.remove();
            canChange = false;
        }else{
            String text = getResources().getString(R.string.lbMenuAddSite);
            paintLocation(Double.valueOf(latitude), Double.valueOf(longitude), text);
            canChange = true;
        }

        addressVisible = canChange;

        addressShown = !addressShown;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only when the context implements MapListener. onCreateView casts again and
        // overwrites this value.
        if (context instanceof MapListener) {
            callbacks = (MapListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            latitude = getArguments().getString("param1");
            longitude = getArguments().getString("param2");
            zoom = getArguments().getString("param3");

            Log.d(logTag,"En el onCreate() recibo : " + getArguments().getString("param1") + "- " + getArguments().getString("param2"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        try{
            // A failed cast is ignored and leaves whatever onAttach set.
            callbacks = (MapListener) getActivity();
        }catch(ClassCastException e){
        }

        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        mapView = (MapView) rootView.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        // onMapReady runs later, after the view is returned; map is null until then.
        mapView.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();

        // Saved here so onMapReady can restore the camera when the view is rebuilt. There is no
        // camera to save while onMapReady has not run yet.
        if (map != null) {
            savedCameraPosition = map.getCameraPosition();
        }
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // After detach, requestSites, reloadSites and the camera listener's search must not run,
        // since they use callbacks.
        callbacks = null;
    }

    @Override
    public void onLowMemory(){
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause(){
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }

    public interface MapListener{
        // solicita lugares alrededor de las coordenadas indicadas
        void onSearchRequested(String lat, String lon, String radius, String zoom);

        // reacciona movimiento del mapa
        void onCoordinatesChanged(String lat, String lon);

        // mensaje del mapa cuando se restaura la posición del mapa
        void onMapRestored();
    }

}
