/*
 * Binds one exam's list of values to rows, reusing the exam summary layout; each row shows a value
 * with its unit and a labelled, formatted collection date. The unit comes from the three-argument
 * constructor and is the same for every row. The two-argument constructor leaves unitResult unset
 * (null). Each getView call flips the color field, alternating the side bar between two colours in
 * call order.
 */
package br.com.mv.checkin.adapter.exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.model.exam.ValuesExam;
import br.com.mv.checkin.util.Util;

import java.util.List;

public class ExamSummaryListValuesAdapter extends BaseAdapter {

    private Context context;
    private List<ValuesExam> exams;
    private int color = 0;
    private String unitResult;

    public ExamSummaryListValuesAdapter(String unitResult, List<ValuesExam> exams, Context context) {
        this.exams = exams;
        this.context = context;
        this.unitResult = unitResult;
    }

    public ExamSummaryListValuesAdapter(List<ValuesExam> exams, Context context) {
        this.exams = exams;
        this.context = context;
    }

    @Override
    public int getCount() {
        return exams.size();
    }

    @Override
    public Object getItem(int position) {
        return this.exams.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ValuesExam exam = this.exams.get(i);

        LayoutInflater inflater = LayoutInflater.from(this.context);

        TextView txtExamTitle;
        TextView txtCollectDate;
        ImageView barColor;

        if (view == null) {
            view = inflater.inflate(R.layout.exam_summary_adapter, viewGroup, false);
        }

        txtExamTitle = (TextView) view.findViewById(R.id.txt_exam_title);
        txtCollectDate = (TextView) view.findViewById(R.id.txt_exam_collect_date);
        barColor = (ImageView) view.findViewById(R.id.img_bar_color);

        // For example, value 5.2 with unit "mg/dL" gives the title "5.2 mg/dL".
        txtExamTitle.setText(exam.value + " " + unitResult);
        // The label string resource is joined straight onto the formatted date, with no separator
        // added here.
        txtCollectDate.setText(this.context.getString(R.string.label_date_of_collection) + Util.formatDateExam(exam.examDate));

        if (this.color == 0) {
            barColor.setBackgroundColor(view.getResources().getColor(R.color.colorPrimaryDark));
            this.color = 1;
        } else {
            barColor.setBackgroundColor(view.getResources().getColor(R.color.colorNavBar));
            this.color = 0;
        }

        return view;
    }
}
