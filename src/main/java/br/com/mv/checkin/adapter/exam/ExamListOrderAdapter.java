/*
 * Shows exam orders in exam_list_order_adapter rows with the requesting doctor, the exam date
 * formatted through Util.formatDateExam, and the unit name. A color bar alternates between two
 * theme colors through a counter that flips on every getView call, not by position. Rows are
 * recycled, but their views are looked up again on each bind.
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

public class ExamListOrderAdapter extends BaseAdapter {

    //------------------------------------------------------------------------------------------------------------------
    // Variables
    //------------------------------------------------------------------------------------------------------------------

    private int color = 0;

    /**
     * Kept by reference from the constructor; a null list makes getCount throw.
     */
    private List<Exam> exams;
    private Context context;

    //------------------------------------------------------------------------------------------------------------------
    // Init methods
    //------------------------------------------------------------------------------------------------------------------

    public ExamListOrderAdapter(List<Exam> exams, Context context) {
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
            // attachToRoot is false, so the list attaches the row itself while the parent's layout
            // params still apply.
            view = inflater.inflate(R.layout.exam_list_order_adapter, parent, false);
        }
        TextView txtNameRequester = (TextView) view.findViewById(R.id.txt_exam_requester);
        TextView txtExamDate = (TextView) view.findViewById(R.id.txt_exam_date);
        TextView txtExamUnit = (TextView) view.findViewById(R.id.txt_exam_unit);
        ImageView imgBar = (ImageView) view.findViewById(R.id.img_bar_color);

        txtNameRequester.setText(currentExam.solicitationDoctor);

        // Uses formatDateExam, not the formatDate call used in ExamAdapter.
        txtExamDate.setText(Util.formatDateExam(currentExam.examDate));

        txtExamUnit.setText(currentExam.unitName);
        // The first call gives colorPrimaryDark and sets color to 1; the second gives colorNavBar
        // and sets it back to 0.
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
