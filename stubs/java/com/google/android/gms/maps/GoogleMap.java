// Stand-in for Google Maps' GoogleMap: keeps the markers added and the camera position, and lists the markers' titles in its fragment's view.
package com.google.android.gms.maps;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the markers as text rows instead of drawing a map; the library's GoogleMap has no
 * getMarkers.
 */
public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition;
    private LinearLayout listView;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
        markers.add(marker);
        refresh();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /**
     * This is null until moveCamera is called, whereas the library always reports the camera's
     * current position.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The markers in the order they were added. */
    public List<Marker> getMarkers() {
        return markers;
    }

    void setListView(LinearLayout listView) {
        this.listView = listView;
        refresh();
    }

    private void refresh() {
        if (listView == null) {
            return;
        }
        listView.removeAllViews();
        for (Marker marker : markers) {
            TextView line = new TextView(listView.getContext());
            String text = marker.getTitle() == null ? "" : marker.getTitle();
            if (marker.getSnippet() != null) {
                text += "\n" + marker.getSnippet();
            }
            line.setText(text);
            line.setPadding(24, 16, 24, 16);
            listView.addView(line);
        }
    }
}
