/*
 * Lists exams in item_tab_exam_historic rows. Each row shows the description, the exam date with
 * dashes turned into slashes, and the result value followed by its unit. Row backgrounds alternate
 * between the two entries of colors, chosen by position.
 */
package br.com.mv.checkin.adapter.exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.model.exam.Exam;

import java.util.List;

/**
 * Mostra os exames realizador de forma histórica.
 */
public class ExamHistoricAdapter extends BaseAdapter {

    /**
     * Indexed by position modulo its length, so adding an entry lengthens the cycle.
     */
    private int[] colors = {0x30FFFFFF, 0x30CECCCC};

    private List<Exam> exams;
    private Context context;

    public ExamHistoricAdapter(List<Exam> exams, Context context) {
        this.exams = exams;
        this.context = context;
    }


    @Override
    public int getCount() {
        return exams.size();
    }

    @Override
    public Object getItem(int position) {
        return exams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Exam currentExam = exams.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);

        if (view == null) {
            view = inflater.inflate(R.layout.item_tab_exam_historic, parent, false);
        }
        TextView historic = (TextView) view.findViewById(R.id.txt_item_tab_exam_historic);
        TextView solicitationDate = (TextView) view.findViewById(R.id.txt_item_tab_exam_solicitation);
        TextView collectDate = (TextView) view.findViewById(R.id.txt_item_tab_exam_collect);
        historic.setText(currentExam.examDescription);
        // examDate must not be null here, since replace is called on it.
        solicitationDate.setText(currentExam.examDate.replace("-", "/"));
        // String concatenation prints a null value or unit as "null".
        collectDate.setText(currentExam.resultValue + " " + currentExam.examResultUnit);

        // Position 5 gives 5 % 2 = 1, the second color, and position 4 gives the first. Unlike a
        // counter, this stays the same across redraws.
        int position_color = position % colors.length;
        view.setBackgroundColor(colors[position_color]);


        return view;
    }
}
