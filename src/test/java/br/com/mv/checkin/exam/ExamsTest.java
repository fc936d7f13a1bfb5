/*
 * Tests the exams screen on Robolectric after a demo login. The screen's three tabs (historic,
 * orders and summary by type) are filled from the gateway and can be refreshed and filtered by
 * search. Each tab's rows open their detail screens, whose charts, lists, web views and shared
 * PDFs are then checked. The helpers act as a person would. tab sets the current tab, open clicks
 * a row and moves to the activity it started, row finds a position by shown text, and searchView
 * expands the toolbar's search item. assertShares reads the shared PDF back and counts the dark
 * pixels of its page picture.
 */
package br.com.mv.checkin.exam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import br.com.mv.checkin.R;
import br.com.mv.checkin.Session;
import br.com.mv.checkin.activities.ExamsActivity;
import br.com.mv.checkin.activities.screens.DetailExamActivity;
import br.com.mv.checkin.activities.screens.ExamImageActivity;
import br.com.mv.checkin.activities.screens.ExamOrderActivity;
import br.com.mv.checkin.activities.screens.ExamSingleDetailActivity;
import br.com.mv.checkin.start.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The demo login's exam results (seeded in stubs/server-data.json): 9 results, 4 exam types, 3 orders. */
@RunWith(RobolectricTestRunner.class)
public class ExamsTest {

    /**
     * Positions of the tabs in the exams tab host, in the order the tabs are added.
     */
    private static final int HISTORIC = 0, ORDER = 1, SUMMARY = 2;

    @Test
    public void threeTabsFillFromTheGatewayAndRefresh() throws Exception {
        ExamsActivity exams = openExams();
        // The images item comes first on every tab.
        assertEquals(1 + 9, list(exams, R.id.lv_exams_historic).getCount());
        tab(exams, ORDER);
        assertEquals(1 + 3, list(exams, R.id.lv_exams_order).getCount());
        tab(exams, SUMMARY);
        ListView summary = list(exams, R.id.lv_exams);
        assertEquals(1 + 4, summary.getCount());
        // The shown texts go in the failure message so a missing exam name shows what was there
        // instead.
        assertTrue(Host.texts(exams).toString(), Host.texts(exams).contains("COLESTEROL TOTAL"));
        // The summary's info text is hidden once its list has rows.
        assertEquals(View.INVISIBLE, exams.findViewById(R.id.txt_info_exams).getVisibility());

        // The refresh builds a new adapter rather than updating the old one, so assertNotSame
        // proves a reload happened and the count proves it brought the same data.
        Object shown = summary.getAdapter();
        shadowOf(exams).clickMenuItem(R.id.action_refresh);
        Host.settle();
        assertNotSame(shown, summary.getAdapter());
        assertEquals(1 + 4, summary.getCount());
    }

    @Test
    public void searchFiltersTheCurrentTabAndClearingShowsAllAgain() throws Exception {
        ExamsActivity exams = openExams();
        tab(exams, ORDER);
        SearchView search = searchView(exams);
        // With submit true the query filters the current tab; "tsh" matches 2 orders and 1 exam
        // type in the seeded data.
        search.setQuery("tsh", true);
        Host.settle();
        assertEquals(1 + 2, list(exams, R.id.lv_exams_order).getCount());
        // The text keeps filtering the tab shown next.
        tab(exams, SUMMARY);
        assertEquals(1 + 1, list(exams, R.id.lv_exams).getCount());

        // Submit false: clearing the text alone restores the full list, without a new submit.
        search.setQuery("", false);
        Host.settle();
        assertEquals(1 + 4, list(exams, R.id.lv_exams).getCount());
    }

    @Test
    public void clearingTheSearchOnTheFirstTabShowsTheWholeHistoricAgain() throws Exception {
        ExamsActivity exams = openExams();
        SearchView search = searchView(exams);
        // Same filter on the historic tab, which is shown first when the screen opens.
        search.setQuery("tsh", true);
        Host.settle();
        assertEquals(1 + 2, list(exams, R.id.lv_exams_historic).getCount());

        search.setQuery("", false);
        Host.settle();
        assertEquals(1 + 9, list(exams, R.id.lv_exams_historic).getCount());
    }

