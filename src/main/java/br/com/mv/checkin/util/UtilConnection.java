/*
 * Checks the active network and, when it is missing, tells the user once with either a toast or a
 * blocking dialog. From SplashActivity the app then moves on to MenuActivity; from any other
 * Activity, the dialog path finishes that Activity. A single static flag shared by every caller
 * suppresses repeated alerts: it is cleared when an alert is shown, and set again after a
 * successful check or 100 ms after the alert is handled.
 */
package br.com.mv.checkin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.activities.SplashActivity;

public class UtilConnection {

    /**
     * Shared by every caller and every thread without synchronization. While false,
     * alertNoConnection does nothing.
     */
    private static boolean shouldShowMessage = true;

    /**
     * A null context returns false without any alert. Any exception during the check is treated as
     * no connection.
     */
    public static boolean checkInternetConnection(final Context context, boolean isToastMessage) {

        if (context != null) {
            try {
                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
                if (netInfo == null || !netInfo.isAvailable() || !netInfo.isConnected()) {
                    alertNoConnection(context, isToastMessage);
                    return false;
                } else {
                    // Re-arms the alert so the next loss of connection is reported.
                    shouldShowMessage = true;
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                alertNoConnection(context, isToastMessage);
            }
        }
        return false;
    }

    private static void alertNoConnection(final Context context, boolean isToastMessage) {
        if (shouldShowMessage) {
            // Cleared before showing, so further failures stay silent while a dialog is open; the
            // dialog path only re-arms through disableMessage when the user dismisses it.
            shouldShowMessage = false;
            if (isToastMessage) {
                String msg = context.getString(R.string.alert_no_connection);
                Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.show();
                if (context instanceof SplashActivity) {
                    Intent it = new Intent(context, MenuActivity.class);
                    context.startActivity(it);
                }
                disableMessage();


            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.alert_warning_title);
                builder.setMessage(R.string.alert_no_connection);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        if (context instanceof SplashActivity) {
                            Intent it = new Intent(context, MenuActivity.class);
                            context.startActivity(it);
                        } else {
                            ((Activity) context).finish();
                        }
                        disableMessage();
                    }
                });

                // Acts once per key, when it is released, and closes the dialog. Returns true so
                // every key event is consumed.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() != KeyEvent.ACTION_UP) {
                            return true;
                        }
                        dialog.dismiss();
                        if (context instanceof SplashActivity) {
                            Intent it = new Intent(context, MenuActivity.class);
                            context.startActivity(it);
                        } else {
                            ((Activity) context).finish();
                        }
                        disableMessage();
                        return true;
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Sets the flag to false, then sets it back to true 100 ms later. Like the Handler in Util,
     * this needs a thread with a Looper.
     */
    private static void disableMessage() {
        shouldShowMessage = false;
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
                shouldShowMessage = true;
            }
        }, 100);
    }
}
