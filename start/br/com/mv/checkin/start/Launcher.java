package br.com.mv.checkin.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start: launches the manifest's launcher activity under Robolectric, as a device would, and follows
 * each screen the app opens, printing its visible texts. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * Launches the app and returns the last screen that opened. A first run stops at the tutorial, where a
     * person reads or skips; the app is then opened again from the launcher, as a person would, and followed
     * to the menu.
     */
    public static Activity launch() throws ClassNotFoundException {
        Host.boot();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        follow(Host.start(type, intent));
        System.out.println("== opened again from the launcher");
        return follow(Host.start(type, intent));
    }

    private static Activity follow(Activity screen) {
        while (true) {
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + Host.texts(screen));
            Activity next = Host.next(screen);
            if (next == null) {
                return screen;
            }
            screen = next;
        }
    }

    @Test
    public void launch_app() throws Exception {
        launch();
    }
}
