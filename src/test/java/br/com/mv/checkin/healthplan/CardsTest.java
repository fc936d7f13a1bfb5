/*
 * Robolectric tests that drive the health plan card screens end to end against the demo session:
 * listing the holder's and dependents' cards, deleting from the swipe menu, adding and editing
 * cards, and uploading the card photo. Each test logs in with Session.loginDemo first, sets up its
 * own cards through Cards.create, and then reads the server's copy back through Cards.onServer to
 * check what was saved. The add screen is reached from the list's add button, and the edit screen
 * through Cards.open. Alerts are read from the latest shown dialog once Host.until sees it.
 */
package br.com.mv.checkin.healthplan;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.screens.DependentHealthPlanActivity;
import br.com.mv.checkin.activities.screens.ListPersonHealthPlanActivity;
import br.com.mv.checkin.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    @Test
    public void myCardsListTheHoldersAndTheDependentsCards() throws Exception {
        // Logging in first matters because every Cards helper below and the screens themselves act
        // as this demo account.
        Session.loginDemo();
        // Cards.create gives back the card number, which is the key rowOf and onServer use to find
        // this card later.
        String number = Cards.create("4711002", 15, "Bia Souza", "FILHO");
        String undated = Cards.create("6246002", 12, "Rui Souza", null, null);
        // Only the list view is kept; the assertions below read its rows through the adapter
        // rather than by position.
        ListView list = Cards.openMyCards().get().findViewById(R.id.lv_health_plan_list);

        // A row reads as plan, plan type, card number, holder and expiration date, in that order,
        // as the expected lists here show.
        assertEquals(Arrays.asList("Unimed Paulistana", "Unimed Estilo", "00012345678901234", "Maria Souza", "31/12/2028"),
                Cards.row(list, Cards.rowOf(list, "00012345678901234")));
        assertEquals(Arrays.asList("Bradesco Saúde", "Bradesco Top Nacional", number, "Bia Souza", "31/05/2031"),
                Cards.row(list, Cards.rowOf(list, number)));
        // The list must show exactly as many rows as the server holds cards, so dependents' cards
        // are neither dropped nor doubled.
        assertEquals(Cards.onServer().length(), list.getAdapter().getCount());

        // A dated card's row reused for the card without a date keeps no date of the other.
        View row = list.getAdapter().getView(Cards.rowOf(list, number), null, list);
        // Passing the dated card's view back as convertView makes the adapter reuse it, the way a
        // scrolling ListView recycles rows.
        row = list.getAdapter().getView(Cards.rowOf(list, undated), row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.txt_health_plan_list_expiration_date)).getText().toString());
    }

    @Test
    public void deleteACardFromItsSwipeMenuAfterTheConfirmation() throws Exception {
        Session.loginDemo();
        String number = Cards.create("6246002", 12, "Ana Souza", null);
        SwipeMenuListView list = Cards.openMyCards().get().findViewById(R.id.lv_health_plan_list);

        // The swipe menu is opened on this card's row, and its first button is the delete action
        // that asks for confirmation.
        list.smoothOpenMenu(Cards.rowOf(list, number));
        list.getOpenMenuView().getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Host.until's result is asserted so the test fails if the row never disappears, instead
        // of moving on while the delete is still under way.
        assertTrue(Host.until(() -> Cards.rowOf(list, number) == -1));
        assertNull(Cards.onServer(number));
    }

    @Test
    public void addACardForADependent() throws Exception {
        Session.loginDemo();
        ActivityController<ListPersonHealthPlanActivity> cards = Cards.openMyCards();
        cards.get().findViewById(R.id.btn_add_health_plan).performClick();
        // Cards.next builds the activity that the add button started, so the form is driven in the
        // same process.
        DependentHealthPlanActivity add = Cards.next(cards.get(), DependentHealthPlanActivity.class).get();
        AutoCompleteTextView plan = add.findViewById(R.id.auto_txt_health_plan);
        AutoCompleteTextView type = add.findViewById(R.id.auto_txt_health_plan_type);

        // The plan choices come in this fixed order, and the type list depends on the plan picked
        // just after.
        assertEquals(Arrays.asList("Unimed Paulistana", "Bradesco Saúde", "SulAmérica Saúde", "Amil"), Cards.choices(plan));
        Cards.pick(plan, "Unimed Paulistana");
        assertEquals(Arrays.asList("Unimed Estilo", "Unimed Master"), Cards.choices(type));
        Cards.pick(type, "Unimed Master");
        // Picking Unimed Master makes the card code row take up space, and its label names the
        // extra field the plan asks for.
        assertTrue(add.findViewById(R.id.linear_health_plan_card_code).getLayoutParams().height > 0);
        assertEquals("Código do produto", ((TextView) add.findViewById(R.id.txt_health_plan_card_code)).getText().toString());
        // 17 digits is the length the server's rule for Unimed Paulistana asks for, as the refusal
        // message in the next test reads.
        String number = Cards.number(17);
        ((EditText) add.findViewById(R.id.edt_health_plan_card_number)).setText(number);
        ((EditText) add.findViewById(R.id.edt_health_plan_card_name)).setText("Rui Souza");
        ((EditText) add.findViewById(R.id.edt_health_plan_card_code)).setText("E777");
        ((Switch) add.findViewById(R.id.sw_health_plan_dependent)).setChecked(true);
        Spinner kinship = add.findViewById(R.id.sp_family_history_degree_kinship);
        // The kinship spinner has no adapter until its choices have loaded, so selecting on it
        // before that would have nothing to pick.
        Host.until(() -> kinship.getAdapter() != null);
        EditText birth = add.findViewById(R.id.edt_health_plan_birth_date);
        // The typed digits 01021990 come back masked as 01/02/1990, and they reach the server as
        // 1990-02-01.
        birth.setText("01021990");
        assertEquals("01/02/1990", birth.getText().toString());
        // Kinship index 2 and gender index 1 are expected on the server as "Cônjuge" and "F" in
        // the assertion below.
        kinship.setSelection(2);
        ((Spinner) add.findViewById(R.id.sp_health_plan_gender)).setSelection(1);
        Host.settle();
        shadowOf(add).clickMenuItem(R.id.action_save);

        // The screen only finishes once the save has been accepted, so the server's copy is read
        // after this point.
        assertTrue(Host.until(add::isFinishing));
        JSONObject saved = Cards.onServer(number);
        // The card code typed into the form is stored as the value of the first entry in the
        // card's params array.
        assertEquals(Arrays.asList(true, "Cônjuge", "1990-02-01", "F", "E777"), Arrays.asList(saved.getBoolean("dependent"),
                saved.getString("kinshipName"), saved.getString("birthDate"), saved.getString("gender"),
                saved.getJSONArray("params").getJSONObject(0).getString("value")));
        // Cards.back returns to the list screen, which must show the new dependent's card without
        // being reopened.
        ListView list = Cards.back(cards);
        assertEquals("Rui Souza", Cards.row(list, Cards.rowOf(list, number)).get(3));
    }

    @Test
    public void addACardShowsTheMissingFieldsAndTheServersRuleForTheCardNumber() throws Exception {
        Session.loginDemo();
        ActivityController<ListPersonHealthPlanActivity> cards = Cards.openMyCards();
        cards.get().findViewById(R.id.btn_add_health_plan).performClick();
        DependentHealthPlanActivity add = Cards.next(cards.get(), DependentHealthPlanActivity.class).get();

        ((EditText) add.findViewById(R.id.edt_health_plan_expiration_date)).setText("31022030");
        // With only an impossible 31 February expiration date filled in, the save shows every
        // field error at once and sends nothing.
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertTrue(Host.texts(add).containsAll(Arrays.asList("Selecione o convênio.", "Selecione o plano.", "Data inválida")));
        // The two required-field errors are counted because they share one text, which containsAll
        // would match just once.
        assertEquals(2, java.util.Collections.frequency(Host.texts(add), "Campo obrigatório"));

        Cards.pick((AutoCompleteTextView) add.findViewById(R.id.auto_txt_health_plan), "Unimed Paulistana");
        Cards.pick((AutoCompleteTextView) add.findViewById(R.id.auto_txt_health_plan_type), "Unimed Estilo");
        // A 12-digit number passes the form's own checks but breaks the 17-digit rule the server
        // sets for this plan.
        String number = Cards.number(12);
        ((EditText) add.findViewById(R.id.edt_health_plan_card_number)).setText(number);
        ((EditText) add.findViewById(R.id.edt_health_plan_card_name)).setText("Maria Souza");
        ((EditText) add.findViewById(R.id.edt_health_plan_expiration_date)).setText("28022030");
        // This save gets past the form's checks, so any refusal from here on comes from the
        // server, shown as an alert.
        shadowOf(add).clickMenuItem(R.id.action_save);

        assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("O número da carteirinha do Unimed Paulistana deve ter 17 dígitos.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // After the refusal the screen stays open and no card with this number exists on the
        // server.
        assertFalse(add.isFinishing());
        assertNull(Cards.onServer(number));
    }

    @Test
    public void editACardLoadsItsFieldsAndSavesTheChange() throws Exception {
        Session.loginDemo();
        String number = Cards.create("4711001", 15, "Lia Souza", "FILHO");
        ActivityController<ListPersonHealthPlanActivity> cards = Cards.openMyCards();
        // Cards.open reaches the edit screen from this card's row in the list.
        DependentHealthPlanActivity edit = Cards.open(cards.get(), number);

        // The fields fill in asynchronously, so the test waits until every stored value, the
        // kinship and gender labels included, is on screen.
        assertTrue(Host.until(() -> Host.texts(edit).containsAll(Arrays.asList("Bradesco Saúde", "Bradesco Nacional Flex", number,
                "Lia Souza", "31/05/2031", "04/03/2012", "Filho(a)", "Feminino"))));
        ((EditText) edit.findViewById(R.id.edt_health_plan_card_name)).setText("Lia S Souza");
        ((EditText) edit.findViewById(R.id.edt_health_plan_expiration_date)).setText("30062032");
        shadowOf(edit).clickMenuItem(R.id.action_save);

        assertTrue(Host.until(edit::isFinishing));
        JSONObject saved = Cards.onServer(number);
        // Dates are saved as ISO text, and the FILHO kinship key set by Cards.create is kept
        // through the edit.
        assertEquals(Arrays.asList("Lia S Souza", "2032-06-30", "FILHO", "F"), Arrays.asList(saved.getString("healthPlanCardName"),
                saved.getString("expirationDate"), saved.getString("kinshipKey"), saved.getString("gender")));
        ListView list = Cards.back(cards);
        // Items 3 and 4 of the row are the holder name and the expiration date.
        assertEquals(Arrays.asList("Lia S Souza", "30/06/2032"), Cards.row(list, Cards.rowOf(list, number)).subList(3, 5));
    }

    @Test
    public void theCardsPhotoIsUploadedAndShownWhenTheCardIsOpenedAgain() throws Exception {
        Session.loginDemo();
        String number = Cards.create("6246001", 10, "Caio Souza", null);
        ActivityController<ListPersonHealthPlanActivity> cards = Cards.openMyCards();
        DependentHealthPlanActivity edit = Cards.open(cards.get(), number);

        // Cards.photo puts the bitmap on the screen as the card image before saving.
        Cards.photo(edit, Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        shadowOf(edit).clickMenuItem(R.id.action_save);

        assertTrue(Host.until(edit::isFinishing));
        // optString with a null fallback yields null when the field is absent, so assertNotNull
        // proves a photo reference was stored.
        assertNotNull(Cards.onServer(number).optString("cardPictureFront", null));
        Cards.back(cards);
        // Opening the same card again loads the uploaded image from the server rather than from
        // the earlier screen.
        ImageView image = Cards.open(cards.get(), number).findViewById(R.id.img_health_plan);
        assertTrue(Host.until(() -> image.getDrawable() instanceof BitmapDrawable));
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // An 800 by 600 source comes back as 800 by 550, which is the size this assertion pins
        // down.
        assertEquals(Arrays.asList(800, 550), Arrays.asList(shown.getWidth(), shown.getHeight()));
        // Once an image is shown, the placeholder text beside it is hidden.
        assertEquals(View.INVISIBLE, ((View) image.getParent()).findViewById(R.id.txt_img_card_health_plan).getVisibility());
    }

    @Test
    public void aCardSavesOnceTheFieldsInErrorAreEmptiedOrNoLongerAsked() throws Exception {
        Session.loginDemo();
        // openAdd and fillAmil leave a form that would save, so only the errors added below block
        // the first save.
        DependentHealthPlanActivity add = openAdd();
        String number = fillAmil(add, 10);
        EditText expiration = add.findViewById(R.id.edt_health_plan_expiration_date);
        // 31 February does not exist, so this date is refused.
        expiration.setText("31022030");
        Switch dependent = add.findViewById(R.id.sw_health_plan_dependent);
        dependent.setChecked(true);
        Host.until(() -> ((Spinner) add.findViewById(R.id.sp_family_history_degree_kinship)).getAdapter() != null);
        shadowOf(add).clickMenuItem(R.id.action_save);
        // The invalid date, the dependent's kinship and birth date.
        assertTrue(Host.texts(add).contains("Data inválida"));
        assertEquals(2, java.util.Collections.frequency(Host.texts(add), "Campo obrigatório"));

        // Emptying the date and turning the dependent switch off removes all three errors, since
        // an empty expiration date and the now hidden dependent fields are not asked for.
        expiration.setText("");
        dependent.setChecked(false);
        shadowOf(add).clickMenuItem(R.id.action_save);

        assertTrue(Host.until(add::isFinishing));
        // The card saved as not a dependent, because the switch was turned off before the save.
        assertFalse(Cards.onServer(number).getBoolean("dependent"));
    }

    @Test
    public void aPlanWithoutParamsPickedAfterOneWithParamsIsSavedWithoutThem() throws Exception {
        Session.loginDemo();
        DependentHealthPlanActivity add = openAdd();
        AutoCompleteTextView plan = add.findViewById(R.id.auto_txt_health_plan);
        // Unimed Paulistana has a card code parameter, and its row stays laid out after this pick.
        Cards.pick(plan, "Unimed Paulistana");
        assertTrue(add.findViewById(R.id.linear_health_plan_card_code).getLayoutParams().height > 0);
        // fillAmil then switches the plan to Amil, which has no such parameter.
        String number = fillAmil(add, 9);
        shadowOf(add).clickMenuItem(R.id.action_save);

        assertTrue(Host.until(add::isFinishing));
        // The save must drop the parameter left from the first plan, so params is null on the
        // server.
        assertTrue(Cards.onServer(number).isNull("params"));
    }

    @Test
    public void aSaveTheServerRefusesIsShownToThePerson() throws Exception {
        Session.loginDemo();
        String number = Cards.create("3263052", 8, "Noé Souza", null);
        ActivityController<ListPersonHealthPlanActivity> cards = Cards.openMyCards();
        // The session expires while the card is open.
        RuntimeEnvironment.getApplication().getSharedPreferences("ApplicationData", 0).edit()
                .putString("accessToken", "expired").commit();
        // The card is opened with the replaced token, so the save request goes out with it.
        DependentHealthPlanActivity edit = Cards.open(cards.get(), number);
        shadowOf(edit).clickMenuItem(R.id.action_save);

        // The server's refusal text is shown to the person as is, and the screen stays open so
        // nothing is lost.
        assertEquals("Token de acesso inválido ou ausente.", alert());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aRefusedPhotoIsShownAndSavingAgainUpdatesTheCardJustMade() throws Exception {
        Session.loginDemo();
        DependentHealthPlanActivity add = openAdd();
        String number = fillAmil(add, 9);
        // A grainy photo, above the server's 1 MB even once compressed.
        int[] grain = new int[2048 * 1408];
        // Seed 1 gives the same pixels on every run, so the size the photo reaches is repeatable.
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < grain.length; i++) {
            // OR-ing in 0xFF000000 sets full alpha, so every pixel is opaque random colour, which
            // compresses poorly.
            grain[i] = 0xFF000000 | random.nextInt();
        }
        // 2048 by 1408 is 2,883,584 pixels, enough to stay over the limit after compression.
        Cards.photo(add, Bitmap.createBitmap(grain, 2048, 1408, Bitmap.Config.ARGB_8888));
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals("A foto deve ter no máximo 1 MB.", alert());
        assertFalse(add.isFinishing());

        // A small blank photo replaces the refused one on the same screen.
        Cards.photo(add, Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        shadowOf(add).clickMenuItem(R.id.action_save);

        assertTrue(Host.until(add::isFinishing));
        // Counting the cards with this number proves the second save updated the card the refused
        // save had already made instead of creating another.
        int made = 0;
        for (int i = 0; i < Cards.onServer().length(); i++) {
            made += number.equals(Cards.onServer().getJSONObject(i).getString("cardNumber")) ? 1 : 0;
        }
        assertEquals(1, made);
        assertNotNull(Cards.onServer(number).optString("cardPictureFront", null));
    }

    /**
     * Opens the card list, clicks add and returns the add screen built from the started intent.
     */
    private static DependentHealthPlanActivity openAdd() {
        ActivityController<ListPersonHealthPlanActivity> cards = Cards.openMyCards();
        cards.get().findViewById(R.id.btn_add_health_plan).performClick();
        return Cards.next(cards.get(), DependentHealthPlanActivity.class).get();
    }

    /** Picks Amil and its Amil 400 type on the add screen and fills a new card number and holder; gives the number. */
    private static String fillAmil(DependentHealthPlanActivity add, int digits) {
        // The plan must be picked before its type, because the type choices depend on the plan.
        Cards.pick((AutoCompleteTextView) add.findViewById(R.id.auto_txt_health_plan), "Amil");
        Cards.pick((AutoCompleteTextView) add.findViewById(R.id.auto_txt_health_plan_type), "Amil 400");
        String number = Cards.number(digits);
        ((EditText) add.findViewById(R.id.edt_health_plan_card_number)).setText(number);
        ((EditText) add.findViewById(R.id.edt_health_plan_card_name)).setText("Ivo Souza");
        return number;
    }

    /** The message of the alert that the screen shows next. */
    private static String alert() {
        // The wait covers alerts that appear only after the server answers.
        assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
