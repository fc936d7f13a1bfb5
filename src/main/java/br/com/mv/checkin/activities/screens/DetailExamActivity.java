/*
 * Shows one exam's history from the ExamSummary passed in the "examSummary" extra: its
 * description, reference text, a line chart of values over exam dates and a list of the values
 * with their unit. The share menu item draws a separate layout containing the same data plus a
 * timestamp and turns it into a PDF with the pdfmyxml library. It then hands the file to an
 * ACTION_SEND chooser. The chart is built the same way twice, once for the screen in onCreate and
 * once inside the PDF renderer. The renderer reads the examSummary field that onCreate set.
 */
package br.com.mv.checkin.activities.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.adapter.exam.ExamSummaryListValuesAdapter;
import br.com.mv.checkin.model.exam.ExamSummary;
import br.com.mv.checkin.model.exam.ValuesExam;
import br.com.mv.checkin.util.Util;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.hendrix.pdfmyxml.PdfDocument;
import com.hendrix.pdfmyxml.viewRenderer.AbstractViewRenderer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DetailExamActivity extends AppCompatActivity
{

    private LineChart lineChart;
    private TextView txtExam;
    private TextView txtReferencesText;
    private ListView lvExams;

    /**
     * Views in the PDF layout, bound only inside the renderer's initView when the PDF is produced.
     */
    private LineChart lineChartPdf;
    private TextView txtExamPdf;
    private ListView lvExamsPdf;
    private TextView txtReferencesTextPdf;
    private TextView txtUserNamePdf;
    private TextView txtUserBirthDatePdf;
    private TextView txtUserGenderPdf;

    /**
     * Null when the intent carries no "examSummary" extra; onCreate then leaves every view empty.
     */
    private ExamSummary examSummary;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_exam);

        initViews();

        examSummary = (ExamSummary) getIntent().getSerializableExtra("examSummary");

        if (examSummary != null)
        {
            txtExam.setText(examSummary.examDescription);

            txtReferencesText.setText(examSummary.referenceText);

            ArrayList<Entry> entries = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();

            // Walks the values from the last element to the first, so the last element gets x = 0.
            // With three values, i = 2 gives x 0, i = 1 gives x 1 and i = 0 gives x 2. Labels are
            // appended in the same order, so label k belongs to the point at x = k.
            for (int i = examSummary.values.size() - 1; i >= 0; i--)
            {
                ValuesExam value = examSummary.values.get(i);
                // Values are strings with a comma decimal separator, so "5,3" becomes "5.3" and
                // parses to 5.3f. A non-numeric value throws NumberFormatException, which nothing
                // here catches.
                entries.add(new Entry(Float.valueOf(value.value.replace(",", ".")), examSummary.values.size() - 1 - i));

                // The first label added gets a dot and spaces in front, and the last one gets them
                // at the end. With a single value, i is both size-1 and 0, so only the leading
                // padding is applied.
                if ((i+1) == examSummary.values.size())
                {
                    labels.add(".      "+Util.formatDateTwoCharYear(value.examDate));
                }
                else if (i==0)
                {
                    labels.add(Util.formatDateTwoCharYear(value.examDate)+"      .");
                }
                else
                {
                    labels.add(Util.formatDateTwoCharYear(value.examDate));
                }

                labels.size();

            }

            // The data set's legend label is the result unit, and LineData pairs the x-axis labels
            // with this one data set.
            LineDataSet dataset = new LineDataSet(entries, examSummary.examResultUnit);
            LineData data = new LineData(labels, dataset);
            lineChart.setData(data);
            lineChart.invalidate();
            lineChart.setDescription("");
            // The chart keeps a reference to this data set, so the fill set here is used when the
            // chart next draws, as during the animation below.
            dataset.setDrawFilled(true);

            // Animates the y axis over 2500 milliseconds.
            lineChart.animateY(2500);

            ExamSummaryListValuesAdapter adapter = new ExamSummaryListValuesAdapter(examSummary.examResultUnit, examSummary.values, this);
            lvExams.setAdapter(adapter);
        }
    }

    private void initViews()
    {
        txtExam = (TextView) findViewById(R.id.txt_datail_exam_exam);
        txtReferencesText = (TextView) findViewById(R.id.txt_datail_exam_reference_text);
        lvExams = (ListView) findViewById(R.id.lv_detail_exam);
        lineChart = (LineChart) findViewById(R.id.chart_example);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = true;

        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            // This case has no break, so it continues into default: the PDF starts and the super
            // result is returned for the share item too.
            case R.id.menu_item_share:
                pdfGeneretorXml();

            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }

        return retorno;
    }

    /**
     * Builds the PDF page from the exam_list_exam_type_share layout. The renderer's initView fills
     * it when the library inflates the page. PdfDocument then renders it as an A4 portrait page,
     * shows a progress dialog with the wait and loading strings, and reports through the callback.
     */
    private void pdfGeneretorXml()
    {
        AbstractViewRenderer page = new AbstractViewRenderer(this, R.layout.exam_list_exam_type_share) {
            @Override
            protected void initView(View view) {

                txtExamPdf = (TextView) view.findViewById(R.id.txt_datail_exam_exam_pdf);
                txtReferencesTextPdf = (TextView) view.findViewById(R.id.txt_datail_exam_reference_text_pdf);
                lvExamsPdf = (ListView) view.findViewById(R.id.lv_detail_exam_pdf);
                lineChartPdf = (LineChart) view.findViewById(R.id.chart_example_pdf);
                txtUserNamePdf = (TextView) view.findViewById(R.id.txt_details_user_name);
                txtUserBirthDatePdf = (TextView) view.findViewById(R.id.txt_details_user_birth_date);
                txtUserGenderPdf = (TextView) view.findViewById(R.id.txt_details_user_gender);

                TextView date = (TextView) view.findViewById(R.id.date);
                Calendar c = Calendar.getInstance();
                // The timestamp printed on the PDF uses day/month/year with 24-hour time to the
                // second.
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String formattedDate = df.format(c.getTime());
                date.setText(formattedDate);

                txtExamPdf.setText(examSummary.examDescription);

                txtReferencesTextPdf.setText(examSummary.referenceText);

                ArrayList<Entry> entries = new ArrayList<>();
                ArrayList<String> labels = new ArrayList<>();

                // Uses the same reversed walk and label padding as onCreate, so the PDF chart
                // matches the one on screen.
                for (int i = examSummary.values.size() - 1; i >= 0; i--)
                {
                    ValuesExam value = examSummary.values.get(i);
                    entries.add(new Entry(Float.valueOf(value.value.replace(",", ".")), examSummary.values.size() - 1 - i));

                    if ((i+1) == examSummary.values.size())
                    {
                        labels.add(".      "+Util.formatDateTwoCharYear(value.examDate));
                    }
                    else if (i==0)
                    {
                        labels.add(Util.formatDateTwoCharYear(value.examDate)+"      .");
                    }
                    else
                    {
                        labels.add(Util.formatDateTwoCharYear(value.examDate));
                    }

                    labels.size();

                }

                LineDataSet dataset = new LineDataSet(entries, examSummary.examResultUnit);
                LineData data = new LineData(labels, dataset);
                lineChartPdf.setData(data);
                lineChartPdf.invalidate();
                lineChartPdf.setDescription("");
                dataset.setDrawFilled(true);

                // The list adapter for the PDF is given the application context, not the activity.
                ExamSummaryListValuesAdapter adapter = new ExamSummaryListValuesAdapter(examSummary.examResultUnit, examSummary.values, getApplicationContext());
                lvExamsPdf.setAdapter(adapter);
            }
        };

        PdfDocument doc = new PdfDocument(this);
        doc.addPage(page);
        doc.setOrientation(PdfDocument.A4_MODE.PORTRAIT);
        doc.setProgressTitle(R.string.dialog_wait);
        doc.setProgressMessage(R.string.dialog_loading);
        doc.setFileName("ExamePorTipo");
        doc.setInflateOnMainThread(false);
        doc.setListener(new PdfDocument.Callback()
        {
            @Override
            public void onComplete(File file) {
                Log.i("PDF_MY_XML", "Complete");

                // ACTION_SEND with the PDF MIME type lets the user pick any app that accepts it.
                // The file is attached as a file Uri in EXTRA_STREAM.
                Intent email = new Intent(Intent.ACTION_SEND);
                Uri uri = Uri.fromFile(file);
                email.putExtra(Intent.EXTRA_STREAM, uri);
                email.setType("application/pdf");
                email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(email);
            }

            @Override
            public void onError(Exception e) {
                // Failures are only logged; the user sees no message and no send chooser opens.
                Log.i("PDF_MY_XML", "Error");
            }
        });
        doc.createPdf(this);
    }
}
