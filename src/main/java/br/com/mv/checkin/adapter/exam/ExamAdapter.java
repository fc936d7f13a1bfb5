/*
 * Shows exams as rows of the itens_list_order_exam_adapter layout, with the exam description, the
 * requesting doctor and a formatted exam date. A color bar on each row switches between two theme
 * colors. The switch is driven by a counter field that flips on every getView call, not by the
 * row's position. So the color a row gets follows the order in which the list asks for rows.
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
import br.com.mv.checkin.model.exam.Exam;
import br.com.mv.checkin.util.Util;

import java.util.List;

public class ExamAdapter extends BaseAdapter {

    //------------------------------------------------------------------------------------------------------------------
    // Variables
    //------------------------------------------------------------------------------------------------------------------

    private int color = 0;

    /**
     * Kept by reference; getCount and getView read it directly, so a null list throws.
     */
    private List<Exam> exams;
    private Context context;

    //------------------------------------------------------------------------------------------------------------------
    // Init methods
    //------------------------------------------------------------------------------------------------------------------

    public ExamAdapter(List<Exam> exams, Context context) {
        this.exams = exams;
        this.context = context;
    }


    //------------------------------------------------------------------------------------------------------------------
    // BaseAdapter methods
    //------------------------------------------------------------------------------------------------------------------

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
        // Every row reports id 0, whatever exam it holds.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Exam currentExam = exams.get(position);
        // A fresh inflater is fetched on each call. Recycled rows skip inflation but still look up
        // their views every time, since no holder is kept.
        LayoutInflater inflater = LayoutInflater.from(context);

        if (view == null) {
            view = inflater.inflate(R.layout.itens_list_order_exam_adapter, parent, false);
        }
        TextView examTitle = (TextView) view.findViewById(R.id.txt_item_order_exam_title);
        TextView solicitationDoctor = (TextView) view.findViewById(R.id.txt_item_order_exam_subtitle);
        TextView examDate = (TextView) view.findViewById(R.id.txt_item_order_exam_date);
        ImageView imgBar = (ImageView) view.findViewById(R.id.img_bar_item_simple_color);
        examTitle.setText(currentExam.examDescription);
        solicitationDoctor.setText(currentExam.solicitationDoctor);
        // The raw examDate goes through Util.formatDate before display.
        examDate.setText(Util.formatDate(currentExam.examDate));
        // For example, the first call paints colorPrimaryDark and sets color to 1; the next call
        // paints colorNavBar and sets it back to 0.
        if (color == 0){
            imgBar.setBackgroundColor(view.getResources().getColor(R.color.colorPrimaryDark));
            color = 1;
        }else {
            imgBar.setBackgroundColor(view.getResources().getColor(R.color.colorNavBar));
            color = 0;
        }
        return view;
    }
}
