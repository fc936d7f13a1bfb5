/*
 * Robolectric tests for the card image screen and the health plan screen. The image tests answer
 * each camera, crop and gallery request by hand through the shadow activity, then check what the
 * screen shows and the images it returns on confirm. One test recreates the screen mid-flow to
 * check that a late result still lands on the new screen. The plans test logs in, creates two
 * cards, deletes one from the swipe menu and opens the other, reading the server's copy back
 * through Cards.
 */
package br.com.mv.checkin.healthplan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.screens.HealthPlanCardScreenActivity;
import br.com.mv.checkin.activities.screens.HealthPlanScreenActivity;
import br.com.mv.checkin.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    @Test
    public void cardScreenReturnsTheFrontAndBackImagesTaken() {
        // Host.boot is called before starting the screen directly, without going through the menu.
        Host.boot();
        HealthPlanCardScreenActivity screen = Host.start(HealthPlanCardScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthPlanCardScreenActivity.class));

        screen.findViewById(R.id.take_front_photo).performClick();
        // Item 0 of the source dialog picks the camera; item 1, used below, picks the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A camera given an output file writes the photo there and returns no data.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(crop.intent.getData());
        // The crop request must point at the file the camera wrote, the EXTRA_OUTPUT uri, and not
        // at some other source.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        // The cropped bitmap comes back under the "data" extra, 720 pixels wide for the front.
        shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(720, 516, Bitmap.Config.ARGB_8888)));
        screen.findViewById(R.id.back_card_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(360, 258, Bitmap.Config.ARGB_8888)));
        // Once an image is set, the back side's placeholder text is hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.back_card_text).getVisibility());
        shadowOf(screen).clickMenuItem(R.id.action_confirm);

        // On confirm, the screen ends with result code 1 and the two bitmaps under cardImageFront
        // and cardImageBack, told apart here by their widths, 720 and 360.
        assertEquals(1, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(720, ((Bitmap) result.getParcelableExtra("cardImageFront")).getWidth());
        assertEquals(360, ((Bitmap) result.getParcelableExtra("cardImageBack")).getWidth());
    }

    @Test
    public void anImagePickedWhileTheScreenIsRecreatedShowsOnTheNewScreen() {
        ActivityController<HealthPlanCardScreenActivity> controller = Robolectric.buildActivity(HealthPlanCardScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthPlanCardScreenActivity.class)).setup();
        controller.get().findViewById(R.id.take_front_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The screen turns while the gallery is open.
        HealthPlanCardScreenActivity screen = controller.recreate().get();
        // The result is handed straight to the new instance, which never saw the pick start.
        screen.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(720, 516, Bitmap.Config.ARGB_8888)));

        // The front placeholder is hidden and the picked 720-wide bitmap is shown.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.front_card_text).getVisibility());
        assertEquals(720, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.front_card_image)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void plansScreenListsDeletesAndOpensAPlanForItsOwnPlan() throws Exception {
        Session.loginDemo();
        String gone = Cards.create("6246002", 11, "Gil Souza", null);
        String kept = Cards.create("3263051", 9, "Eva Souza", null);
        HealthPlanScreenActivity screen = Host.start(HealthPlanScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthPlanScreenActivity.class));
        SwipeMenuListView list = screen.findViewById(R.id.listView);
        // The list loads asynchronously, so the rows are read only after the kept card's row
        // appears.
        assertTrue(Host.until(() -> Cards.rowOf(list, kept) >= 0));
        // A row reads as plan, plan type, card number, holder and expiration date.
        assertEquals(Arrays.asList("Amil", "Amil 400", kept, "Eva Souza", "31/05/2031"), Cards.row(list, Cards.rowOf(list, kept)));

        list.smoothOpenMenu(Cards.rowOf(list, gone));
        list.getOpenMenuView().getChildAt(0).performClick();
        // Confirming the dialog is what sends the delete; the row and the server copy are both
        // checked afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.until(() -> Cards.rowOf(list, gone) == -1));
        assertNull(Cards.onServer(gone));

        int row = Cards.rowOf(list, kept);
        // performItemClick needs a view, the position and its id, so the row's view is built from
        // the adapter.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        // The started intent carries the plan id as the string "4".
        assertEquals("4", shadowOf(screen).peekNextStartedActivity().getStringExtra("healthPlanId"));
        Activity maintenance = Host.next(screen);
        // The next screen's first three texts are the plan, the card number and the holder.
        assertEquals(Arrays.asList("Amil", kept, "Eva Souza"), Host.texts(maintenance).subList(0, 3));
    }
}
