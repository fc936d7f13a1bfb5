/*
 * Receives Firebase instance-token refresh callbacks: onTokenRefresh reads the current token from
 * FirebaseInstanceId, writes it to the debug log under TAG, then hands it to
 * sendRegistrationToServer.
 */
package br.com.mv.checkin.message;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CheckinFirebaseInstanceIDService extends FirebaseInstanceIdService{

    private static final String TAG = "CheckinFirebaseInstanceIDService";

    @Override public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // Add custom implementation, as needed.
    }
}
