/*
 * Drives the start path through the real screens: splash, first-run tutorial, and the tutorial
 * switch in settings. Each test then checks which activity the last screen started and what
 * ApplicationData the screens saved. Three tests begin from Host.boot, while the settings test
 * first runs a full Launcher.launch.
 */
package br.com.mv.checkin.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.activities.SettingsActivity;
import br.com.mv.checkin.activities.SplashActivity;
import br.com.mv.checkin.activities.TutorialActivity;
import br.com.mv.checkin.model.ApplicationData;
import br.com.mv.checkin.start.Host;
import br.com.mv.checkin.start.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reads the preferences again on each call, so every assertion sees what the screens wrote
     * last.
     */
    private ApplicationData saved() {
        SharedPreferences prefs = app.getSharedPreferences("ApplicationData", 0);
        return ApplicationData.getSaved(prefs);
    }

    @Test
    public void withoutConnectionTheSplashSaysSoAndOpensTheMenu() {
        Host.boot();
        // Must come before Host.start, because the no-connection toast is expected straight after
        // the splash starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // The extra marks the tutorial as seen, so the splash goes on to the menu instead of the
        // tutorial, as it does without the extra in the first-run test.
        SplashActivity splash = Host.start(SplashActivity.class,
                new Intent(app, SplashActivity.class).putExtra(TutorialActivity.SHOWED_TUTORIAL_VARAIBLE, true));

        assertEquals(app.getString(R.string.alert_no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(MenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // With no connection no token could be fetched, so the saved token is still the empty
        // default.
        assertEquals("", saved().accessToken);
        // The notice is shown once per 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void splashTurnedWhileTheTokenLoadsStillOpensTheMenu() {
        Host.boot();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class).putExtra(TutorialActivity.SHOWED_TUTORIAL_VARAIBLE, true)).setup();

        // recreate runs the destroy-and-create cycle of a rotation while the token request may
        // still be pending; settle then lets it finish before the next screen is checked.
        splash.recreate();
        Host.settle();

        assertEquals(MenuActivity.class, Host.next(splash.get()).getClass());
    }

    @Test
    public void firstRunShowsTheFourPagesThenTheSplashOpensTheMenu() {
        Host.boot();
        TutorialActivity tutorial = (TutorialActivity) Host.next(Host.start(SplashActivity.class,
                new Intent(app, SplashActivity.class)));
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.view_pager_tutorial);
        View skip = tutorial.findViewById(R.id.skip_tutorial);
        View next = tutorial.findViewById(R.id.tutorial_next_page);
        int[] titles = {R.string.tutorial_title_1, R.string.tutorial_title_2, R.string.tutorial_title_3,
                R.string.tutorial_title_4};

        // Four pages: skip shows on pages 0 to 2 and next only on page 3, so for page 3 the checks
        // expect skip hidden and next visible.
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page);
            // Settling after each page change lets the pager lay out that page before its texts
            // and button visibility are read.
            Host.settle();
            assertTrue(Host.texts(tutorial).contains(app.getString(titles[page])));
            assertEquals(page < 3, skip.getVisibility() == View.VISIBLE);
            assertEquals(page == 3, next.getVisibility() == View.VISIBLE);
        }
        next.performClick();
        Activity splash = Host.next(tutorial);

        // Finishing the pages starts the splash again with the tutorial-seen extra, so it goes on
        // to the menu.
        assertTrue(splash.getIntent().getBooleanExtra(TutorialActivity.SHOWED_TUTORIAL_VARAIBLE, false));
        assertEquals(MenuActivity.class, Host.next(splash).getClass());
        // Completing the first-run pages saves both flags false; compare the last test, where skip
        // leaves canShowTutorial true.
        assertFalse(saved().firstAccess);
        assertFalse(saved().canShowTutorial);
    }

    @Test
    public void tutorialTurnedOnInSettingsShowsAtTheNextStartAndSkipLeavesIt() throws Exception {
        Launcher.launch();
        SettingsActivity settings = Host.start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        ListView list = (ListView) settings.findViewById(R.id.listView);
        // Clicks the first settings row using the adapter's own view; in this test that row turns
        // the tutorial on again.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        // A splash started without the extra now leads to the tutorial even though the first
        // access is over.
        Activity tutorial = Host.next(Host.start(SplashActivity.class, new Intent(app, SplashActivity.class)));
        assertEquals(TutorialActivity.class, tutorial.getClass());
        tutorial.findViewById(R.id.skip_tutorial).performClick();

        // Skip returns to the splash, which then opens the menu, hence two Host.next steps.
        assertEquals(MenuActivity.class, Host.next(Host.next(tutorial)).getClass());
        assertTrue(saved().canShowTutorial);
    }
}
