/*
 * Shows exam summaries in exam_list_order_result_adapter rows, with the exam name, the first
 * recorded value with its unit, and the reference text. Only the first entry of each summary's
 * values list appears in a row.
 */
package br.com.mv.checkin.adapter.exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.model.exam.ExamSummary;

import java.util.List;

public class ExamOrderListValuesAdapter extends BaseAdapter {

    //------------------------------------------------------------------------------------------------------------------
    // Variables
    //------------------------------------------------------------------------------------------------------------------


    private Context context;
    /**
     * Each summary must carry at least one entry in values, because getView reads values.get(0).
     */
    private List<ExamSummary> examSummaries;


    //------------------------------------------------------------------------------------------------------------------
    // Init methods
    //------------------------------------------------------------------------------------------------------------------


    public ExamOrderListValuesAdapter(List<ExamSummary> examSummaries, Context context) {
        this.context = context;
        this.examSummaries = examSummaries;
    }


    //------------------------------------------------------------------------------------------------------------------
    // BaseAdapter methods
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public int getCount() {
        return examSummaries.size();
    }

    @Override
    public Object getItem(int position) {
        return examSummaries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ExamSummary examSummary = examSummaries.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (view == null) {
            // attachToRoot is false, so the list adds the row while the parent's layout params
            // apply.
            view = inflater.inflate(R.layout.exam_list_order_result_adapter, parent, false);
        }
        TextView txtNameExam = (TextView) view.findViewById(R.id.txt_exam_name);
        TextView txtResultValue = (TextView) view.findViewById(R.id.txt_exam_result);
        TextView txtExamReferencies = (TextView) view.findViewById(R.id.txt_exam_references);
        txtNameExam.setText(examSummary.examDescription);
        // An empty values list throws IndexOutOfBoundsException. A value of "5" with unit "mg"
        // shows as "5 mg".
        txtResultValue.setText(examSummary.values.get(0).value + " " + examSummary.values.get(0).examResultUnit);
        txtExamReferencies.setText(examSummary.referenceText);
        return view;
    }

}
