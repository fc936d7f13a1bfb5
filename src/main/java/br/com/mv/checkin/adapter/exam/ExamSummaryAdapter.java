/*
 * Binds a list of exam summaries to list rows, one row per exam, showing the description, a result
 * line and the formatted date of the first recorded value. The list and context are held by
 * reference from the caller. A row layout is inflated only when no recycled view is passed in.
 * Every getView call flips the shared color field, so the side bar alternates between two colours
 * in call order, not by position.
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
import br.com.mv.checkin.model.exam.ExamSummary;
import br.com.mv.checkin.util.Util;

import java.util.List;

public class ExamSummaryAdapter extends BaseAdapter {

    private Context context;
    private List<ExamSummary> exams;
    private int color = 0;

    public ExamSummaryAdapter(List<ExamSummary> exams, Context context){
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
        ExamSummary exam = this.exams.get(i);

        LayoutInflater inflater = LayoutInflater.from(this.context);

        if (view == null)
            view = inflater.inflate(R.layout.exam_summary_adapter, viewGroup, false);

        TextView txtExamTitle = (TextView) view.findViewById(R.id.txt_exam_title);
        TextView txtExamResult = (TextView) view.findViewById(R.id.txt_exam_subtitle);
        TextView txtCollectDate = (TextView) view.findViewById(R.id.txt_exam_collect_date);
        ImageView barColor =  (ImageView) view.findViewById(R.id.img_bar_color);

        txtExamTitle.setText(exam.examDescription);

        // A code of "0" takes the X-ray wording with only the unit. Any other code shows the first
        // entry of values followed by the unit. Both branches and the date below read
        // values.get(0), so each exam needs at least one value.
        if (exam.examCode.equalsIgnoreCase("0"))
            txtExamResult.setText("Raio-x: " + exam.examResultUnit);
        else
            txtExamResult.setText("Resultado mais recente: " + exam.values.get(0).value + " " + exam.examResultUnit);
        txtCollectDate.setText(Util.formatDateExam(exam.values.get(0).examDate));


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
