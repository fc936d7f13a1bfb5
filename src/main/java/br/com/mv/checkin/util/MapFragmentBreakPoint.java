/*
 * Shows a list of items as pins on a Google map and points the camera at a given location, the
 * first item, or a fixed fallback point. The list and location are put in the fragment arguments,
 * so a fragment rebuilt by the system with the empty constructor gets them back in onCreate.
 * onCreate then asks for the map asynchronously, and onMapReady does all the drawing once the map
 * exists.
 */
package br.com.mv.checkin.util;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.CompleteItemListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.Serializable;
import java.util.List;

@SuppressLint("ValidFragment")
public class MapFragmentBreakPoint extends SupportMapFragment implements OnMapReadyCallback {

    //classe da lista de items
    private List<CompleteItemListView> itemMap;
   //variavel gloal da inicialização
    private  boolean flagLocation;
    // colocar o zoom padrão

    private int zoom = 12;

    //classe global do google map
    private GoogleMap mMap;

    //variavel global da localização
    private Location location;

    //instanciamento das classe no construtor marcador
    public MapFragmentBreakPoint(List<CompleteItemListView> item, Location location) {
        itemMap = item;
        this.location = location;
        Bundle args = new Bundle();
        // The cast requires the caller's list to be Serializable, for example an ArrayList,
        // otherwise a ClassCastException is thrown here.
        args.putSerializable("items", (Serializable) item);
        args.putParcelable("location", location);
        setArguments(args);
    }

    //recriado pelo sistema (rotação, restauração): a lista e a localização vêm dos argumentos
    public MapFragmentBreakPoint() {
    }

   //criação do fragment
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the list and location from the arguments, which is what lets the empty
        // constructor produce a working fragment.
        itemMap = (List<CompleteItemListView>) getArguments().getSerializable("items");
        location = getArguments().getParcelable("location");
        // The map arrives later through onMapReady, which is where markers and camera are set.
        getMapAsync(this);
    }
    //Map
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        //imagem google maps
        for (CompleteItemListView item : itemMap) {
            // An item is pinned only when both latitude and longitude are non-zero; a zero in
            // either is treated as having no position.
            if (item.getLa() != 0 && item.getLo() != 0) {

                LatLng mv = new LatLng(item.getLa(), item.getLo());
                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(mv));
                marker.setTitle(item.getTitle());
                marker.setSnippet(item.getDescription());
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_map_unit));
                // Each marker opens its info window as it is added, but the map shows one info
                // window at a time, so the last pinned item's window stays open.
                marker.showInfoWindow();
            }
            // verificação da localização atual
            if (location == null && !flagLocation) {
                flagLocation = true;
            } else if (location != null) {

            }
        }

        LatLng latLng;

        // condicional verificando a localização atual para colocar na camera
        if (location != null) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
        } else if (itemMap.isEmpty() || (itemMap.get(0).getLa() == 0 && itemMap.get(0).getLo() == 0)) {
            latLng = new LatLng(-14.235004, -51.925280);
            // Overwrites the field, so the wider zoom stays in effect if onMapReady runs again on
            // this instance.
            zoom = 3;
        } else {
            latLng = new LatLng(itemMap.get(0).getLa(), itemMap.get(0).getLo());
        }

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

}
