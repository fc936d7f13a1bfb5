/*
 * Lists exams in exam_list_adapter rows with the description, the collection date formatted by
 * Util.formatDateExam, the requesting doctor, and the result with its unit. Exams whose code is
 * "0" get the ic_exam_image icon. A color bar alternates between two theme colors through a
 * counter that flips on each getView call, whatever the position.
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

public class ExamSingleListAdapter extends BaseAdapter {

    //------------------------------------------------------------------------------------------------------------------
    // Variables
    //------------------------------------------------------------------------------------------------------------------

    private int color = 0;

    /**
     * Kept by reference; getCount and getView read it directly.
     */
    private List<Exam> exams;
    private Context context;

    //------------------------------------------------------------------------------------------------------------------
    // Init methods
    //------------------------------------------------------------------------------------------------------------------

    public ExamSingleListAdapter(List<Exam> exams, Context context) {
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Exam currentExam = exams.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);

        if (view == null) {
            view = inflater.inflate(R.layout.exam_list_adapter, parent, false);
        }
        TextView txtExamTitle = (TextView) view.findViewById(R.id.txt_exam_title);
        TextView txtExamDate = (TextView) view.findViewById(R.id.txt_exam_date);
        TextView txtExamSubtitle = (TextView) view.findViewById(R.id.txt_exam_subtitle);
        TextView txtExamResultValue = (TextView) view.findViewById(R.id.txt_result);
        ImageView imgBar = (ImageView) view.findViewById(R.id.img_bar_color);
        ImageView imgExamType = (ImageView) view.findViewById(R.id.img_image_type);
        
        // Only code "0" sets the icon. Other codes leave whatever icon the row already had, from
        // the layout or from an earlier bind of a recycled row. A null examCode throws here.
        if (currentExam.examCode.equalsIgnoreCase("0")){
            imgExamType.setImageResource(R.drawable.ic_exam_image);
        }

        txtExamTitle.setText(currentExam.examDescription);

        // This adapter shows collectDate, while the other exam adapters show examDate.
        txtExamDate.setText(Util.formatDateExam(currentExam.collectDate));

        txtExamSubtitle.setText(currentExam.solicitationDoctor);

        // Concatenation shows "null" for a missing value or unit.
        txtExamResultValue.setText(currentExam.resultValue + " " + currentExam.examResultUnit);
        // Calls alternate: color 0 paints colorPrimaryDark and becomes 1, and color 1 paints
        // colorNavBar and becomes 0.
        if (color == 0) {
            imgBar.setBackgroundColor(view.getResources().getColor(R.color.colorPrimaryDark));
            color = 1;
        } else {
            imgBar.setBackgroundColor(view.getResources().getColor(R.color.colorNavBar));
            color = 0;
        }

        return view;
    }
}
