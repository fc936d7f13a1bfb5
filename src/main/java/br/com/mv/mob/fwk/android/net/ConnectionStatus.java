/*
 * Reports connectivity through an injected ConnectivityManager: true only when an active network
 * exists and is connected, false when there is none.
 */
package br.com.mv.mob.fwk.android.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.inject.Inject;

public class ConnectionStatus {
	@Inject private ConnectivityManager connManager;
	
	public boolean isConnected() {
		NetworkInfo connNetInfo = connManager.getActiveNetworkInfo();
		return connNetInfo != null && connNetInfo.isConnected();
	}

}
