/*
 * Runs a full app launch and checks that it ends on the menu screen and that
 * StandInServer.issuedTo gives the empty string for the access token the launch saved.
 */
package br.com.mv.checkin;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.start.Launcher;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesTheMenuWithTheIssuedToken() throws Exception {
        Activity last = Launcher.launch();

        assertEquals(MenuActivity.class, last.getClass());
        // Mode 0 is MODE_PRIVATE; the file name must match the one the app saves ApplicationData
        // under, or the read finds nothing.
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("ApplicationData", 0);
        String token = saved.getString("accessToken", "");
        assertEquals("", StandInServer.issuedTo(token));
    }
}
