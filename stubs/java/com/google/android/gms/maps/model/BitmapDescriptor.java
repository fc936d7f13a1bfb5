// Stand-in for Google Maps' BitmapDescriptor: the marker icon, kept as a drawable resource id.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
