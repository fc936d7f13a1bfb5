/*
 * Shows a fixed list of two urgency units, lets a row dial the unit's phone or open the map at its
 * coordinates, and tries to read the device's last known location to hand to the map. onCreate
 * fills the list and sets the adapter, then fetches the location at once or first shows a warning
 * dialog when neither location permission is held. The dialog's yes button calls getLocation,
 * which asks for both permissions under request code 1015. onRequestPermissionsResult reads that
 * answer, fetching the location on grant and showing the dialog again on denial. mapPosition
 * forwards the location field, which stays null until a last known fix has been read.
 */
package br.com.mv.checkin.activities.screens;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import br.com.mv.checkin.MapActivity;
import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.components.CompleteItemListView;
import br.com.mv.checkin.adapter.IUnitListViewListener;
import br.com.mv.checkin.adapter.UnitListAdapter;
import br.com.mv.checkin.util.Util;
import br.com.mv.checkin.view.UnitItemListView;

import java.util.ArrayList;
import java.util.List;

public class UnitListScreenActivity extends GeneralListScreenActivity implements IUnitListViewListener {

    private List<UnitItemListView> itemsList = new ArrayList<UnitItemListView>();
    /**
     * Written only by getLocation, and only while a location permission is held. It stays null
     * before that, or when the system has no last known fix for the chosen provider.
     */
    public Location location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_list_screen);
        initScreen();
        // The list is filled before it is handed to the adapter, so the first draw already has
        // both units.
        initItems();
        setAdapter(itemsList);

        // The dialog appears only when both permissions are missing; holding either one goes
        // straight to getLocation.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            checkPermissionLocation();
        } else {
            getLocation();
        }
    }

    /**
     * The message warns that the location cannot be found unless GPS use is allowed, and asks
     * whether to continue. Yes leads to getLocation, which raises the system permission request.
     * No only closes the dialog, so location stays null and the map receives null.
     */
    private void checkPermissionLocation(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(br.com.mv.checkin.R.string.alert_warning_title);
        builder.setMessage("Não será possível identificar sua localização caso não autorize o uso do GPS!\nVocê deseja continuar?");
        builder.setPositiveButton(br.com.mv.checkin.R.string.yes, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
                getLocation();
            }
        });

        builder.setNegativeButton(br.com.mv.checkin.R.string.no, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id){
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Only request code 1015, the one getLocation uses, is handled. Only the first result is
     * checked, which is coarse location given the order in that request. A denial shows the
     * warning dialog again, so the cycle repeats until the user picks no or grants.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1015: {
                if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else {
                    checkPermissionLocation();
                }
                return;
            }
        }
    }

    /**
     * Returns the field rather than a fresh value. When this call only starts a permission
     * request, the result is whatever location held before, possibly null.
     */
    private Location getLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        Criteria criteria = new Criteria();
        // Below Honeycomb the Criteria keeps its defaults, so getBestProvider is not narrowed by
        // accuracy or required fields there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            criteria.setSpeedAccuracy(Criteria.ACCURACY_HIGH);
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(true);
            criteria.setBearingRequired(true);
            criteria.setSpeedRequired(true);
        }

        // false lets getBestProvider pick a provider even if it is currently disabled.
        String provider = locationManager.getBestProvider(criteria, false);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous; the answer arrives later in onRequestPermissionsResult
            // with code 1015.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1015);
        } else {
            location = locationManager.getLastKnownLocation(provider);
        }
        return location;
    }

    private void initItems() {

        UnitItemListView item = new UnitItemListView();
        item.setTitle("");
        item.setService("Liberdade");
        item.setDescription("Mais de 1500m² dedicados a atendimentos de urgência e emergência. Pronto-socorro com retaguarda nas áreas de Cardiologia, Neurologia e Ortopedia.");
        item.setAddress("Rua Exemplo, 100 - Centro \nCEP 00000-001 - Cidade Exemplo - SP");
        item.setPhone("(00) 0000-0001");
        item.setCompletedPhone("550000000001");
        item.setLatPosition(-23.558016f);
        item.setLonPosition(-46.634880f);

        UnitItemListView item2 = new UnitItemListView();
        item2.setTitle("");
        item2.setService("Morumbi");
        item2.setDescription("Infraestrutura para atendimentos de urgência e emergência (adulto e pediátrico). Referência em Cardiologia, Neurologia, Pediatria e Urologia.");
        item2.setAddress("Rua Modelo, 200 - Jardim \nCEP 00000-002 - Cidade Exemplo - SP");
        item2.setPhone("(00) 0000-0002");
        item2.setCompletedPhone("550000000002");
        item2.setLatPosition(-23.585714f);
        item2.setLonPosition(-46.717705f);

        itemsList.add(item);
        itemsList.add(item2);
    }

    private void setAdapter(List<UnitItemListView> plansList) {
        // lv comes from GeneralListScreenActivity; this activity is passed as the adapter's
        // IUnitListViewListener.
        lv.setAdapter(new UnitListAdapter(this, plansList));
    }

    @Override
    public void callNumber(String number) {
        // Dialing is left entirely to Util.callHandler, with this activity as the context.
        Util.callHandler(this, number);
    }

    @Override
    public void mapPosition(String title, float lat, float lon) {

        List<CompleteItemListView> itemsCompleteItemListViews = new ArrayList<CompleteItemListView>();

        // Wraps the coordinates and title in the object that MapActivity receives under the extra
        // "item". The location extra may be null, as described on the location field.
        CompleteItemListView complete = new CompleteItemListView();

        complete.setLa(lat);
        complete.setLo(lon);
        complete.setTitle(title);

        itemsCompleteItemListViews.add(complete);

        Intent it = new Intent(this, MapActivity.class);
        it.putExtra("item", complete);
        it.putExtra("location", this.location);
        it.putExtra("urgencyService", title);

        startActivity(it);
    }

}
