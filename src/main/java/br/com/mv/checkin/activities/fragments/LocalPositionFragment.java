/*
 * Shows two buttons that hand off to other apps using the unit details in a CheckinData object
 * supplied through setData: one opens the phone dialer with the unit's number and the other opens
 * a map at its coordinates. Buttons are wired in onStart and read the data only when clicked, so
 * setData can be called any time before the user taps. A click does nothing when no data is set or
 * the needed fields are empty.
 */
package br.com.mv.checkin.activities.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.com.mv.checkin.R;
import br.com.mv.checkin.model.CheckinData;

import java.util.Locale;

public class LocalPositionFragment extends Fragment {

    private Button mapsButton;
    private Button callButton;
    private OnFragmentInteractionListener mListener;
    /**
     * Supplied by the caller through setData and read at click time rather than when the buttons
     * are wired.
     */
    private CheckinData data;

    public LocalPositionFragment() {
    }

    public void setData(CheckinData data) {
        this.data = data;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Wired in onStart because the view returned by onCreateView exists by then.
        initButtons();
    }

    private void initButtons() {
        callButton = (Button) getView().findViewById(R.id.goto_calling_btn);
        mapsButton = (Button) getView().findViewById(R.id.goto_map_btn);
        callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialer opens only when data is set and the phone string is non-empty.
                if (data != null && !data.unitPhone.isEmpty()) {
                    callToNumber(data.unitPhone);
                }
            }
        });
        mapsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The map opens only when both coordinate strings are non-empty.
                if (data != null && !data.unitLat.isEmpty() && !data.unitLon.isEmpty()) {
                    float lat = Float.parseFloat(data.unitLat);
                    float lon = Float.parseFloat(data.unitLon);

                    gotoMap(lat, lon);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_local_position, container, false);
    }

    /**
     * Forwards the Uri only while a listener is set, and onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void callToNumber(String phone) {
        // ACTION_DIAL fills in the dialer without placing the call. A "+" is prepended, so a
        // stored "123" becomes "tel:+123".
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+" + phone, null));
        startActivity(intent);
    }

    private void gotoMap(float latitude, float longitude) {
        // Locale.ENGLISH keeps a decimal point instead of a comma, so -23.5 and 46.6 become
        // "geo:-23.500000,46.600000".
        String url = String.format(Locale.ENGLISH, "geo:%f,%f", latitude, longitude);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
