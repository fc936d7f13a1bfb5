/*
 * Wraps the platform LocationManager in a lazily created singleton. It checks location
 * permissions, reads cached fixes, starts and stops location updates, and prompts the user when
 * location is switched off. Updates from the network and GPS providers both go to one shared
 * MainLocationListener, and getCurrentLocation reads its static CURRENT_LOCATION back.
 * getLastKnownLocation or startListeningLocation assign locationManager, so one of them has to run
 * before isLocationActive or stopListeningLocation, which use that field.
 */
package br.com.mv.checkin.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import br.com.mv.checkin.R;

public class LocationUtil {

    // The minimum distance to change Updates in meters
    private static final float MIN_DISTANCE = 10;
    // The minimum time between updates in milliseconds
    private static final long MIN_UPDATE_TIME = 200;
    /**
     * Request code passed to ActivityCompat.requestPermissions, so the activity's
     * permission-result callback can recognise the answer to this prompt.
     */
    public static final int LOCATION_REQUEST_CODE = 123;

    /**
     * A single listener is registered with both providers and receives the onChangedLocation
     * callback, so one removeUpdates call detaches it from every provider.
     */
    private MainLocationListener locationListener = new MainLocationListener();
    /**
     * Stays null until getLastKnownLocation or startListeningLocation has fetched the system
     * service.
     */
    private LocationManager locationManager;

    private static LocationUtil instance;
    /**
     * Static so the click handlers built in showActivateDialog can dismiss the dialog; each call
     * to that method replaces it with the newest dialog.
     */
    private static AlertDialog alert;

    public static LocationUtil getInstance() {
        if (instance == null) {
            instance = new LocationUtil();
        }

        return instance;
    }

    private LocationUtil() {
    }

    /**
     * Reads the static value kept by MainLocationListener instead of querying the system, so it
     * only reflects updates that listener has already received.
     */
    public Location getCurrentLocation() {
        return MainLocationListener.CURRENT_LOCATION;
    }

    /**
     * Prefers the network provider's cached fix and falls back to GPS only when that is null. A
     * SecurityException from a missing permission is logged and yields null.
     */
    public Location getLastKnownLocation(Activity activity) {
        Location location = null;
        try {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null)
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return location;
    }

    /**
     * Registers the shared listener with network and GPS, each limited to one update per 200 ms
     * and only after a 10 m move. Both calls share one try block, so a SecurityException on the
     * network call also skips the GPS registration.
     */
    public void startListeningLocation(Activity activity) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_UPDATE_TIME, MIN_DISTANCE, locationListener);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_UPDATE_TIME, MIN_DISTANCE, locationListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * When either permission is missing, the check below also fires the system request. A false
     * result therefore means a prompt is already showing, and its answer arrives with
     * LOCATION_REQUEST_CODE.
     */
    public boolean hasLocationPermissions(Activity activity) {
        final int locationFinePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        final int locationCoarsePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);

        return checkLocationPermissions(locationFinePermission, locationCoarsePermission, activity);
    }

    public void onChangedLocation(Runnable callbackLocation) {
        locationListener.onLocationChangedCallback(callbackLocation);
    }

    /**
     * The dialog and the return value are decided separately. On KitKat and later the prompt
     * depends on the secure LOCATION_MODE setting and offers a settings shortcut. On older
     * releases it depends on both providers being disabled and shows a generic error. The returned
     * value comes only from the two provider flags.
     */
    public boolean isLocationActive(Activity activity) {

        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        int locationMode = getLocationMode(activity);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                showActivateDialog(activity.getString(R.string.location_must_be_active), activity);
            }
        } else {
            if (!gps_enabled && !network_enabled) {
                showErrorDialog(activity.getString(R.string.location_must_be_active), activity);
            }
        }

        if(gps_enabled || network_enabled){
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Yields -1 when the setting is not found. -1 differs from LOCATION_MODE_OFF, so no activation
     * dialog follows in that case.
     */
    private int getLocationMode(Activity activity) {
        int locationMode = -1;
        try {
            locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return locationMode;
    }

    private void showErrorDialog(String messageText, final Activity activity) {
        Util.alertMessage(500, messageText, activity);
    }

    /**
     * The dialog is not cancelable, so only its two buttons close it. The positive button opens
     * the system location source settings before dismissing.
     */
    private void showActivateDialog(String messageText, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(messageText).setTitle("Ativar localização")
                .setCancelable(false)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(myIntent);
                        alert.dismiss();
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alert.dismiss();
                    }
                });

        // Stored in the static field before show(), because the click handlers run later and
        // dismiss whatever that field holds.
        alert = builder.create();
        alert.show();
    }

    public void stopListeningLocation() {
        try {
            locationManager.removeUpdates(locationListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fine and coarse permissions must be granted. If only one is, both are requested again
     * and false is returned.
     */
    private boolean checkLocationPermissions(int locationFinePermission, int locationCoarsePermission, Activity activity) {
        final boolean hasPermission = ((locationFinePermission == PackageManager.PERMISSION_GRANTED) && (locationCoarsePermission == PackageManager.PERMISSION_GRANTED));
        if (!hasPermission) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST_CODE);
        }

        return hasPermission;
    }
}
