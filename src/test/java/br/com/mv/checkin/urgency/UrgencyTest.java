/*
 * Tests the urgency check-in from the menu's find-unit action up to the check-in screen: the
 * configured client's services, units ordered by distance, a call to a unit, the one-unit and
 * all-units maps and their rotation, the filter, unit details, plan choice and the unit's
 * questions. The device location is set through Robolectric's location-manager shadow after
 * granting both location permissions, or left unknown by nulling
 * MainLocationListener.CURRENT_LOCATION. Screens hand data on through static fields such as
 * LocalCheckinActivity.answers, LocalListActivity.selectedId and
 * LocalHealthPlanActivity.cardNumber, which tests set before a flow and read afterwards. The
 * helpers read list rows by building each adapter view, so rows off screen are counted too.
 */
package br.com.mv.checkin.urgency;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import br.com.mv.checkin.MapActivity;
import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.MenuActivity;
import br.com.mv.checkin.activities.screens.LocalCheckinActivity;
import br.com.mv.checkin.activities.screens.LocalHealthPlanActivity;
import br.com.mv.checkin.activities.screens.LocalListActivity;
import br.com.mv.checkin.activities.screens.QuestionsActivity;
import br.com.mv.checkin.activities.screens.UnitDetailScreenActivity;
import br.com.mv.checkin.activities.components.CardHealthPlanItemListView;
import br.com.mv.checkin.activities.components.CompleteItemListView;
import br.com.mv.checkin.manager.ScheduleManager;
import br.com.mv.checkin.model.QuestionAnswer;
import br.com.mv.checkin.model.schedule.Client;
import br.com.mv.checkin.start.Host;
import br.com.mv.checkin.start.Launcher;
import br.com.mv.checkin.util.MainLocationListener;
import br.com.mv.checkin.util.MapFragmentBreakPoint;
import br.com.mv.checkin.util.MapaFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Urgency check-in up to the check-in screen: services, units, call, map, filter, details, plan, questions. */
@RunWith(RobolectricTestRunner.class)
public class UrgencyTest {

    /** By the Avenida Paulista: Hospital Central 0,2 km, Vila Mariana 3,8 km, Santana 7,4 km. */
    private static final double[] PAULISTA = {-23.5614, -46.6559};
    /** North of Santana: Santana 2,4 km, Vila Mariana 12 km. */
    private static final double[] NORTH = {-23.48, -46.62};

    @Test
    public void servicesOfTheConfiguredClientAreListed() throws Exception {
        // Launcher.launch gives the menu screen the app opens to.
        Activity menu = Launcher.launch();
        menu.findViewById(R.id.menu_find).performClick();
        Activity services = Host.next(menu);

        // Obstetrics is offered only by another client's unit.
        assertEquals(Arrays.asList("Pronto-Socorro Adulto", "Pronto-Socorro Infantil", "Ortopedia"),
                titles(services, R.id.item_title_name));
        tap(services, R.id.item_title_name, "Ortopedia");
        // Tapping a service only records the started intent; its class and urgencyId extra show
        // which service was passed to the unit list.
        Intent units = shadowOf(services).getNextStartedActivity();
        assertEquals(LocalListActivity.class.getName(), units.getComponent().getClassName());
        assertEquals("3", units.getStringExtra("urgencyId"));
    }

    @Test
    public void unitsOfferingTheServiceNearestFirst() throws Exception {
        // From NORTH, only the units that offer the service are listed, and they are sorted by
        // distance.
        LocalListActivity units = units(Launcher.launch(), NORTH, "Ortopedia");

        assertEquals("Ortopedia", units.getTitle().toString());
        assertEquals(Arrays.asList("Unidade Santana", "Pronto Atendimento Vila Mariana"), titles(units, R.id.item_title));
        // Distances are shown with a decimal comma and one digit, next to the average wait.
        assertTrue(Host.texts(units).containsAll(Arrays.asList("2,4 km", "12,2 km", "Tempo médio de espera:25m")));

        // Santana's row, reused for Vila Mariana (no observation), keeps no observation of Santana.
        ListView list = (ListView) units.findViewById(R.id.listView);
        // Row 0 is built from scratch; passing it back as convertView for position 1 makes the
        // adapter reuse it, so any text left over would show there.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row, new ArrayList<String>()).contains("Check-in pelo aplicativo em breve"));
        assertFalse(texts(list.getAdapter().getView(1, row, list), new ArrayList<String>()).contains("Check-in pelo aplicativo em breve"));
    }

