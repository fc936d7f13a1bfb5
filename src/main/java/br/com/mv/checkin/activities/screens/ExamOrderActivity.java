/*
 * Shows the exams of one exam order received in the "exam" intent extra. On creation it reads the
 * login and access token from shared preferences and requests that order's exam summaries.
 * callback() sends each response, by request code, to mountSummary, which fills the header and
 * list and then requests the first exam by description, or to mountChart, which rebinds the list.
 * Tapping a row builds an Exam from the matching value and opens ExamSingleDetailActivity. The
 * share menu renders the same examSummaries into a PDF and sends the file, so it shows only what
 * has loaded by then.
 */
package br.com.mv.checkin.activities.screens;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.norvolin.restfull.Message;
import br.com.norvolin.restfull.RequestAsyncTask;
import br.com.norvolin.restfull.RequestMethodConnection;
import br.com.mv.checkin.R;
import br.com.mv.checkin.adapter.exam.ExamOrderListValuesAdapter;
import br.com.mv.checkin.model.ApplicationData;
import br.com.mv.checkin.model.LoginData;
import br.com.mv.checkin.model.exam.Exam;
import br.com.mv.checkin.model.exam.ExamSummary;
import br.com.mv.checkin.model.exam.ValuesExam;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.Util;

import com.hendrix.pdfmyxml.PdfDocument;
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExamOrderActivity extends AppCompatActivity {

    private ListView lvExams;
    private TextView txtSolicitationDoctor,
            txtUnit,
            txtSolicitationDate,
            txtCollectDate,
            txtSolicitationDoctorPfd,
            txtUnitPfd,
            txtSolicitationDatePfd,
            txtCollectDatePfd,
            txtUserNamePdf,
            txtUserBirthDatePdf,
            txtUserGenderPdf;
    private ListView lvExamsPdf;
    private String userLogin;
    private String accessToken;
    /**
     * The order from the launching intent; its date, doctor and cnes pick which summaries the
     * first request returns, and the row click and PDF read it again.
     */
    private Exam exam;
    /**
     * Replaced, not appended to, by every mountSummary call; before the first response it is
     * empty, so an early share renders an empty list.
     */
    private List<ExamSummary> examSummaries = new ArrayList<>();

    /**
     * Passed to RequestAsyncTask and handed back to OnTaskFihishedEvent so callback() can choose
     * the parser for the response.
     */
    private final static int REQUEST_EXAM_SUMMARY = 1;
    private final static int REQUEST_EXAM_CHART = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_order);

        // Must run before the request is built, because userLogin goes into the URL and
        // accessToken is passed with the connection.
        loadAccessToken();
        initViews();

        // Without this extra no request is sent and the list stays empty.
        exam = (Exam) getIntent().getSerializableExtra("exam");

        if (exam != null) {

            RequestMethodConnection request = new RequestMethodConnection();
            // The order date is both the initial and final bound, so only that day's results come
            // back; login and doctor are URL-encoded, while date and cnes are inserted as they
            // are.
            HttpURLConnection con = request.requestConnection("https://checkin-gateway.example:9099/gateway/api/exam/result/getExamSummary?login="
                    + Util.encoderString(userLogin) + "&order=DESC" + "&finalExamDate=" + exam.examDate + "&initExamDate=" + exam.examDate + "&solicitationDoctor=" + Util.encoderString(exam.solicitationDoctor)
                    + "&cnes=" + exam.cnes, "GET", accessToken);

            callback(new RequestAsyncTask(this, con, REQUEST_EXAM_SUMMARY));
        }
    }

    /**
     * Token and login come from two separate preference files, "ApplicationData" and "LoginData".
     */
    private void loadAccessToken() {

        SharedPreferences pref = getSharedPreferences("ApplicationData", MODE_PRIVATE);
        ApplicationData applicationData = ApplicationData.getSaved(pref);
        SharedPreferences prefApplication = getSharedPreferences("LoginData", MODE_PRIVATE);
        LoginData loginData = LoginData.getSaved(prefApplication);

        userLogin = loginData.getLogin();
        accessToken = applicationData.accessToken;
    }

    private void initViews() {
        txtSolicitationDoctor = (TextView) findViewById(R.id.txt_details_exam_order_solicitation_doctor);
        txtUnit = (TextView) findViewById(R.id.txt_details_exam_order_unit);
        txtSolicitationDate = (TextView) findViewById(R.id.txt_details_exam_order_solicitation_date);
        txtCollectDate = (TextView) findViewById(R.id.txt_details_exam_order_collect_date);

        lvExams = (ListView) findViewById(R.id.lv_detail_exam_order);
        lvExams.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows are ExamSummary objects because every adapter on this list is built from
                // examSummaries.
                ExamSummary examSummary = (ExamSummary) adapterView.getItemAtPosition(i);

                Exam examDetail = new Exam();
                examDetail.examDescription = examSummary.examDescription;
                examDetail.examResultUnit = examSummary.examResultUnit;
                examDetail.referenceText = examSummary.referenceText;
                examDetail.examCode = examSummary.examCode;

                // Takes the first value whose date and doctor equal the order's, ignoring case; if
                // none matches, examDetail keeps only the four summary-level fields set above.
                for (ValuesExam value : examSummary.values) {
                    if (value.examDate.equalsIgnoreCase(exam.examDate)
                            && value.solicitationDoctor.equalsIgnoreCase(exam.solicitationDoctor)) {
                        examDetail.examDate = value.examDate;
                        examDetail.collectDate = value.collectDate;
                        examDetail.resultValue = value.value;
                        examDetail.initialReferenceValue = value.initialReferenceValue;
                        examDetail.finalReferenceValue = value.finalReferenceValue;
                        examDetail.examMethod = value.examMethod;
                        // The value's own unit replaces the summary-level unit copied earlier.
                        examDetail.examResultUnit = value.examResultUnit;
                        examDetail.solicitationDoctor = value.solicitationDoctor;
                        break;
                    }
                }
                examSingleDetail(examDetail);

            }
        });
    }

    /**
     * initView runs when the library inflates exam_order_list_share, filling the separate *Pfd
     * fields from exam and binding examSummaries to the PDF's list; the finished file is then sent
     * through an ACTION_SEND intent.
     */
    private void pdfGeneretorXml() {
        // inflate the body of the pdf from a layout
        AbstractViewRenderer page = new AbstractViewRenderer(this, R.layout.exam_order_list_share) {
            @Override
            protected void initView(View view) {

                txtSolicitationDoctorPfd = (TextView) view.findViewById(R.id.txt_details_exam_order_solicitation_doctor_pdf);
                txtUnitPfd = (TextView) view.findViewById(R.id.txt_details_exam_order_unit_pdf);
                txtSolicitationDatePfd = (TextView) view.findViewById(R.id.txt_details_exam_order_solicitation_date_pdf);
                txtCollectDatePfd = (TextView) view.findViewById(R.id.txt_details_exam_order_collect_date_pdf);
                txtUserNamePdf = (TextView) view.findViewById(R.id.txt_details_exam_order_solicitation_user_name);
                txtUserBirthDatePdf = (TextView) view.findViewById(R.id.txt_details_exam_order_solicitation_user_birth_date);
                txtUserGenderPdf = (TextView) view.findViewById(R.id.txt_details_exam_order_solicitation_user_gender);

                TextView date = (TextView) view.findViewById(R.id.date);
                Calendar c = Calendar.getInstance();
                // Stamps the page with the time of generation as day-month-year and 24-hour time.
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                String formattedDate = df.format(c.getTime());
                date.setText(formattedDate);

                lvExamsPdf = (ListView) view.findViewById(R.id.lv_detail_exam_order_pdf);

                //seta informações de médico solicitante, unidade, data de solicitação, data de coleta.
                txtSolicitationDoctorPfd.setText(exam.solicitationDoctor);
                txtUnitPfd.setText(exam.unitName);
                // The PDF uses Util.formatDate, while the on-screen header uses
                // Util.formatDateExam.
                txtSolicitationDatePfd.setText(Util.formatDate(exam.examDate));
                txtCollectDatePfd.setText(Util.formatDate(exam.collectDate));

                ExamOrderListValuesAdapter adapter = new ExamOrderListValuesAdapter(examSummaries, getApplicationContext());
                lvExamsPdf.setAdapter(adapter);

            }
        };
        // create a new document
        PdfDocument doc = new PdfDocument(this);

        // add one or more pages to the document
        doc.addPage(page);

        // 1500 by 2115 is a ratio of about 1:1.41, the proportion of an A4 portrait page.
        doc.setRenderWidth(1500);
        doc.setRenderHeight(2115);
        doc.setOrientation(PdfDocument.A4_MODE.PORTRAIT);
        doc.setProgressTitle(R.string.dialog_wait);
        doc.setProgressMessage(R.string.dialog_loading);
        doc.setFileName("ExamPersonalHelth");
        doc.setInflateOnMainThread(false);
        doc.setListener(new PdfDocument.Callback() {
            @Override
            public void onComplete(File file) {
                Log.i("PDF_MY_XML", "Complete");
                Intent email = new Intent(Intent.ACTION_SEND);
                // The PDF is shared as a file Uri typed application/pdf, and
                // FLAG_ACTIVITY_NEW_TASK is added before the send activity starts.
                Uri uri = Uri.fromFile(file);
                email.putExtra(Intent.EXTRA_STREAM, uri);
                email.setType("application/pdf");

                email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(email);
            }

            @Override
            public void onError(Exception e) {
                // Failures are only logged, and no intent is sent.
                Log.i("PDF_MY_XML", "Error");
            }
        });
        // show a progress dialog while the pdf is being generated in a background thread
        doc.createPdf(this);
    }

    private void examSingleDetail(Exam exam) {
        Intent intent = new Intent(this, ExamSingleDetailActivity.class);
        // Turns decimal commas into dots, e.g. "5,3" becomes "5.3", on the Exam built by the row
        // click before it is passed on.
        exam.resultValue = exam.resultValue.replace(",", ".");
        intent.putExtra("exam", exam);
        startActivity(intent);
    }

    /**
     * Queries every summary for this login with the given exam description, newest first, with no
     * date or doctor filter.
     */
    private void loadExamChart(ExamSummary examSummary) {

        RequestMethodConnection request = new RequestMethodConnection();
        HttpURLConnection con = request.requestConnection("https://checkin-gateway.example:9099/gateway/api/exam/result/getExamSummary?login="
                + Util.encoderString(userLogin) + "&examDescription=" + Util.encoderString(examSummary.examDescription)
                + "&order=DESC&", "GET", accessToken);

        callback(new RequestAsyncTask(this, con, REQUEST_EXAM_CHART));
    }

    private void callback(RequestAsyncTask requestAsyncTask) {
        requestAsyncTask.setOnTaskFinishedEvent(new RequestAsyncTask.OnTaskExecutionFinished() {
            @Override
            public void OnTaskFihishedEvent(String result, int requestCode) {
                // A null or empty body is ignored, and any request code other than the two below
                // is ignored too.
                if (result != null && !result.isEmpty()) {

                    switch (requestCode) {
                        case REQUEST_EXAM_SUMMARY:
                            mountSummary(result);
                            break;
                        case REQUEST_EXAM_CHART:
                            mountChart(result);
                            break;
                    }


                }
            }

            @Override
            public void OnTaskError(String message) {
                // The error body is parsed as a Message and runs of whitespace are collapsed, e.g.
                // "Erro\n  interno" becomes "Erro interno"; it is always shown with code 500, and
                // a parse IllegalAccessException is only printed.
                try {
                    Util.alertMessage(HttpURLConnection.HTTP_INTERNAL_ERROR,
                            JsonParse.fromJson(message, Message.class).message.replaceAll("\\s+", " "), ExamOrderActivity.this);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });

        requestAsyncTask.execute();
    }

    /**
     * Each array element is turned back into a string and parsed into an ExamSummary; the header
     * text comes from the intent's exam, not from the response.
     */
    private void mountSummary(String result) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(result);
            // A new list is assigned before parsing, so if an element fails partway the field
            // holds only the earlier elements and the adapter below is never set.
            examSummaries = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {

                ExamSummary examSummary = JsonParse.fromJson(jsonArray.get(i).toString(), ExamSummary.class);
                examSummaries.add(examSummary);
            }
            txtSolicitationDoctor.setText(exam.solicitationDoctor);
            txtUnit.setText(exam.unitName);
            txtSolicitationDate.setText(Util.formatDateExam(exam.examDate));
            txtCollectDate.setText(Util.formatDateExam(exam.collectDate));

            ExamOrderListValuesAdapter adapter = new ExamOrderListValuesAdapter(examSummaries, this);
            lvExams.setAdapter(adapter);

            // The second request is chained only when at least one summary arrived, using the
            // first one.
            if (!examSummaries.isEmpty()) {
                loadExamChart(examSummaries.get(0));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    private void paramsSizeLayoutParent(int caseSize, LinearLayout layout) {
        // Height is caseSize times 65 dp converted to pixels, e.g. 3 gives 195 dp; the current
        // width is kept.
        int size = Util.dpToPx(caseSize * 65);
        layout.setLayoutParams(new LinearLayout.LayoutParams(layout.getLayoutParams().width, size));
    }

    private void mountChart(String result) {
        try {
            // Only the first array element is parsed; an empty array makes get(0) throw
            // JSONException, which is just printed.
            ExamSummary examSummary = JsonParse.fromJson(new JSONArray(result).get(0).toString(), ExamSummary.class);
            if (examSummary != null) {
                // On success the list is bound to a fresh adapter over examSummaries, and the
                // parsed summary itself is not stored.
                ExamOrderListValuesAdapter adapter = new ExamOrderListValuesAdapter(examSummaries, this);
                lvExams.setAdapter(adapter);
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;
        switch (item.getItemId()) {
            // The home button acts as back and reports the item as handled.
            case android.R.id.home:
                onBackPressed();
                toReturn = true;
                break;
            case R.id.menu_item_share:
                pdfGeneretorXml();
                // falls through to the default handling
            default:
                // For share and every other item, the return value is whatever the superclass
                // reports.
                toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;

    }
}
