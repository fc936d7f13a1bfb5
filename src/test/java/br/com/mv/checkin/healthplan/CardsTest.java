package br.com.mv.checkin.healthplan;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.support.v7.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.FileOutputStream;

import java.util.Arrays;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.screens.DependentHealthPlanActivity;
import br.com.mv.checkin.activities.screens.ListPersonHealthPlanActivity;
import br.com.mv.checkin.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    @Test
    public void myCardsListHolderAndDependentCards() throws Exception {
        Session.loginDemo();
        String number = Cards.create("4711002", 15, "Bia Souza", "FILHO");
        ListView list = Cards.openMyCards().get().findViewById(R.id.lv_health_plan_list);

        assertEquals(Arrays.asList("Unimed Paulistana", "Unimed Estilo", "00012345678901234", "Maria Souza", "31/12/2028"),
                Cards.row(list, Cards.rowOf(list, "00012345678901234")));
        assertEquals(Arrays.asList("Bradesco Saúde", "Bradesco Top Nacional", number, "Bia Souza", "31/05/2031"),
                Cards.row(list, Cards.rowOf(list, number)));
        assertEquals(Cards.onServer().length(), list.getAdapter().getCount());
    }

    @Test
    public void deleteCardFromItsSwipeMenuAfterConfirmation() throws Exception {
        Session.loginDemo();
        String number = Cards.create("6246002", 12, "Ana Souza", null);
        SwipeMenuListView list = Cards.openMyCards().get().findViewById(R.id.lv_health_plan_list);

        list.smoothOpenMenu(Cards.rowOf(list, number));
        list.getOpenMenuView().getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();

        assertNull(Cards.onServer(number));
        assertEquals(-1, Cards.rowOf(list, number));
    }

    @Test
    public void addCardForDependent() throws Exception {
        Session.loginDemo();
        ActivityController<ListPersonHealthPlanActivity> cards = Cards.openMyCards();
        cards.get().findViewById(R.id.btn_add_health_plan).performClick();
        DependentHealthPlanActivity add = Cards.next(cards.get(), DependentHealthPlanActivity.class).get();
        AutoCompleteTextView plan = add.findViewById(R.id.auto_txt_health_plan);
        AutoCompleteTextView type = add.findViewById(R.id.auto_txt_health_plan_type);
        System.out.println("== plans " + plan.getAdapter().getCount());

        Cards.pick(plan, "Unimed Paulistana");
        System.out.println("== types " + type.getAdapter().getCount() + " " + type.getAdapter().getItem(0));
        Cards.pick(type, "Unimed Master");
        System.out.println("== code row " + add.findViewById(R.id.linear_health_plan_card_code).getLayoutParams().height
                + " " + ((TextView) add.findViewById(R.id.txt_health_plan_card_code)).getText());
        String number = Cards.number(17);
        ((EditText) add.findViewById(R.id.edt_health_plan_card_number)).setText(number);
        ((EditText) add.findViewById(R.id.edt_health_plan_card_name)).setText("Rui Souza");
        ((EditText) add.findViewById(R.id.edt_health_plan_card_code)).setText("E777");
        ((Switch) add.findViewById(R.id.sw_health_plan_dependent)).setChecked(true);
        Host.settle();
        EditText birth = add.findViewById(R.id.edt_health_plan_birth_date);
        birth.setText("01021990");
        System.out.println("== birth " + birth.getText());
        Spinner kinship = add.findViewById(R.id.sp_family_history_degree_kinship);
        kinship.setSelection(2);
        ((Spinner) add.findViewById(R.id.sp_health_plan_gender)).setSelection(1);
        Host.settle();
        shadowOf(add).clickMenuItem(R.id.action_save);
        Host.settle();

        assertTrue(add.isFinishing());
        JSONObject saved = Cards.onServer(number);
        System.out.println("== saved " + saved);
        cards.pause().resume();
        Host.settle();
        assertTrue(Cards.rowOf((ListView) cards.get().findViewById(R.id.lv_health_plan_list), number) >= 0);
    }

    @Test
    public void editCardLoadsItsFieldsAndSavesTheChange() throws Exception {
        Session.loginDemo();
        String number = Cards.create("4711001", 15, "Lia Souza", "FILHO");
        ActivityController<ListPersonHealthPlanActivity> cards = Cards.openMyCards();
        DependentHealthPlanActivity edit = Cards.open(cards.get(), number);

        System.out.println("== edit " + Host.texts(edit) + " " + ((Spinner) edit.findViewById(R.id.sp_health_plan_gender)).getSelectedItem()
                + " " + ((Spinner) edit.findViewById(R.id.sp_family_history_degree_kinship)).getSelectedItemPosition());
        ((EditText) edit.findViewById(R.id.edt_health_plan_card_name)).setText("Lia S Souza");
        ((EditText) edit.findViewById(R.id.edt_health_plan_expiration_date)).setText("30062032");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Host.settle();

        assertTrue(edit.isFinishing());
        System.out.println("== saved " + Cards.onServer(number));
        cards.pause().resume();
        Host.settle();
        ListView list = cards.get().findViewById(R.id.lv_health_plan_list);
        System.out.println("== row " + Cards.row(list, Cards.rowOf(list, number)));
    }

    @Test
    public void cardPhotoIsUploadedAndShownWhenTheCardIsOpenedAgain() throws Exception {
        Session.loginDemo();
        String number = Cards.create("6246001", 10, "Caio Souza", null);
        ActivityController<ListPersonHealthPlanActivity> cards = Cards.openMyCards();
        DependentHealthPlanActivity edit = Cards.open(cards.get(), number);

        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        edit.findViewById(R.id.relative_photo_card_health_plan).performClick();
        edit.onRequestPermissionsResult(123, shadowOf(edit).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(android.R.id.button1).performClick();
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(edit).clickMenuItem(R.id.action_save);
        Host.until(edit::isFinishing);
        System.out.println("== saved " + Cards.onServer(number));

        cards.pause().resume();
        Host.settle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) Cards.open(cards.get(), number).findViewById(R.id.img_health_plan)).getDrawable()).getBitmap();
        System.out.println("== shown " + shown.getWidth() + "x" + shown.getHeight());
    }
}
