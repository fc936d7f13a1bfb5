/*
 * Shows one exam passed in the launching Intent, then asks a remote API for all of this user's
 * results with the same exam description and plots them as a line chart of value against collect
 * date. The login and access token are read from two SharedPreferences stores before the request
 * is built, and the views are bound before the fields are filled. The parsed results are kept in
 * `exams` and reused when the share menu item renders a separate layout into a PDF. The finished
 * PDF is then offered through an ACTION_SEND Intent.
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
import android.widget.TextView;

import br.com.norvolin.restfull.Message;
import br.com.norvolin.restfull.RequestAsyncTask;
import br.com.norvolin.restfull.RequestMethodConnection;
import br.com.mv.checkin.R;
import br.com.mv.checkin.model.ApplicationData;
import br.com.mv.checkin.model.LoginData;
import br.com.mv.checkin.model.exam.Exam;
import br.com.mv.checkin.util.JsonParse;
import br.com.mv.checkin.util.Util;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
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

public class ExamSingleDetailActivity extends AppCompatActivity {

    /**
     * On-screen views, bound once by initViews during onCreate.
     */
    private TextView txtExam;
    private TextView txtExamDate;
    private TextView txtExamCollectDate;
    private TextView txtResult;
    private TextView txtExamResultValue;
    private TextView txtReferenceText;
    private TextView txtReportDoctor;
    private TextView txtSolicitationDoctor;
    private LineChart lineChart;

    /**
     * Views of the PDF layout; they are only bound inside the page renderer's initView, so they
     * stay null until the user shares.
     */
    private TextView txtExamPdf;
    private TextView txtExamDatePdf;
    private TextView txtExamCollectDatePdf;
    private TextView txtResultPdf;
    private TextView txtExamResultValuePdf;
    private TextView txtReferenceTextPdf;
    private TextView txtReportDoctorPdf;
    private TextView txtSolicitationDoctorPdf;
    private TextView txtUserNamePdf;
    private TextView txtUserBirthDatePdf;
    private TextView txtUserGenderPdf;

    private LineChart lineChartPdf;

    private String token;
    private String userLogin;
    private String accessToken;

    /**
     * The exam received through the Intent; its examResultUnit also labels the data set of both
     * charts.
     */
    private Exam exam;
    /**
     * Starts empty and is replaced on every successful response, so sharing before the response
     * arrives builds the PDF chart from an empty list.
     */
    private List<Exam> exams = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_single_detail);

        // Must run before the request below, because the URL needs userLogin and the connection
        // needs accessToken.
        loadAccessToken();
        initViews();

        // If the "exam" extra is missing, nothing is filled and no request is made.
        exam = (Exam) getIntent().getSerializableExtra("exam");
        if (exam != null) {
            RequestMethodConnection request = new RequestMethodConnection();
            // Both query values pass through Util.encoderString before being appended to the query
            // string.
            HttpURLConnection con = request.requestConnection("https://api.example:9099/gateway/api/exam/result/getByFilter?login=" + Util.encoderString(userLogin) +
                            "&examDescription=" + Util.encoderString(exam.examDescription), "GET", accessToken);
            // Request code 1 is the one the finished handler checks; the text fields below are
            // filled while the request is still running.
            callback(new RequestAsyncTask(this, con, 1));
            txtExam.setText(exam.examDescription);
            txtSolicitationDoctor.setText(exam.solicitationDoctor);
            txtReportDoctor.setText(exam.reportDoctor);
            txtResult.setText(exam.result);
            // Joined with one space; this resultValue comes straight from the Intent, so a comma
            // decimal such as "5,2" is shown as is, unlike the fetched values.
            txtExamResultValue.setText(exam.resultValue + " " + exam.examResultUnit);
            txtReferenceText.setText(exam.referenceText);
            txtExamDate.setText(Util.formatDateTwoCharYear(exam.examDate));
            txtExamCollectDate.setText(Util.formatDateTwoCharYear(exam.collectDate));

        }

    }

    /**
     * The store named "ApplicationData" supplies the access token and the one named "LoginData"
     * supplies the login; the variable called prefApplication holds the LoginData store.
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
        txtExam = (TextView) findViewById(R.id.txt_sigle_detail_exam);
        txtExamDate = (TextView) findViewById(R.id.txt_sigle_detail_exam_date);
        txtExamCollectDate = (TextView) findViewById(R.id.txt_sigle_detail_collect_date);
        txtResult = (TextView) findViewById(R.id.txt_single_detail_result_exam);
        txtExamResultValue = (TextView) findViewById(R.id.txt_sigle_detail_result_value);
        txtReferenceText = (TextView) findViewById(R.id.txt_sigle_detail_reference_text);
        txtReportDoctor = (TextView) findViewById(R.id.txt_sigle_detail_report_doctor);
        txtSolicitationDoctor = (TextView) findViewById(R.id.txt_sigle_detail_exam_subtitle);

        lineChart = (LineChart) findViewById(R.id.chart_sigle_detail);
    }


    /**
     * Attaches both result handlers to the task and then starts it; the handlers run when the
     * request ends.
     */
    private void callback(RequestAsyncTask requestAsyncTask) {

        requestAsyncTask.setOnTaskFinishedEvent(new RequestAsyncTask.OnTaskExecutionFinished() {
            @Override
            public void OnTaskFihishedEvent(String response, int requestCode) {
                // A null or empty response leaves the chart and the exam list untouched.
                if (response != null &&  response.length() > 0) {
                    if (requestCode == 1) {
                        try {
                            // The body must be a JSON array of exam objects; each element is
                            // turned back into a string and parsed by JsonParse.
                            JSONArray jsonArray = new JSONArray(response);
                            // The list is replaced before the loop, so if parsing stops partway,
                            // `exams` keeps only the elements parsed so far, and the PDF later
                            // uses that partial list.
                            exams = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                Exam exam = JsonParse.fromJson(jsonArray.get(i).toString(), Exam.class);
                                // Turns a comma decimal into a dot so Float.valueOf can read it,
                                // for example "5,2" becomes "5.2"; the stored list keeps the
                                // converted value.
                                exam.resultValue = exam.resultValue.replace(",", ".");
                                exams.add(exam);
                            }

                            moutChart(exams, lineChart);

                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void OnTaskError(String response) {
                try {
                    Message message = JsonParse.fromJson(response, Message.class);
                    Util.alertMessage(500, message.message.replaceAll("\\s+", " "), ExamSingleDetailActivity.this);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }


            }
        });

        requestAsyncTask.execute();

    }

    /**
     * Walks the list from its last element to its first, so the last element gets x index 0. With
     * 3 results, i=2 gives x0 and label ".      d2", i=1 gives x1 and "d1", and i=0 gives x2 and
     * "d0      .". With a single result only the first branch applies, so it gets just the leading
     * pad.
     */
    private void moutChart(List<Exam> examsChart, LineChart lineChart) {


        ArrayList<Entry> entries = new ArrayList<Entry>();

        ArrayList<String> labels = new ArrayList<String>();
        for (int i = examsChart.size() - 1; i >= 0; i--) {

            Exam value = examsChart.get(i);
            // A value that is not a plain number after the comma swap makes Float.valueOf throw
            // NumberFormatException.
            entries.add(new Entry(Float.valueOf(value.resultValue.replace(",", ".")), examsChart.size() - 1 - i));


            if ((i + 1) == examsChart.size())
                labels.add(".      " + Util.formatDateTwoCharYear(value.collectDate));
            else if (i == 0)
                labels.add(Util.formatDateTwoCharYear(value.collectDate) + "      .");
            else
                labels.add(Util.formatDateTwoCharYear(value.collectDate));
            labels.size();


        }

        // The legend uses the unit of the exam from the Intent, not the unit of each result.
        LineDataSet dataset = new LineDataSet(entries, exam.examResultUnit);
        LineData data = new LineData(labels, dataset);
        lineChart.setData(data);
        lineChart.setDescription("");
        dataset.setDrawFilled(true);
        // Animates the Y values over 2500 milliseconds.
        lineChart.animateY(2500);


    }

    /**
     * Builds a one-page PDF from the share layout. The renderer's initView binds its views, stamps
     * the current time and copies the same exam fields shown on screen. It then rebuilds the chart
     * from `exams` with the same reverse mapping as moutChart, but without animation. The user
     * name, birth date and gender views are bound here but not filled.
     */
    private void pdfGeneretorXml() {


        AbstractViewRenderer page = new AbstractViewRenderer(this, R.layout.exam_single_detail_share) {
            @Override
            protected void initView(View view) {

                txtExamPdf = (TextView) view.findViewById(R.id.txt_sigle_detail_exam_pdf);
                txtExamDatePdf = (TextView) view.findViewById(R.id.txt_sigle_detail_exam_date_pdf);
                txtExamCollectDatePdf = (TextView) view.findViewById(R.id.txt_sigle_detail_collect_date_pdf);
                txtResultPdf = (TextView) view.findViewById(R.id.txt_single_detail_result_exam_pdf);
                txtExamResultValuePdf = (TextView) view.findViewById(R.id.txt_sigle_detail_result_value_pdf);
                txtReferenceTextPdf = (TextView) view.findViewById(R.id.txt_sigle_detail_reference_text_pdf);
                txtReportDoctorPdf = (TextView) view.findViewById(R.id.txt_sigle_detail_report_doctor_pdf);
                txtSolicitationDoctorPdf = (TextView) view.findViewById(R.id.txt_sigle_detail_exam_subtitle_pdf);

                txtUserNamePdf = (TextView) view.findViewById(R.id.txt_exam_user_name);
                txtUserBirthDatePdf = (TextView) view.findViewById(R.id.txt_exam_user_birth_date);
                txtUserGenderPdf = (TextView) view.findViewById(R.id.txt_exam_user_gender);

                lineChartPdf = (LineChart) view.findViewById(R.id.chart_sigle_detail_pdf);

                TextView date = (TextView) view.findViewById(R.id.date);
                Calendar c = Calendar.getInstance();
                // Timestamp of the moment the page is rendered, as day/month/year with a 24-hour
                // clock.
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String formattedDate = df.format(c.getTime());
                date.setText(formattedDate);

                txtExamPdf.setText(exam.examDescription);
                txtSolicitationDoctorPdf.setText(exam.solicitationDoctor);
                txtReportDoctorPdf.setText(exam.reportDoctor);
                txtResultPdf.setText(exam.result);
                txtExamResultValuePdf.setText(exam.resultValue + " " + exam.examResultUnit);
                txtReferenceTextPdf.setText(exam.referenceText);
                txtExamDatePdf.setText(Util.formatDateTwoCharYear(exam.examDate));
                txtExamCollectDatePdf.setText(Util.formatDateTwoCharYear(exam.collectDate));


                ArrayList<Entry> entries = new ArrayList<Entry>();

                ArrayList<String> labels = new ArrayList<String>();
                // Same index and label mapping as moutChart, applied to the list kept from the
                // last response.
                for (int i = exams.size() - 1; i >= 0; i--) {

                    Exam value = exams.get(i);
                    entries.add(new Entry(Float.valueOf(value.resultValue.replace(",", ".")), exams.size() - 1 - i));


                    if ((i + 1) == exams.size())
                        labels.add(".      " + Util.formatDateTwoCharYear(value.collectDate));
                    else if (i == 0)
                        labels.add(Util.formatDateTwoCharYear(value.collectDate) + "      .");
                    else
                        labels.add(Util.formatDateTwoCharYear(value.collectDate));
                    labels.size();


                }

                LineDataSet dataset = new LineDataSet(entries, exam.examResultUnit);
                LineData data = new LineData(labels, dataset);
                lineChartPdf.setData(data);
                lineChartPdf.setDescription("");
                dataset.setDrawFilled(true);
            }
        };
        // One A4 portrait page; the generated file takes the name "Exame".
        PdfDocument doc = new PdfDocument(this);
        doc.addPage(page);
        doc.setOrientation(PdfDocument.A4_MODE.PORTRAIT);
        doc.setProgressTitle(R.string.dialog_wait); // little progress indicator title
        doc.setProgressMessage(R.string.dialog_loading); // little progress indicator message
        doc.setFileName("Exame"); // the PDF file name that will be generated on the device
        doc.setInflateOnMainThread(false);
        doc.setListener(new PdfDocument.Callback() { // shares the PDF once it is generated
            @Override
            public void onComplete(final File file) {
                Log.i("PDF_MY_XML", "Complete");

                // Shares the file through a file Uri typed application/pdf; FLAG_ACTIVITY_NEW_TASK
                // is added before the Intent is started.
                Intent email = new Intent(Intent.ACTION_SEND);
                Uri uri = Uri.fromFile(file);
                email.putExtra(Intent.EXTRA_STREAM, uri);
                email.setType("application/pdf");
                email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(email);

            }

            @Override
            public void onError(Exception e) {
                // Failures are only logged, so the user sees no message.
                Log.i("PDF_MY_XML", "Error");
            }
        });
        doc.createPdf(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true makes the inflated share menu visible.
        getMenuInflater().inflate(R.menu.share, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retorno = false;

        // Home behaves like the back key. The share case has no break, so after starting PDF
        // generation it runs on into default and returns the superclass's result.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retorno = true;
                break;
            case R.id.menu_item_share:
                pdfGeneretorXml();
            default:
                retorno = super.onOptionsItemSelected(item);

        }

        return retorno;
    }


}