    @Test
    public void aSearchWithoutMatchEmptiesTheTabAndShowsItsInfoText() throws Exception {
        ExamsActivity exams = openExams();
        // Once filled, the summary's info text was hidden.
        tab(exams, SUMMARY);
        tab(exams, HISTORIC);
        // A query that matches no seeded exam.
        searchView(exams).setQuery("biopsia", true);
        Host.settle();
        assertEquals(0, list(exams, R.id.lv_exams_historic).getCount());
        // The info text must take space on screen, not just be visible in its flags.
        assertShown(exams.findViewById(R.id.txt_info_historic));
        tab(exams, SUMMARY);
        // The filter also reaches the summary, emptying it and bringing its info text back.
        assertEquals(0, list(exams, R.id.lv_exams).getCount());
        assertShown(exams.findViewById(R.id.txt_info_exams));
    }

    @Test
    public void aGatewayErrorIsShownToThePerson() throws Exception {
        Session.loginDemo();
        // Replacing the stored token after login makes the gateway reject the screen's first
        // request.
        RuntimeEnvironment.getApplication().getSharedPreferences("ApplicationData", 0).edit()
                .putString("accessToken", "expired").commit();
        Host.start(ExamsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExamsActivity.class));
        // The error dialog shows the gateway's own message text.
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Token de acesso inválido ou ausente.", message.getText().toString());
    }

    @Test
    public void anItemOfEachTabOpensItsScreen() throws Exception {
        ExamsActivity exams = openExams();
        // Position 0 is the images item and opens the image screen; rows from 1 are results and
        // open the single detail.
        assertEquals(ExamImageActivity.class, open(exams, R.id.lv_exams_historic, 0).getClass());
        assertEquals(ExamSingleDetailActivity.class, open(exams, R.id.lv_exams_historic, 1).getClass());
        tab(exams, ORDER);
        assertEquals(ExamOrderActivity.class, open(exams, R.id.lv_exams_order, 1).getClass());
        tab(exams, SUMMARY);
        assertEquals(DetailExamActivity.class, open(exams, R.id.lv_exams, 1).getClass());
    }

    @Test
    public void typeHistoryShowsEveryValueInTheChartAndTheList() throws Exception {
        ExamsActivity exams = openExams();
        tab(exams, SUMMARY);
        // The row is found by its shown name, so the test does not rely on the order of rows.
        Activity detail = open(exams, R.id.lv_exams, row(exams, R.id.lv_exams, "GLICOSE"));
        assertEquals("GLICOSE", text(detail, R.id.txt_datail_exam_exam));
        assertEquals("70 a 99 mg/dL", text(detail, R.id.txt_datail_exam_reference_text));
        // points gives "label=value" for each chart point from left to right, so this expects
        // three values in that order.
        assertEquals("[10/02/26=92.0, 16/06/26=101.0, 06/10/26=95.0]", points(detail, R.id.chart_example));
        // One list row for each value in the chart.
        assertEquals(3, list(detail, R.id.lv_detail_exam).getCount());
    }

    @Test
    public void singleResultShowsValueRangeAndHistory() throws Exception {
        ExamsActivity exams = openExams();
        Activity single = open(exams, R.id.lv_exams_historic, row(exams, R.id.lv_exams_historic, "HEMOGLOBINA"));
        // Value with its unit, then the reference range and the earlier result in the chart.
        assertEquals("13.2 g/dL", text(single, R.id.txt_sigle_detail_result_value));
        assertEquals("12,0 a 16,0 g/dL", text(single, R.id.txt_sigle_detail_reference_text));
        assertEquals("[10/02/26=13.8, 17/06/26=13.2]", points(single, R.id.chart_sigle_detail));
    }

    @Test
    public void orderShowsItsHeaderAndExamsAndOpensOne() throws Exception {
        ExamsActivity exams = openExams();
        tab(exams, ORDER);
        // The order is found by the doctor name its row shows.
        Activity order = open(exams, R.id.lv_exams_order, row(exams, R.id.lv_exams_order, "Dra. Fernanda Costa"));
        assertEquals("Dra. Fernanda Costa", text(order, R.id.txt_details_exam_order_solicitation_doctor));
        assertEquals("Pronto Atendimento Vila Mariana", text(order, R.id.txt_details_exam_order_unit));
        assertEquals("16/06/2026", text(order, R.id.txt_details_exam_order_solicitation_date));
        assertEquals("17/06/2026", text(order, R.id.txt_details_exam_order_collect_date));
        assertEquals(3, list(order, R.id.lv_detail_exam_order).getCount());

        // A row of the order's own exam list opens the same single-detail screen as the historic
        // tab.
        Activity single = open(order, R.id.lv_detail_exam_order, row(order, R.id.lv_detail_exam_order, "GLICOSE"));
        assertEquals("101 mg/dL", text(single, R.id.txt_sigle_detail_result_value));
    }

    @Test
    public void imagesAndReportLoadTheirAddresses() throws Exception {
        ExamsActivity exams = openExams();
        Activity images = open(exams, R.id.lv_exams_historic, 0);
        // Robolectric's WebView only records the address: nothing is fetched from it.
        assertTrue(url(images, R.id.exam_web_view).contains("acnumber=1963943"));
        TabHost tabs = (TabHost) images.findViewById(R.id.exams_tab_host);
        // The second tab of the image screen holds the report's web view.
        tabs.setCurrentTab(1);
        Host.settle();
        assertTrue(url(images, R.id.exam_web_view_laudo).endsWith("url=https://files.example/laudo/ac1204528.pdf"));
    }

    @Test
    public void eachDetailSharesItsPdf() throws Exception {
        ExamsActivity exams = openExams();
        // Each detail screen writes its PDF under its own file name.
        assertShares(open(exams, R.id.lv_exams_historic, 1), "Exame.pdf");
        tab(exams, ORDER);
        assertShares(open(exams, R.id.lv_exams_order, 1), "ExamPersonalHelth.pdf");
        tab(exams, SUMMARY);
        assertShares(open(exams, R.id.lv_exams, 1), "ExamePorTipo.pdf");
    }

    @Test
    public void aDetailWhoseValuesDidNotLoadStillSharesItsPdf() throws Exception {
        ExamsActivity exams = openExams();
        tab(exams, ORDER);
        // The session expires once the lists are shown, so each detail's own request fails.
        RuntimeEnvironment.getApplication().getSharedPreferences("ApplicationData", 0).edit()
                .putString("accessToken", "expired").commit();
        // The lists were filled before the token changed, so their rows can still be opened; the
        // historic list is found by id though another tab is current.
        assertShares(open(exams, R.id.lv_exams_order, 1), "ExamPersonalHelth.pdf");
        assertShares(open(exams, R.id.lv_exams_historic, 1), "Exame.pdf");
    }

    // ------------------------------------------------------------------ helpers

    private static ExamsActivity openExams() throws Exception {
        // Login must come first: the screen requests its lists at creation with the stored token.
        Session.loginDemo();
        return Host.start(ExamsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExamsActivity.class));
    }

    private static void tab(ExamsActivity exams, int index) {
        TabHost tabs = (TabHost) exams.findViewById(R.id.exams_tab_host_charts);
        // Robolectric's TabHost keeps no indicator views to click: a tap on one sets the current tab.
        tabs.setCurrentTab(index);
        // Lets the tab change's listeners and the filtering they start finish.
        Host.settle();
    }

    private static void assertShown(View info) {
        // isShown also checks the parents, and a height above zero rules out a view that is
        // visible but laid out empty.
        assertTrue(info.isShown());
        assertTrue(info.getHeight() > 0);
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String url(Activity activity, int id) {
        // The shadow records the last address given to the WebView.
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadedUrl();
    }

    /** The first row of the list whose row view shows the text. */
    private static int row(Activity activity, int id, String shown) {
        ListView list = list(activity, id);
        for (int i = 0; i < list.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            // Each row view is built fresh from the adapter and its texts are gathered
            // recursively.
            collect(list.getAdapter().getView(i, null, list), texts);
            if (texts.contains(shown)) {
                return i;
            }
        }
        // Fails with the missing text rather than returning -1, which would only fail later as a
        // bad position.
        throw new AssertionError(shown + " not in the list");
    }

    private static void collect(View view, List<String> texts) {
        // Unlike Made.texts, every TextView is collected, visible or not.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static Activity open(Activity from, int listId, int position) {
        // The shadow clicks by position; Host.next builds and shows the activity the click
        // started, and settle lets that screen's own requests finish.
        shadowOf(list(from, listId)).performItemClick(position);
        Activity next = Host.next(from);
        Host.settle();
        return next;
    }

    /** The chart's points left to right, each as "its x label=its value". */
    private static String points(Activity activity, int id) {
        LineData data = ((LineChart) activity.findViewById(id)).getData();
        // The array is sized by the x labels and each point is written at its x index, so the
        // output goes left to right whatever order the data set holds; a label with no point stays
        // null.
        String[] points = new String[data.getXVals().size()];
        for (Entry e : data.getDataSetByIndex(0).getYVals()) {
            // Dots become spaces and the ends are trimmed, so a label "abc." gives "abc".
            points[e.getXIndex()] = data.getXVals().get(e.getXIndex()).replace(".", " ").trim() + "=" + e.getVal();
        }
        return Arrays.toString(points);
    }

    private static SearchView searchView(Activity activity) {
        // The search item lives in the toolbar's ActionMenuView, found by a depth-first walk of
        // the window's views; expanding the item makes its SearchView available.
        ActionMenuView menu = find(activity.getWindow().getDecorView(), ActionMenuView.class);
        MenuItem item = menu.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    /**
     * Depth-first search that returns the first view of the type, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void assertShares(final Activity detail, String fileName) throws Exception {
        shadowOf(detail).clickMenuItem(R.id.menu_item_share);
        // A one-element array lets the lambda below store the intent it polls, since a lambda
        // cannot assign a local variable.
        final Intent[] shared = new Intent[1];
        // The share intent may start only after the PDF has been written, so it is polled rather
        // than read once.
        assertTrue(Host.until(() -> (shared[0] = shadowOf(detail).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_SEND, shared[0].getAction());
        assertEquals("application/pdf", shared[0].getType());
        // The stream extra's path is read as a file on the local file system.
        File file = new File(((Uri) shared[0].getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(fileName, file.getName());
        byte[] pdf = Files.readAllBytes(file.toPath());
        // ISO-8859-1 maps each byte to exactly one char, so indexes in this string are byte
        // offsets into pdf, which the slicing below relies on.
        String text = new String(pdf, "ISO-8859-1");
        assertTrue(text.startsWith("%PDF"));
        // The page's picture, read back: the exam's texts leave dark ink on the white page.
        int start = text.indexOf("stream\n", text.indexOf("/DCTDecode")) + "stream\n".length();
        BufferedImage page = ImageIO.read(new ByteArrayInputStream(pdf, start, text.indexOf("\nendstream", start) - start));
        int ink = 0;
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                Color pixel = new Color(page.getRGB(x, y));
                // A pixel counts as ink when its red, green and blue add up to under 300, that is,
                // darker than about 100 on each channel.
                ink += pixel.getRed() + pixel.getGreen() + pixel.getBlue() < 300 ? 1 : 0;
            }
        }
        // More than 500 inked pixels shows that text was drawn, and fewer than half the page rules
        // out a page that is mostly dark.
        assertTrue(fileName + " has " + ink + " inked pixels", ink > 500 && ink < page.getWidth() * page.getHeight() / 2);
    }
}
