package br.com.mv.checkin.util;

import android.annotation.SuppressLint;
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

@SuppressLint("ValidFragment")
public class MapaFragment extends SupportMapFragment implements OnMapReadyCallback {

    //Classe do item lista da localização 
    private CompleteItemListView itemMap;
    // pegando a longitude e latitude
    private double la,lo;
    //Instanciando a google map
    private GoogleMap mMap;

    //passando o item da lista para fazer a localização
    public MapaFragment(CompleteItemListView item) {
        itemMap = item;
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        setArguments(args);
    }

    //recriado pelo sistema (rotação, restauração): o item vem dos argumentos
    public MapaFragment() {
    }
     
     //criação da variavel para criar o map 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemMap = (CompleteItemListView) getArguments().getSerializable("item");
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        //variavel para instanciacao do mapa em view 
        mMap = googleMap;

        //instanciação da latitude e longitudel
        LatLng mv = new LatLng(itemMap.getLa(), itemMap.getLo());
        Marker marker = mMap.addMarker(new MarkerOptions().position(mv));


        // instanciação do title da imagem do google
        marker.setTitle(itemMap.getTitle());
        marker.setSnippet(itemMap.getDescription());
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_map_unit));
        marker.showInfoWindow();

        // colocando a camera na localização do item
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(itemMap.getLa(), itemMap.getLo()), 15));
    }

}