    @Test
    public void withoutAKnownPlaceTheListFollowsTheFirstFix() throws Exception {
        Activity menu = Launcher.launch();
        // With no current location and no place passed to units, the list has nothing to sort by
        // and must ask for both location permissions.
        MainLocationListener.CURRENT_LOCATION = null;
        LocalListActivity units = units(menu, null, "Ortopedia");
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(units).getLastRequestedPermission().requestedPermissions));
        // Without a location, the list keeps the order in which the units come, which here puts
        // Vila Mariana before Santana.
        assertEquals(Arrays.asList("Pronto Atendimento Vila Mariana", "Unidade Santana"), titles(units, R.id.item_title));

        // A denial must produce exactly this dialog, with its title, message and single button.
        units.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("Acesso negado", "Para encontrar as unidades próximas, permita o acesso à sua localização.",
                "OK"), dialog());

        // The permissions are granted before the result is reported, so the listener the screen
        // then registers can receive fixes.
        grantLocation();
        units.onRequestPermissionsResult(123, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The first fix from NORTH reorders the list that is already shown, and Santana moves to
        // the top.
        shadowOf(locationManager()).simulateLocation(location(NORTH));
        Host.settle();
        assertEquals(Arrays.asList("Unidade Santana", "Pronto Atendimento Vila Mariana"), titles(units, R.id.item_title));
    }

    @Test
    public void theConfiguredClientsUnitIsTakenOnlyOnce() throws Exception {
        Activity menu = Launcher.launch();
        // The location is unknown and permissions are granted, so the unit list waits for the
        // simulated fix below.
        MainLocationListener.CURRENT_LOCATION = null;
        grantLocation();
        LocalListActivity units = units(menu, null, "Pronto-Socorro Adulto");
        shadowOf(locationManager()).simulateLocation(location(PAULISTA));
        Host.settle();

        // When the configured client's unit is among the results, the list finishes itself and
        // goes straight to the plan screen.
        assertTrue(units.isFinishing());
        assertEquals(LocalHealthPlanActivity.class.getName(),
                shadowOf(units).getNextStartedActivity().getComponent().getClassName());
        // A second read finding nothing shows that the plan screen was started once, even though
        // the fix may be handled more than once.
        assertNull(shadowOf(units).getNextStartedActivity());
    }

    @Test
    public void callsTheUnitsMainPhone() throws Exception {
        LocalListActivity units = units(Launcher.launch(), PAULISTA, "Ortopedia");

        // From PAULISTA, row 0 is the nearest unit offering the service, and button 0 of its swipe
        // menu calls it.
        swipe(units, 0, 0);

        Intent call = shadowOf(units).getNextStartedActivity();
        // The call goes through ACTION_VIEW with the unit's main number in international form,
        // digits only.
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("+551131002000", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void unitsOnTheMapAndBackToTheList() throws Exception {
        LocalListActivity units = units(Launcher.launch(), PAULISTA, "Ortopedia");

        // Row 1 from PAULISTA is Santana, and button 1 opens a map of that one unit.
        swipe(units, 1, 1);
        Activity one = Host.next(units);
        assertTrue(mapOf(one) instanceof MapaFragment);
        // The one-unit map shows the unit's name twice and the back action.
        assertEquals(Arrays.asList("Unidade Santana", "Unidade Santana", "Voltar para a lista"), Host.texts(one));

        // The break-point menu item opens the map of all listed units, with the service as its
        // title.
        shadowOf(units).clickMenuItem(R.id.map_break_point);
        Activity all = Host.next(units);
        assertTrue(mapOf(all) instanceof MapFragmentBreakPoint);
        assertEquals(Arrays.asList("Pronto Atendimento Vila Mariana\nTempo médio de espera:25m", "Unidade Santana",
                "Ortopedia", "Voltar para a lista"), Host.texts(all));
        // The back-to-list action only finishes the map screen.
        shadowOf(all).clickMenuItem(R.id.map_come_back_list);
        assertTrue(all.isFinishing());
    }

    @Test
    public void theMapsStayWhenTheScreenTurns() throws Exception {
        LocalListActivity units = units(Launcher.launch(), PAULISTA, "Ortopedia");

        swipe(units, 1, 1);
        // turned builds the map screen that the list started and recreates it, so the texts must
        // match the screens before rotation.
        assertEquals(Arrays.asList("Unidade Santana", "Unidade Santana", "Voltar para a lista"), Host.texts(turned(units)));
        shadowOf(units).clickMenuItem(R.id.map_break_point);
        assertEquals(Arrays.asList("Pronto Atendimento Vila Mariana\nTempo médio de espera:25m", "Unidade Santana",
                "Ortopedia", "Voltar para a lista"), Host.texts(turned(units)));
    }

    @Test
    public void anEmptyListWithoutAPlaceMapsTheCountry() throws Exception {
        // Starts the map directly with an empty item list, so no unit or device place can position
        // the camera.
        Host.boot();
        Activity map = Host.start(MapActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
                .putExtra("items", new ArrayList<CompleteItemListView>()).putExtra("urgencyService", "Ortopedia"));
        final CameraPosition[] camera = new CameraPosition[1];
        ((MapFragmentBreakPoint) mapOf(map)).getMapAsync(googleMap -> camera[0] = googleMap.getCameraPosition());
        Host.settle();

        assertEquals(Arrays.asList("Ortopedia", "Voltar para a lista"), Host.texts(map));
        // With nothing to show, the camera must open at zoom 3.
        assertEquals(3, camera[0].zoom, 0);
    }

    @Test
    public void filterIsSavedReadBackAndLimitsTheList() throws Exception {
        LocalListActivity units = units(Launcher.launch(), NORTH, "Ortopedia");
        shadowOf(units).clickMenuItem(R.id.map_config);
        Activity filter = Host.next(units);
        // The filter presses the first button and turns the SUS switch off, then confirms, which
        // closes the filter screen.
        filter.findViewById(R.id.btn_one).performClick();
        filter.findViewById(R.id.swt_sus).performClick();
        shadowOf(filter).clickMenuItem(R.id.action_confirm);
        assertTrue(filter.isFinishing());

        // The list reads the saved filter again only in onResume, so the test calls it by hand and
        // settles.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(units);
        Host.settle();
        // Of the two units north of Santana, only Santana passes the filter.
        assertEquals(Collections.singletonList("Unidade Santana"), titles(units, R.id.item_title));

        shadowOf(units).clickMenuItem(R.id.map_config);
        Activity again = Host.next(units);
        // A new filter screen must read the saved choice back: the first button keeps its selected
        // color, SUS stays off and private stays on.
        assertEquals(again.getResources().getColor(R.color.colorBackground),
                ((Button) again.findViewById(R.id.btn_one)).getCurrentTextColor());
        assertFalse(((Switch) again.findViewById(R.id.swt_sus)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.swt_private)).isChecked());
    }

    @Test
    public void unitDetails() throws Exception {
        Session.loginDemo();
        // After the demo login, the menu is opened again so the flow runs as a signed-in user.
        LocalListActivity units = units(menu(), PAULISTA, "Ortopedia");

        // Santana takes no check-in through the app: a tap shows its details.
        tap(units, R.id.item_title, "Unidade Santana");
        Activity details = Host.next(units);

        assertEquals(UnitDetailScreenActivity.class, details.getClass());
        // Each detail field is trimmed before it is compared; the accepted plans come one per
        // line.
        assertEquals(Arrays.asList("Unidade Santana", "Ortopedia e pediatria", "Pronto-Socorro Infantil, Ortopedia.",
                "Unimed Paulistana\nSulAmérica Saúde\nAmil",
                "Rua Voluntários da Pátria, 1500 - Santana, São Paulo - SP 02011000", "+55 (11) 93100-3000"),
                texts(details, R.id.detail_unit_name, R.id.detail_unit_description, R.id.unit_urgency_text,
                        R.id.unit_details_health_plans, R.id.unit_details_address, R.id.unit_details_phone));
        // The details menu's call action dials the unit's phone in international digits.
        shadowOf(details).clickMenuItem(R.id.call_unit_details);
        assertEquals("+5511931003000", shadowOf(details).getNextStartedActivity().getData().getSchemeSpecificPart());
    }

    @Test
    public void planChosenForTheCheckin() throws Exception {
        Session.loginDemo();
        LocalListActivity units = units(menu(), PAULISTA, "Ortopedia");
        // A stale answer list from an earlier check-in is planted to check that the flow clears
        // it.
        LocalCheckinActivity.answers = Collections.singletonList(new QuestionAnswer("1", "from an earlier check-in"));

        tap(units, R.id.item_title, "Pronto Atendimento Vila Mariana");
        Activity plans = Host.next(units);

        // Vila Mariana takes plan cards and private payment, not SUS.
        assertEquals("Pronto Atendimento Vila Mariana", plans.getTitle().toString());
        // This unit lists the user's cards, then private payment and the add-plan entry, without
        // SUS.
        assertPlans(plans, "Particular", "Cadastrar convênio");
        tap(plans, R.id.title_card, "SulAmérica Saúde");

        // The unit asks no questions: the check-in opens with this card and no answers of another check-in.
        assertEquals(LocalCheckinActivity.class.getName(),
                shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
        // A unit that asks no questions sends the card straight to check-in and finishes the plan
        // screen.
        assertTrue(plans.isFinishing());
        // The chosen card's number and ANS code are left in static fields for the check-in screen
        // to read.
        assertEquals("88877766655544", LocalHealthPlanActivity.cardNumber);
        assertEquals("6246001", LocalHealthPlanActivity.healthPlanTypeAnsCode);
        // The planted answers must be cleared, so the check-in carries no answers from another
        // check-in.
        assertNull(LocalCheckinActivity.answers);
    }

    @Test
    public void appointmentPlansFollowTheAgenda() throws Exception {
        Session.loginDemo();
        ScheduleManager agenda = ScheduleManager.getInstance();
        // Builds the agenda by hand: client 1 with its integrator, made current, and schedule item
        // 301, made current. Gson's lenient reader accepts the unquoted keys and single quotes.
        agenda.addClient(new Gson().fromJson("{id: 1, nome: 'Hospital Central', integrador: {id: 11}}", Client.class));
        agenda.setCurrentClient(1);
        agenda.storeScheduleItems("[{itensAgendamento: [{id: 301}]}]");
        agenda.setCurrentScheduleItem(301);
        LocalListActivity.selectedId = "1";

        // In appointment mode with schedule type C, the plan screen returns the chosen card as a
        // result and does not start a check-in.
        Activity plans = Host.start(LocalHealthPlanActivity.class, new Intent(menu(), LocalHealthPlanActivity.class)
                .putExtra("IS_APPOINTMENT_VARIABLE", true).putExtra("SCHEDULE_TYPE_VARIABLE", "C"));

        assertPlans(plans, "Particular", "Cadastrar convênio");
        // The agenda takes no SulAmérica check-in.
        tap(plans, R.id.title_card, "SulAmérica Saúde");
        // A card that the agenda does not take raises a dialog naming the client, and the screen
        // stays open.
        assertTrue(dialog().contains("Hospital Central não aceita este convênio."));
        assertFalse(plans.isFinishing());
        tap(plans, R.id.title_card, "Unimed Paulistana");
        // An accepted card comes back in the result intent under SELECTED_HEALTH_PLAN, with
        // RESULT_OK.
        CardHealthPlanItemListView chosen = (CardHealthPlanItemListView) shadowOf(plans).getResultIntent()
                .getSerializableExtra(LocalHealthPlanActivity.SELECTED_HEALTH_PLAN);
        assertEquals("00012345678901234", chosen.getCardNumeber());
        assertEquals(Activity.RESULT_OK, shadowOf(plans).getResultCode());
    }

    @Test
    public void questionsOfTheUnitAreAnsweredForTheCheckin() throws Exception {
        Session.loginDemo();
        LocalListActivity units = units(menu(), PAULISTA, "Pronto-Socorro Adulto");

        // The configured client's unit is taken at once.
        assertTrue(units.isFinishing());
        Activity plans = Host.next(units);
        assertEquals("Hospital Central", plans.getTitle().toString());
        // This unit takes SUS, so SUS sits between private payment and the add-plan entry.
        assertPlans(plans, "Particular", "SUS", "Cadastrar convênio");
        tap(plans, R.id.title_card, "Unimed Paulistana");
        Activity questions = Host.next(plans);

        // The questions are rows of a ListView; getChildAt reads the rows that layout has already
        // created, so both questions must be on screen.
        ListView list = (ListView) questions.findViewById(R.id.questions_layout);
        EditText first = (EditText) list.getChildAt(0).findViewById(R.id.question_answer);
        EditText second = (EditText) list.getChildAt(1).findViewById(R.id.question_answer);
        assertEquals("Qual é a sua queixa principal?", first.getHint().toString());
        assertEquals("Há quanto tempo sente esses sintomas?", second.getHint().toString());
        first.setText("Dor no peito");
        // Only the first question is answered, so the blank second one tests what the confirm
        // keeps.
        questions.findViewById(R.id.confirm_questions_button).performClick();

        assertEquals(LocalCheckinActivity.class.getName(),
                shadowOf(questions).getNextStartedActivity().getComponent().getClassName());
        // Only answered questions are recorded: one answer, with the first question's id and its
        // text.
        assertEquals(1, LocalCheckinActivity.answers.size());
        assertEquals("1", LocalCheckinActivity.answers.get(0).questionId);
        assertEquals("Dor no peito", LocalCheckinActivity.answers.get(0).value);
    }

    @Test
    public void confirmingWithoutLoadedQuestionsGoesOnWithNoAnswers() throws Exception {
        Session.loginDemo();
        // With no selected unit, no questions are loaded, and confirming must still open the
        // check-in.
        LocalListActivity.selectedId = null;
        Activity questions = Host.start(QuestionsActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuestionsActivity.class));

        questions.findViewById(R.id.confirm_questions_button).performClick();

        assertEquals(LocalCheckinActivity.class.getName(),
                shadowOf(questions).getNextStartedActivity().getComponent().getClassName());
        // The answers must be an empty list, not null, when there were no questions to answer.
        assertTrue(LocalCheckinActivity.answers.isEmpty());
    }

    @Test
    public void reusedRowsShowAndKeepOnlyTheirOwnItem() throws Exception {
        Session.loginDemo();
        Activity plans = Host.next(units(menu(), PAULISTA, "Pronto-Socorro Adulto"));

        // A card's row reused for "Particular" keeps no expiration date of the card.
        ListView cards = (ListView) plans.findViewById(R.id.listView);
        // The card's row is built from scratch and shows its expiration date.
        View row = cards.getAdapter().getView(titles(plans, R.id.title_card).indexOf("Unimed Paulistana"), null, cards);
        assertEquals("31/12/2028", ((TextView) row.findViewById(R.id.expiration_date)).getText().toString());
        // Reusing that row for the private-payment entry must clear the date, since that entry has
        // none.
        row = cards.getAdapter().getView(titles(plans, R.id.title_card).indexOf("Particular"), row, cards);
        assertEquals("", ((TextView) row.findViewById(R.id.expiration_date)).getText().toString());

        // The first question's row, offered again for the second one, does not carry its answer over.
        tap(plans, R.id.title_card, "Unimed Paulistana");
        Activity questions = Host.next(plans);
        ListView list = (ListView) questions.findViewById(R.id.questions_layout);
        View first = list.getAdapter().getView(0, null, list);
        ((EditText) first.findViewById(R.id.question_answer)).setText("Dor no peito");
        // Row 0 is passed as convertView for question 1; a reused row must not show question 0's
        // answer in the second field.
        EditText second = (EditText) list.getAdapter().getView(1, first, list).findViewById(R.id.question_answer);
        assertEquals("", second.getText().toString());
        second.setText("Dois dias");
        questions.findViewById(R.id.confirm_questions_button).performClick();

        // Both answers are kept against their own question ids, even though one view served both
        // questions.
        assertEquals(2, LocalCheckinActivity.answers.size());
        assertEquals(Arrays.asList("1", "Dor no peito", "2", "Dois dias"), Arrays.asList(LocalCheckinActivity.answers.get(0).questionId,
                LocalCheckinActivity.answers.get(0).value, LocalCheckinActivity.answers.get(1).questionId, LocalCheckinActivity.answers.get(1).value));
    }

    // ------------------------------------------------------------------ helpers

    /** The menu, opened again as after a login. */
    private static Activity menu() {
        // Each call starts a new menu screen, so every flow starts from a fresh menu with the
        // current session.
        return Host.start(MenuActivity.class, new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
    }

    /** From the menu's "find a unit", taps the service; the device stands at the place (none: unknown, no permission). */
    private static LocalListActivity units(Activity menu, double[] place, String service) {
        // A null place skips granting permissions and setting a last known location, which leaves
        // the device place unknown.
        if (place != null) {
            grantLocation();
            // The last known location is set on the network provider, which the list can read as
            // soon as it starts.
            shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(place));
        }
        menu.findViewById(R.id.menu_find).performClick();
        Activity services = Host.next(menu);
        tap(services, R.id.item_title_name, service);
        return (LocalListActivity) Host.next(services);
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The fix carries the current time, so a check on its age will not count it as stale.
     */
    private static Location location(double[] place) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(place[0]);
        location.setLongitude(place[1]);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The title of each row of the screen's list, the rows off screen too. */
    private static List<String> titles(Activity screen, int titleId) {
        // Each row is built with a null convertView, so a row that was never laid out still gives
        // its real title.
        ListView list = (ListView) screen.findViewById(R.id.listView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(titleId)).getText().toString());
        }
        return titles;
    }

    /** The demo user's cards (other tests may add more), then the entries the unit takes. */
    private static void assertPlans(Activity plans, String... entries) {
        List<String> titles = titles(plans, R.id.title_card);
        // The demo user's three cards must be present; other tests may have added more.
        assertTrue(titles.containsAll(Arrays.asList("Unimed Paulistana", "SulAmérica Saúde", "Bradesco Saúde")));
        // The given entries must be exactly the last rows, in order, after all the cards.
        assertEquals(Arrays.asList(entries), titles.subList(titles.size() - entries.length, titles.size()));
    }

    private static void tap(Activity screen, int titleId, String title) {
        // The row is chosen by its position among the titles read by titles, and settling lets the
        // tap's work finish.
        shadowOf((ListView) screen.findViewById(R.id.listView)).performItemClick(titles(screen, titleId).indexOf(title));
        Host.settle();
    }

    /** Opens the swipe menu of a row and taps one of its buttons (0: call, 1: map). */
    private static void swipe(Activity screen, int row, int button) {
        SwipeMenuListView list = (SwipeMenuListView) screen.findViewById(R.id.listView);
        // The swipe menu of the row is opened programmatically, and the button is tapped by its
        // index among the open menu's children.
        list.smoothOpenMenu(row);
        list.getOpenMenuView().getChildAt(button).performClick();
        Host.settle();
    }

    /** Opens the map that the screen asked for, then turns the device. */
    private static Activity turned(Activity screen) {
        // Builds the MapActivity from the intent the screen started; recreate destroys it and
        // builds it again, as a rotation does, and get returns the new instance.
        ActivityController<MapActivity> map = Robolectric.buildActivity(MapActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        map.recreate();
        Host.settle();
        return map.get();
    }

    private static Object mapOf(Activity map) {
        // The map is the fragment in map_frame, whose class tells the one-unit map from the
        // all-units map.
        return ((AppCompatActivity) map).getSupportFragmentManager().findFragmentById(R.id.map_frame);
    }

    private static List<String> texts(Activity screen, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            // Each text is trimmed, so padding in the layout texts does not affect the
            // comparisons.
            texts.add(((TextView) screen.findViewById(id)).getText().toString().trim());
        }
        return texts;
    }

    /** The texts of the dialog shown last. */
    private static List<String> dialog() {
        // Reads from the dialog window's decor view, so its title, message and buttons are all
        // collected.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>());
    }

    /** The texts of the view and those inside it. */
    private static List<String> texts(View view, List<String> texts) {
        // Only non-empty TextViews are collected, in depth-first order, and every child of a
        // ViewGroup is searched.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }
}
