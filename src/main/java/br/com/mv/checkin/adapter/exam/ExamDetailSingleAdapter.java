/*
 * Produces one exam_detail_single_adapter row per exam in the given list. Each call reuses a
 * recycled row or inflates a new one, then looks up its views. It paints the row's color bar with
 * one of two theme colors, alternating through a counter that flips on every getView call.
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

import java.util.List;

public class ExamDetailSingleAdapter extends BaseAdapter {

    //------------------------------------------------------------------------------------------------------------------
    // Variables
    //------------------------------------------------------------------------------------------------------------------

    private int color = 0;

    /**
     * Kept by reference from the constructor; getCount reads its size directly.
     */
    private List<Exam> exams;
    private Context context;

    //------------------------------------------------------------------------------------------------------------------
    // Init methods
    //------------------------------------------------------------------------------------------------------------------

    public ExamDetailSingleAdapter(List<Exam> exams, Context context) {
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

        // Inflated with attachToRoot false, so the parent's layout params apply while the list
        // itself attaches the row.
        if (view == null) {
            view = inflater.inflate(R.layout.exam_detail_single_adapter, parent, false);
        }
        TextView txtExamTitle = (TextView) view.findViewById(R.id.txt_exam_title);
        TextView txtExamSubtitle = (TextView) view.findViewById(R.id.txt_exam_subtitle);
        ImageView imgBar = (ImageView) view.findViewById(R.id.img_bar_color);
        // The first call paints colorPrimaryDark and sets color to 1, and the next paints
        // colorNavBar and sets it back to 0, whatever the position.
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
