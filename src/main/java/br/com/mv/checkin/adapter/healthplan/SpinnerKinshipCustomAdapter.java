/*
 * Adapts a list of Kinship entries for a spinner, showing each entry's name in a one-text layout.
 */
package br.com.mv.checkin.adapter.healthplan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.mv.checkin.R;
import br.com.mv.checkin.model.healthplan.Kinship;

import java.util.List;

public class SpinnerKinshipCustomAdapter extends BaseAdapter {

    private Context context;
    private List<Kinship> kinships;


    public SpinnerKinshipCustomAdapter(Context context, List<Kinship> kinships){
        this.context = context;
        this.kinships = kinships;
    }

    @Override
    public int getCount() {
        return this.kinships.size();
    }

    @Override
    public Object getItem(int position) {
        return this.kinships.get(position);
    }

    /**
     * The kinship's id becomes the item id, so the spinner reports it on selection.
     */
    @Override
    public long getItemId(int i) {
        return this.kinships.get(i).id;
    }

    /**
     * BaseAdapter's default drop-down view calls getView, so this one row layout serves both the
     * closed spinner and its open list.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Kinship kinship = this.kinships.get(i);

        LayoutInflater inflater = LayoutInflater.from(this.context);

        if (view == null)
            view = inflater.inflate(R.layout.simple_item_spinner, viewGroup, false);

        TextView txtKinship= (TextView) view.findViewById(R.id.txt_item_simple);
        txtKinship.setText(kinship.name);

        return view;
    }
}
