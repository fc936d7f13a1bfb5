package br.com.mv.checkin.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the last fix in CURRENT_LOCATION, shared by all screens, and runs the callback set by
 * onLocationChangedCallback after each new fix.
 */
public class MainLocationListener implements LocationListener {

    public static Location CURRENT_LOCATION;

    private Runnable callback;

    public void onLocationChangedCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public void onLocationChanged(Location location) {
        CURRENT_LOCATION = location;
        if (callback != null) {
            callback.run();
        }
    }

    // Older Android versions have no default bodies for these three.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
