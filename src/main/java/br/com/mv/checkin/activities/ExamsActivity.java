/*
 * Shows the exam results for the stored login in three tabs: a history list, an order list sorted
 * and grouped by request, and a per-exam summary. Each tab is filled from a GET request. Every
 * load and filter method builds a URL from the login and optional search text, opens a connection
 * with the stored access token, and passes a RequestAsyncTask carrying a code (1 history, 2 order,
 * 0 summary) to callback. callback parses the JSON array and sets the matching ListView adapter.
 * The current tab tag and the last search text are kept in fields, so tab switches, the refresh
 * action and search reuse them.
 */
package br.com.mv.checkin.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import br.com.norvolin.restfull.Message;
import br.com.norvolin.restfull.RequestAsyncTask;
import br.com.norvolin.restfull.RequestMethodConnection;
import br.com.mv.checkin.R;
import br.com.mv.checkin.activities.screens.DetailExamActivity;
import br.com.mv.checkin.activities.screens.ExamImageActivity;
import br.com.mv.checkin.activities.screens.ExamOrderActivity;
import br.com.mv.checkin.activities.screens.ExamSingleDetailActivity;
import br.com.mv.checkin.adapter.exam.ExamListOrderAdapter;
import br.com.mv.checkin.adapter.exam.ExamSingleListAdapter;
import br.com.mv.checkin.adapter.exam.ExamSummaryAdapter;
import br.com.mv.checkin.model.ApplicationData;
import br.com.mv.checkin.model.LoginData;
import br.com.mv.checkin.model.exam.Exam;
import br.com.mv.checkin.model.exam.ExamSummary;
import br.com.mv.checkin.model.exam.ValuesExam;
import br.com.mv.checkin.model.exam.filter.ExamFilter;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.Util;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExamsActivity extends AppCompatActivity {

    /**
     * Summary list, filled only by code 0 responses.
     */
    private ListView lvExams;
    /**
     * History list, filled by code 1 responses.
     */
    private ListView lvHistoricExams;
    /**
     * Order list, filled by code 2 responses.
     */
    private ListView lvOrderExams;
    /**
     * Each of these info texts is shown as an empty-state message by setting its height to
     * WRAP_CONTENT, and hidden by setting its height to 0 plus INVISIBLE. INVISIBLE alone would
     * still reserve the text's space.
     */
    private TextView txtInfoExams;
    private TextView txtInfoExamHistoric;
    private TextView txtInfoCollectExams;
    private String accessToken;
    /**
     * Rebuilt on every non-empty code 0 response; the fixed entry with examCode "0" always comes
     * first.
     */
    private List<ExamSummary> examSummaries;
    /**
     * Shared by the history and order lists. Each non-empty code 1 or 2 response builds a new
     * list, so an adapter set earlier keeps its own list. An empty response sets this to null.
     */
    private List<Exam> exams;
    private String userLogin;

    /**
     * Tag of the tab the user last switched to. It is null until the first tab change, because the
     * change listener is registered only after the tabs are added.
     */
    private String tabIdentification;
    /**
     * Last text passed to the search view's search. Tab switches and refresh reuse it, so a filter
     * stays applied until the box is cleared.
     */
    private String examFind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exams);
        // Must run before search and every load method, since each request URL and connection uses
        // userLogin and accessToken.
        loadAccessToken();

        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // This runs before initViews, so tabIdentification is still null here and the call
            // goes to loadExamsSolicitation.
            search(query);
        }

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the activity comes to the front, so the history tab, shown first by
        // default, is reloaded without any filter. The other tabs are not refreshed here.
        loadExams();
    }

    /**
     * Handles a query delivered by a search intent. Only the order tab with non-empty text issues
     * a filtered order request; every other case reloads the unfiltered order list.
     */
    public void search(String query) {
        if (this.tabIdentification != null) {
            if (this.tabIdentification.equals(getString(R.string.chart_order))) {
                if(query.length() > 0) {
                    String url = "api/exam/result/getByFilter?login=" + Util.encoderString(userLogin)
                            + "&examDescription=" + Util.encoderString(query) + "&order=DESC&orderByFields=examDate&groupBy=solicitationDoctor,cnes,examDate";
                    RequestMethodConnection request = new RequestMethodConnection();
                    HttpURLConnection con = request.requestConnection("https://gateway.example:9099/gateway/" + url, "GET", accessToken);

                    ExamFilter examFilter = new ExamFilter();
                    examFilter.login = userLogin;

                    RequestAsyncTask requestAsyncTask = new RequestAsyncTask(this, con, 2);
                    callback(requestAsyncTask);
                }else{
                    loadExamsSolicitation();
                }
            }
        }else{
            loadExamsSolicitation();
        }
    }

    /**
     * Reads the access token from the "ApplicationData" preferences and the login from the
     * "LoginData" preferences. Both are kept in fields for every later request.
     */
    private void loadAccessToken() {
        SharedPreferences pref = this.getSharedPreferences("ApplicationData", Context.MODE_PRIVATE);
        ApplicationData applicationData = ApplicationData.getSaved(pref);

        SharedPreferences prefApplication = this.getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        LoginData loginData = LoginData.getSaved(prefApplication);

        userLogin = loginData.getLogin();
        accessToken = applicationData.accessToken;
    }

    /**
     * Binds the lists and info texts, wires item clicks, and creates the three tabs in the order
     * history, order, summary. The first tab added is the one shown initially.
     */
    private void initViews() {
        this.txtInfoExams = (TextView) this.findViewById(R.id.txt_info_exams);
        this.txtInfoCollectExams = (TextView) this.findViewById(R.id.txt_info_collect);
        this.txtInfoExamHistoric = (TextView) this.findViewById(R.id.txt_info_historic);

        this.lvExams = (ListView) this.findViewById(R.id.lv_exams);
        this.lvExams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ExamSummary exam = (ExamSummary) adapterView.getItemAtPosition(i);
                // An entry whose examCode is "0" opens ExamImageActivity instead of a detail
                // screen. callback always puts one such entry at the top of each non-empty list.
                if(exam.examCode.equalsIgnoreCase("0")){
                    Intent intent = new Intent(ExamsActivity.this, ExamImageActivity.class);
                    startActivity(intent);
                }else{
                    examDetail(exam);
                }
            }
        });

        this.lvHistoricExams = (ListView) this.findViewById(R.id.lv_exams_historic);
        this.lvHistoricExams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Exam exam = (Exam) adapterView.getItemAtPosition(i);
                if(exam.examCode.equalsIgnoreCase("0")){
                    Intent intent = new Intent(ExamsActivity.this, ExamImageActivity.class);
                    startActivity(intent);
                }else{
                    // Passes the Exam itself to examSingleDetail, which rewrites its resultValue
                    // before sending it.
                    examSingleDetail(exam);
                }
            }
        });

        this.lvOrderExams = (ListView) this.findViewById(R.id.lv_exams_order);
        this.lvOrderExams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Exam exam = (Exam) adapterView.getItemAtPosition(i);
                if(exam.examCode.equalsIgnoreCase("0")){
                    Intent intent = new Intent(ExamsActivity.this, ExamImageActivity.class);
                    startActivity(intent);
                }else{
                    // Same routing as the history list, but the detail screen is
                    // ExamOrderActivity.
                    examSingleOrder(exam);
                }
            }
        });

        TabHost tab = (TabHost) findViewById(R.id.exams_tab_host_charts);
        tab.setup();

        TabHost.TabSpec charHistoric = tab.newTabSpec(getString(R.string.chart_historic));
        charHistoric.setContent(R.id.chart_historic);
        charHistoric.setIndicator(getString(R.string.chart_historic));
        tab.addTab(charHistoric);

        TabHost.TabSpec charOrder = tab.newTabSpec(getString(R.string.chart_order));
        charOrder.setContent(R.id.chart_collect);
        charOrder.setIndicator(getString(R.string.chart_order));
        tab.addTab(charOrder);

        TabHost.TabSpec charExams = tab.newTabSpec(getString(R.string.chart_exams));
        charExams.setContent(R.id.chart_exams);
        charExams.setIndicator(getString(R.string.chart_exams));
        tab.addTab(charExams);

        tab.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Each switch stores the tag and reloads the new tab's data. It uses the matching
                // filter method while examFind holds text, and the plain load method otherwise.
                ExamsActivity.this.tabIdentification = tabId;
                if (tabId.equals(getString(R.string.chart_historic))) {
                    if (examFind != null && !examFind.isEmpty()) {
                        filterHistoric(examFind);
                    }else{
                        loadExams();
                    }
                }else if (tabId.equals(getString(R.string.chart_order))) {
                    if (examFind != null && !examFind.isEmpty()) {
                        filterOrder(examFind);
                    }else{
                        loadExamsSolicitation();
                    }
                }else if(tabId.equals(getString(R.string.chart_exams))) {
                    if (examFind != null && !examFind.isEmpty()) {
                        filterSummary(examFind);
                    }else{
                        loadExamsSummary();
                    }
                }
            }
        });

    }

    /**
     * Sends the whole ExamSummary as the "examSummary" extra to DetailExamActivity.
     */
    private void examDetail(ExamSummary examSummary) {
        Intent intent = new Intent(this, DetailExamActivity.class);
        intent.putExtra("examSummary", examSummary);
        startActivity(intent);
    }

    private void examSingleDetail(Exam exam) {
        Intent intent = new Intent(this, ExamSingleDetailActivity.class);
        // Replaces commas with dots in the result before it is sent, so "12,5" becomes "12.5".
        // This changes the Exam object taken from the list.
        exam.resultValue = exam.resultValue.replace(",", ".");
        intent.putExtra("exam", exam);
        startActivity(intent);
    }

    private void examSingleOrder(Exam exam) {
        Intent intent = new Intent(this, ExamOrderActivity.class);
        // Same comma-to-dot rewrite as examSingleDetail, but the target is ExamOrderActivity.
        exam.resultValue = exam.resultValue.replace(",", ".");
        intent.putExtra("exam", exam);
        startActivity(intent);
    }

    /**
     * Requests every result for the login with no ordering or grouping. Code 1 makes callback fill
     * the history list.
     */
    private void loadExams() {
        String url = "api/exam/result/getByFilter?login=" + Util.encoderString(userLogin);
        RequestMethodConnection request = new RequestMethodConnection();
        HttpURLConnection con = request.requestConnection("https://gateway.example:9099/gateway/" + url, "GET", accessToken);

        ExamFilter examFilter = new ExamFilter();
        examFilter.login = userLogin;

        RequestAsyncTask requestAsyncTask = new RequestAsyncTask(this, con, 1);
        callback(requestAsyncTask);
    }

    private void loadExamsSolicitation() {
        // Same endpoint as loadExams, with descending examDate order and grouping by
        // solicitationDoctor, cnes and examDate. Code 2 makes callback fill the order list.
        String url = "api/exam/result/getByFilter?login=" + Util.encoderString(userLogin) + "&order=DESC&orderByFields=examDate&groupBy=solicitationDoctor,cnes,examDate";
        RequestMethodConnection request = new RequestMethodConnection();
        HttpURLConnection con = request.requestConnection("https://gateway.example:9099/gateway/" + url, "GET", accessToken);

        ExamFilter examFilter = new ExamFilter();
        examFilter.login = userLogin;

        RequestAsyncTask requestAsyncTask = new RequestAsyncTask(this, con, 2);
        callback(requestAsyncTask);
    }

    private void loadExamsSummary() {
        // Uses the getExamSummary endpoint instead of getByFilter. Code 0 makes callback fill the
        // summary list.
        String url = "api/exam/result/getExamSummary?login=" + Util.encoderString(userLogin);
        RequestMethodConnection request = new RequestMethodConnection();
        HttpURLConnection con = request.requestConnection("https://gateway.example:9099/gateway/" + url, "GET", accessToken);

        ExamFilter examFilter = new ExamFilter();
        examFilter.login = userLogin;

        RequestAsyncTask requestAsyncTask = new RequestAsyncTask(this, con, 0);
        callback(requestAsyncTask);
    }

    /**
     * Resets exams to a new list holding one fixed Exam with examCode "0". callback calls this
     * before appending parsed results, so the fixed entry always comes first.
     */
    private void examImage() {
        this.exams = new ArrayList<Exam>();
        Exam e = new Exam();
        e.examCode = "0";
        e.solicitationDoctor = "Carlos Mendes";
        e.reportDoctor = "Carlos Mendes";
        e.resultValue = "Raio-x";
        e.examResultUnit = "";
        e.collectDate = "2016-10-24";
        e.examDate = "2016-10-24";
        e.examDescription = "TOMOGRAFIA CRANIO";
        e.unitName = "HOSPITAL EXEMPLO";
        exams.add(e);
    }

    /**
     * Registers the finish and error handlers, then starts the task. The handler must be set
     * before execute, or a fast response would find no listener.
     */
    private void callback(RequestAsyncTask requestAsyncTask) {
        requestAsyncTask.setOnTaskFinishedEvent(new RequestAsyncTask.OnTaskExecutionFinished() {
            @Override
            public void OnTaskFihishedEvent(String s, int requestCode) {
                try {
                    if (s != null) {
                        // A null response leaves the lists unchanged and only shows the info
                        // texts. A non-empty array fills one list. An empty array clears all three
                        // lists.
                        JSONArray jsonArray = new JSONArray(s);
                        if (jsonArray.length() > 0) {

                            // Runs for every code, including 0, so exams is reset even when only
                            // the summary list is being filled.
                            examImage();

                            // For codes 1 and 2, each array element is parsed into an Exam and
                            // added after the fixed entry. For example, a two-element array for
                            // code 1 gives exams a size of 3.
                            if (requestCode != 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Exam exam = JsonParse.fromJson(jsonArray.get(i).toString(), Exam.class);
                                    exams.add(exam);
                                }
                            }

                            // For code 0, the summary list is rebuilt as a fixed ExamSummary with
                            // examCode "0" and a single ValuesExam, followed by one parsed
                            // ExamSummary per array element.
                            if (requestCode == 0) {
                                examSummaries = new ArrayList<ExamSummary>();

                                ExamSummary e = new ExamSummary();
                                e.examCode = "0";
                                e.examDescription = "TOMOGRAFIA CRANIO";
                                e.examResultUnit = "TOMOGRAFIA CRANIO";
                                e.referenceText = "";
                                e.values = new ArrayList<>();
                                ValuesExam v = new ValuesExam();
                                v.value = "Raio-x";
                                v.examResultUnit = "TOMOGRAFIA CRANIO";
                                v.examDate = "2016-10-24";
                                e.values.add(v);
                                examSummaries.add(e);

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ExamSummary exam = JsonParse.fromJson(jsonArray.get(i).toString(), ExamSummary.class);
                                    examSummaries.add(exam);
                                }
                                ExamSummaryAdapter adapter = new ExamSummaryAdapter(examSummaries, ExamsActivity.this);
                                lvExams.setAdapter(adapter);
                            } else if (requestCode == 1) {
                                ExamSingleListAdapter adapter = new ExamSingleListAdapter(exams, ExamsActivity.this);
                                lvHistoricExams.setAdapter(adapter);
                            }else if (requestCode == 2) {
                                ExamListOrderAdapter adapter = new ExamListOrderAdapter(exams, ExamsActivity.this);
                                lvOrderExams.setAdapter(adapter);
                            }

                            // A non-empty response hides the summary and order info texts
                            // whichever list was filled.
                            txtInfoExams.getLayoutParams().height = 0;
                            txtInfoExams.setVisibility(View.INVISIBLE);

                            txtInfoCollectExams.getLayoutParams().height = 0;
                            txtInfoCollectExams.setVisibility(View.INVISIBLE);
                        } else {
                            txtInfoExams.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            txtInfoExams.setVisibility(View.VISIBLE);

                            txtInfoCollectExams.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            txtInfoCollectExams.setVisibility(View.VISIBLE);

                            // An empty array clears all three lists, not just the one that was
                            // requested, and sets exams to null.
                            lvOrderExams.setAdapter(null);
                            lvHistoricExams.setAdapter(null);
                            lvExams.setAdapter(null);
                            exams = null;
                        }

                        // After a non-empty response, exams holds at least the fixed entry, so the
                        // history info text is hidden. It is shown only after an empty array.
                        if (exams != null && exams.size() > 0) {
                            txtInfoExamHistoric.getLayoutParams().height = 0;
                            txtInfoExamHistoric.setVisibility(View.INVISIBLE);
                        } else {
                            txtInfoExamHistoric.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            txtInfoExamHistoric.setVisibility(View.VISIBLE);
                        }
                    } else {
                        txtInfoExams.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        txtInfoExams.setVisibility(View.VISIBLE);

                        txtInfoCollectExams.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                        txtInfoCollectExams.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnTaskError(String s) {
                try {
                    Message msg = JsonParse.fromJson(s, Message.class);
                    Util.alertMessage(500, msg.message.replaceAll("\\s+", " "), ExamsActivity.this);

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });

        requestAsyncTask.execute();
    }

    /**
     * Filters the history list by examDescription with code 1. An empty query falls back to
     * loadExams.
     */
    private void filterHistoric(String query) {
        if(query.length() > 0) {
            String url = "api/exam/result/getByFilter?login=" + Util.encoderString(userLogin)
                    + "&examDescription=" + Util.encoderString(query);
            RequestMethodConnection request = new RequestMethodConnection();
            HttpURLConnection con = request.requestConnection("https://gateway.example:9099/gateway/" + url, "GET", accessToken);

            ExamFilter examFilter = new ExamFilter();
            examFilter.login = userLogin;

            RequestAsyncTask requestAsyncTask = new RequestAsyncTask(this, con, 1);
            callback(requestAsyncTask);
        }else{
            loadExams();
        }
    }

    /**
     * Filters the order list by examDescription while keeping the order and grouping of
     * loadExamsSolicitation. An empty query falls back to it.
     */
    private void filterOrder(String query) {
        if(query.length() > 0) {
            String url = "api/exam/result/getByFilter?login=" + Util.encoderString(userLogin)
                    + "&examDescription=" + Util.encoderString(query) + "&order=DESC&orderByFields=examDate&groupBy=solicitationDoctor,cnes,examDate";
            RequestMethodConnection request = new RequestMethodConnection();
            HttpURLConnection con = request.requestConnection("https://gateway.example:9099/gateway/" + url, "GET", accessToken);

            ExamFilter examFilter = new ExamFilter();
            examFilter.login = userLogin;

            RequestAsyncTask requestAsyncTask = new RequestAsyncTask(this, con, 2);
            callback(requestAsyncTask);
        }else{
            loadExamsSolicitation();
        }
    }

    /**
     * Filters the summary endpoint by examDescription with code 0. An empty query falls back to
     * loadExamsSummary.
     */
    private void filterSummary(String query) {
        if(query.length() > 0) {
            String url = "api/exam/result/getExamSummary?login=" + Util.encoderString(userLogin)
                    + "&examDescription=" + Util.encoderString(query);
            RequestMethodConnection request = new RequestMethodConnection();
            HttpURLConnection con = request.requestConnection("https://gateway.example:9099/gateway/" + url, "GET", accessToken);

            ExamFilter examFilter = new ExamFilter();
            examFilter.login = userLogin;

            RequestAsyncTask requestAsyncTask = new RequestAsyncTask(this, con, 0);
            callback(requestAsyncTask);
        }else{
            loadExamsSummary();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_refresh:
                // Refresh re-issues the request for the current tab, honoring examFind the same
                // way a tab switch does. Before any tab switch it reloads the history tab.
                if (this.tabIdentification != null) {
                    if (this.tabIdentification.equals(getString(R.string.chart_historic))) {
                        if (examFind != null && !examFind.isEmpty()) {
                            filterHistoric(examFind);
                        }else{
                            loadExams();
                        }
                    }else if (this.tabIdentification.equals(getString(R.string.chart_order))) {
                        if (examFind != null && !examFind.isEmpty()) {
                            filterOrder(examFind);
                        }else{
                            loadExamsSolicitation();
                        }
                    } else if (this.tabIdentification.equals(getString(R.string.chart_exams))) {
                        if (examFind != null && !examFind.isEmpty()) {
                            filterSummary(examFind);
                        }else{
                            loadExamsSummary();
                        }
                    }
                } else {
                    loadExams();
                }
                // Breaks rather than returns, so refresh still reaches
                // super.onOptionsItemSelected.
                break;

            case android.R.id.home: {
                // Returns true here, so the home button never reaches the superclass handler.
                onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_search, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search view's own listener handles submits and clears. Its results go through the
        // anonymous search below, not the activity's search method.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only a change to empty text triggers a search. Clearing the box therefore stores
                // an empty examFind and reloads the unfiltered list of the current tab, while
                // typing alone sends no request.
                if(TextUtils.isEmpty(newText)){
                    search(newText);
                }
                return true;
            }

            // Declared in the anonymous listener, so the calls above resolve to this method, not
            // ExamsActivity.search. It records the query in examFind and then filters the current
            // tab.
            public void search(String query){
                examFind = query;
                if (tabIdentification != null) {
                    if (tabIdentification.equals(getString(R.string.chart_historic))) {
                        filterHistoric(query);
                    }else if (tabIdentification.equals(getString(R.string.chart_order))) {
                        filterOrder(query);
                    }else if (tabIdentification.equals(getString(R.string.chart_exams))) {
                        filterSummary(query);
                    }
                } else {
                    // With no tab switch yet, the history tab is on screen. Non-empty text filters
                    // it; empty text reloads it.
                    if (tabIdentification == null && query != null && !query.isEmpty()) {
                        filterHistoric(query);
                    }else{
                        loadExams();
                    }
                }
            }
        });

        return true;
    }

}
